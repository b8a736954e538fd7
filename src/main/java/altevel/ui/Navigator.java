/*
 * A singleton that places the navigation dots (top, left, right, bottom, and three corona
 * selectors) in screen pixels, draws the set that fits each view, and handles touches on them
 * according to ModeManager's current mode. init must run after SongDimentionActivity has an
 * instance, because the constructor reads it and its display size; getInstance returns null until
 * then. Drawing uses ortho so the dots stay put on screen while Camera2d moves the scene. surfaceT
 * returns false when the top, left or right dot takes a touch-down; corona selections and misses
 * return true.
 */
package altevel.ui;

import android.util.Log;
import android.view.MotionEvent;

import processing.core.PApplet;

import altevel.core.Camera2d;
import altevel.core.ModeManager;
import altevel.core.SongDimentionActivity;
import altevel.system.Circle;
import altevel.system.Corona;
import altevel.system.Rhythm;

/**
 * 画面遷移を担う．
 */
public class Navigator {
    private static Navigator instance = null;
    private PApplet app = null;

    /**
     * Returns null until init has run.
     */
    public static Navigator getInstance(){ return instance; }

    public static void init() {
        instance = new Navigator();
    }

    /**
     * Diameter of every dot: 2% of the shorter screen side.
     */
    float size;
    Point2d naviL;
    Point2d naviR;
    Point2d naviT;
    Point2d naviB;

    Point2d vCorona;
    Point2d fCorona;
    Point2d pCorona;

    private Navigator() {
        app = SongDimentionActivity.getInstance();

        naviL = new Point2d();
        naviR = new Point2d();
        naviT = new Point2d();
        naviB = new Point2d();

        vCorona = new Point2d();
        fCorona = new Point2d();
        pCorona = new Point2d();

        // setPosition is public, so it can be called again with a new size to lay the dots out
        // afresh.
        setPosition(app.displayWidth, app.displayHeight);
    }

    public void setPosition(int w, int h) {
        Log.i("test", "Navigator setPosition w= " + w + ", h= " + h);
        // Example: for 1920×1080, space is 54 and size is 21.6. L is at (54, 540), R at (1866,
        // 540), T at (960, 54) and B at (960, 1026). The corona selectors sit on B's row at x 771,
        // 960 and 1149, with the middle one on B's spot.
        float space = h * 0.05f;
        size = h < w ? h*0.02f : w*0.02f;
        naviL.set(space, h * 0.5f, size);
        naviR.set(w - space, h * 0.5f, size);
        naviT.set(w * 0.5f, space, size);
        naviB.set(w * 0.5f, h - space, size);

        vCorona.set(w * 0.5f - space * 3.5f, h - space, size);
        fCorona.set(w * 0.5f, h - space, size);
        pCorona.set(w * 0.5f + space * 3.5f, h - space, size);
    }

    public void drawInSongDimention() {
        app.pushMatrix();
        app.ortho();

        drawTop();
        drawLR();

        app.popMatrix();
    }

    public void drawInRhythmDim() {
        app.pushMatrix();
        app.ortho();

        drawTop();
        drawLR();
        drawCoronaButton();

        app.popMatrix();
    }

    public void drawInToneDim() {
        app.pushMatrix();
        app.ortho();

        drawTop();
        drawLR();

        app.popMatrix();
    }

    public boolean surfaceT(MotionEvent e) {
        // Only touch-down is checked; moves and releases fall through to true.
        if(e.getAction() == MotionEvent.ACTION_DOWN) {
            float sx = e.getX();
            float sy = e.getY();
            ModeManager.APP_MODE mode = ModeManager.getAppMode();
            switch(mode) {
                case SONG_DIMENTION:
                    // In the song view, top sets zoom 2 right away, left sets it back to 1, and
                    // right only logs.
                    if (naviT.checkHit(sx, sy)) {
                        Log.i("test", "HIT TOP");
                        Camera2d.getInstance().setZoomRate(2.0f);

                        return false;
                    }
                    if (naviL.checkHit(sx, sy)) {
                        Log.i("test", "HIT L");
                        Camera2d.getInstance().setZoomRate(1.0f);
                        return false;
                    }
                    if (naviR.checkHit(sx, sy)) {
                        Log.i("test", "HIT R");
                        return false;
                    }
                    break;

                case RHYTHM_DIMENTION:
                    if (naviT.checkHit(sx, sy)) {
                        // The mode changes before the camera call starts an 800 ms zoom back to 1.
                        ModeManager.setAppMode(ModeManager.APP_MODE.SONG_DIMENTION);

                        // camera zoom
                        int time_ms = 800;
                        Camera2d.getInstance().zoom(1.0f, time_ms);
                        return false;
                    }
                    // These cases use break instead of return, so they end with true. Hits are
                    // checked in V, F, P order and the first one wins.
                    if (vCorona.checkHit(sx, sy)) {
                        RhythmDimentionUI.getTargetRhythm().setSelectedCoronaType(Corona.CORONA_TYPE.V_CORONA);
                        break;
                    }
                    if (fCorona.checkHit(sx, sy)) {
                        RhythmDimentionUI.getTargetRhythm().setSelectedCoronaType(Corona.CORONA_TYPE.F_CORONA);
                        break;
                    }
                    if (pCorona.checkHit(sx, sy)) {
                        RhythmDimentionUI.getTargetRhythm().setSelectedCoronaType(Corona.CORONA_TYPE.P_CORONA);
                        break;
                    }
                    break;

                case TONE_DIMENTION:
                    if (naviT.checkHit(sx, sy)) {
                        // targetRhythm must be set, since its centre becomes the camera target.
                        Circle c = RhythmDimentionUI.getTargetRhythm().getCircle();
                        ModeManager.setAppMode(ModeManager.APP_MODE.RHYTHM_DIMENTION);
                        Camera2d.getInstance().moveZoom(c.centerX, c.centerY, 2.0f, 400, 400);

                        return false;
                    }
                    break;


            }
        }
        return true;
    }

    private void drawTop() {
        app.fill(200, 0, 100);
        app.noStroke();
        app.ellipse(naviT.x, naviT.y, size, size);
    }

    private void drawLR() {
        app.fill(0, 100, 100);
        app.noStroke();
        app.ellipse(naviL.x, naviL.y, size, size);
        app.ellipse(naviR.x, naviR.y, size, size);
    }

    private void drawCoronaButton() {
        // Needs a target rhythm. The selected corona is compared by reference to decide which
        // button gets the ring.
        Rhythm r = RhythmDimentionUI.getTargetRhythm();
        Corona s = r.getSelectedCorona();
        Corona c = r.getVelCorona();

        int color = c.getColor();
        app.fill(color);
        app.noStroke();
        app.ellipse(vCorona.x, vCorona.y, size, size);

        // A 1.5× unfilled ring marks the selected corona.
        if(c == s) {
            app.stroke(0);
            app.noFill();
            app.ellipse(vCorona.x, vCorona.y, size * 1.5f, size * 1.5f);
        }

        c = r.getFreqCorona();
        color = c.getColor();
        app.fill(color);
        app.noStroke();
        app.ellipse(fCorona.x, fCorona.y, size, size);

        if(c == s) {
            app.stroke(0);
            app.noFill();
            app.ellipse(fCorona.x, fCorona.y, size * 1.5f, size * 1.5f);
        }

        // p Corona

        app.fill(0, 0, 200);
        app.noStroke();
        app.ellipse(pCorona.x, pCorona.y, size, size);

        if(c == s) {
            app.stroke(0);
            app.noFill();
        }

    }

    public class Point2d {
        /**
         * The hit box half-width is twice the dot size.
         */
        static final float hitRangeRate = 2f;
        public float x;
        public float y;
        public float hitRange;

        public void set(float _x, float _y, float _size) {
            x = _x; y = _y; hitRange = _size * hitRangeRate;
        }

        public boolean checkHit(float tx, float ty) {
            // The test is a strict square of side 4×size. Example: with size 21.6, the top dot at
            // x 960 is hit for x strictly between 916.8 and 1003.2.
            return ((x - hitRange < tx) && (tx < x + hitRange)) && ((y - hitRange < ty) && (ty < y + hitRange));
        }
    }
}
