/*
 * Processing activity for the rhythm view. onCreate records the activity as a static instance,
 * creates the RhythmDimentionUI singleton and its gesture detector, and draws nothing itself. Each
 * frame clears the screen, advances all tweens, draws the grid and then the target rhythm. Touches
 * go first to the UI and then to its gesture detector, whose result is returned. Back switches the
 * app mode and closes the activity; menu opens the preferences.
 */
package altevel.noUse;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

import net.altevel.R;

import processing.core.PApplet;

import altevel.core.LPPrefActivity;
import altevel.core.ModeManager;
import altevel.core.TweenerHolder;
import altevel.core.Util;
import altevel.ui.RhythmDimentionUI;

public class RhythmDimentionActivity extends PApplet {

    private static RhythmDimentionActivity instance = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        RhythmDimentionUI.init();
        RhythmDimentionUI.getInstance().createGD(getApplicationContext());
    }

    @Override
    public void setup() {
        Log.i("RhythmDimentionAvtivity", "setup");
        // Full-display canvas using the 2D OpenGL renderer.
        size(displayWidth, displayHeight, "processing.opengl.PGraphics2D");
        frameRate(60);

    }

    @Override
    public void draw() {

        background(240);
        smooth();
        // Tweens advance before anything is drawn, so the frame shows the values for this frame.
        TweenerHolder.update();
        Util.drawGrid(this);

        //targetを直接指定する
        RhythmDimentionUI.getTargetRhythm().drawRhythmDim(this);
    }

    @Override
    public void keyPressed() {
        if (key == CODED) {
            if (keyCode == KEYCODE_BACK) {
                // The mode is switched before finish so it is already set when the activity
                // closes.
                ModeManager.setAppMode(ModeManager.APP_MODE.SONG_DIMENTION);
                finish();
                // The nothing animation replaces both transitions.
                overridePendingTransition(R.anim.nothing, R.anim.nothing);
            } else if (keyCode == KEYCODE_MENU) {
                Intent intent = new Intent(this, LPPrefActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.nothing, R.anim.nothing);

            }
        }
    }

    public static RhythmDimentionActivity getInstance() {
        return instance;
    }

    @Override
    public boolean surfaceTouchEvent(MotionEvent e) {
        // touch sees every event before the gesture detector, and only the detector's answer
        // reaches Processing.
        RhythmDimentionUI.getInstance().touch(e);
        return RhythmDimentionUI.getInstance().getGd().onTouchEvent(e);
    }

    /**
     * Starts the given activity class on top of this one without finishing it.
     */
    public void startNewDimention(Class<?> c) {
        Intent intent = new Intent(this, c);
        startActivity(intent);
    }
}
