/*
 * Processing activity for the tone view. onCreate creates the ToneDimentionUI singleton and its
 * gesture detector. Each frame clears to white, advances tweens and draws the target tone. Touches
 * go to the UI and then to its gesture detector.
 */
package altevel.noUse;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

import processing.core.PApplet;

import altevel.core.LPPrefActivity;
import altevel.core.TweenerHolder;
import altevel.ui.ToneDimentionUI;

public class ToneDimentionActivity extends PApplet {

    private static ToneDimentionActivity instance = null;

    public static ToneDimentionActivity getInstance() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        ToneDimentionUI.init();
        ToneDimentionUI.getInstance().createGD(getApplicationContext());
    }


    @Override
    public void setup() {
        Log.i("ToneDimentionAvtivity", "setup");
        // Full-display canvas using the 2D OpenGL renderer.
        size(displayWidth, displayHeight, "processing.opengl.PGraphics2D");
        frameRate(60);

    }

    @Override
    public void draw() {

        background(255);
        smooth();
        // Tweens advance before the tone is drawn, so each frame uses current values.
        TweenerHolder.update();

        ToneDimentionUI.getTargetTone().drawToneInToneDim(this);
    }

    @Override
    public void keyPressed() {
        if (key == PApplet.CODED) {
            if (keyCode == PApplet.KEYCODE_BACK) {
                // Back only finishes; unlike the rhythm view, it sets no mode and keeps the
                // default transition.
                finish();
            } else if (keyCode == PApplet.KEYCODE_MENU) {
                Intent intent = new Intent(this, LPPrefActivity.class);
                startActivity(intent);
            }
        }
    }

    @Override
    public boolean surfaceTouchEvent(MotionEvent e) {
        // touch handles the event first, and the gesture detector's result is what Processing
        // receives.
        ToneDimentionUI.getInstance().touch(e);
        return ToneDimentionUI.getInstance().getGd().onTouchEvent(e);
    }

}
