/*
 * Handles touch in the rhythm view for one static target Rhythm, which setupTargetRhythm must set
 * before any event arrives. Every touch is converted to world space with Camera2d and compared
 * with the rhythm circle's centre. touch() tracks one gesture: touch-down either grabs a point of
 * the selected corona or, on the corona's shape, starts turning its dial; moves then drag the
 * point or the dial; release or cancel clears everything. A GestureDetector listener, set up
 * through createGD, handles two more gestures. A double tap inside the rhythm zooms in and
 * switches to tone mode after a delay on a worker thread. A single tap inside the selected
 * corona's circle toggles mute.
 */
package altevel.ui;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import processing.core.PApplet;

import altevel.core.Camera2d;
import altevel.core.ModeManager;
import altevel.core.SongDimentionActivity;
import altevel.core.Util;
import altevel.system.Circle;
import altevel.system.Corona;
import altevel.system.CoronaPoint;
import altevel.system.Rhythm;
import altevel.system.Tone;

public class RhythmDimentionUI extends UIBase{
    public final static float scaleAllWidth = 195f;   //　scaleの全体通しの幅
    public final static float scaleWidth = 15f;        // scaleのラインのWeight
    private static Rhythm targetRhythm = null;
    /**
     * Coordinates of the grabbed corona point, taken from getRotatedXY on touch-down; move events
     * add the drag offset to these values.
     */
    private static float coronaPointCenterX = 0.f;
    private static float coronaPointCenterY = 0.f;
    private static RhythmDimentionUI instance;
    public RhythmDimentionUI() {
        p5 = SongDimentionActivity.getInstance();
    }
    public static RhythmDimentionUI getInstance() { return instance; }
    public static void init() {
        instance = new RhythmDimentionUI();
    }

    private final GestureDetector.SimpleOnGestureListener simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
        // The pending transition thread; set back to null once the transition finishes.
        Thread t;

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            float[] wp = Camera2d.getInstance().screenToWorld(e.getX(), e.getY());
            float rX = targetRhythm.getCircle().centerX;
            float rY = targetRhythm.getCircle().centerY;
            float dist = PApplet.dist(rX, rY, wp[0], wp[1]);

            // Compares against the radius (diam/2), so only taps inside the rhythm circle react.
            if(dist <= targetRhythm.getCircle().diam * 0.5) {
                int time_ms = 400;
                Camera2d.getInstance().moveZoom(rX, rY, 20.0f, time_ms / 10, time_ms);

                // Mode switch waits 3·400/2 = 600 ms.
                transition(targetRhythm.getTone(), (3 * time_ms / 2) );
            }

            return true;
        }

        // Sleeps on a new thread, then sets the target tone and the mode from that thread. A
        // second double tap during the sleep starts another thread and replaces t, and both
        // threads still run.
        public void transition(final Tone tone, final int time_ms) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(time_ms);
                        ToneDimentionUI.setTargetTone(tone);
                        ModeManager.setAppMode(ModeManager.APP_MODE.TONE_DIMENTION);
                        t = null;
                    }
                    catch(InterruptedException e) {
                        // If interrupted, neither the tone nor the mode is changed.
                        e.printStackTrace();
                    }
                }
            };

            t = new Thread(runnable);
            t.start();
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            float[] twp = Camera2d.getInstance().screenToWorld(e.getX(0), e.getY(0));
            float twx = twp[0];
            float twy = twp[1];
            Circle circle = targetRhythm.getCircle();



            float centerx = circle.centerX;
            float centery = circle.centerY;

            // Mute toggles only when the selected corona reports that the tap is inside its
            // circle.
            boolean insideOfCircle = targetRhythm.getSelectedCorona().testTouchCircle(twx, twy, centerx, centery);
            if(insideOfCircle) targetRhythm.toggleMute();

            return true;
        }


        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent event) {

            return true;
        }


        // Returning true marks each callback's event as handled.
        @Override
        public boolean onDown(MotionEvent event) {

            return true;
        }

        @Override
        public void onShowPress(MotionEvent event) {
        }

        @Override
        public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX,
                                float distanceY) {

            return true;
        }

        @Override
        public void onLongPress(MotionEvent event) {
        }

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX,
                               float velocityY) {
            return true;
        }
    };



    /**
     * Only one of touchCoronaPoint and touchCoronaSurface is set by a touch-down; release and
     * cancel clear both.
     */
    boolean touchCoronaPoint = false;
    CoronaPoint touchedCp = null;

    /**
     * Dial angle saved when a surface drag starts; each move adds to this rather than to the
     * current angle.
     */
    float pDialAngle = 0.0f;
    boolean touchCoronaSurface = false;
    public boolean touch(MotionEvent e)
    {
        saveTouch(e);

        // Only the first pointer is used.
        float[] twp = Camera2d.getInstance().screenToWorld(e.getX(0), e.getY(0));
        float twx = twp[0];
        float twy = twp[1];
        Circle circle = targetRhythm.getCircle();
        float centerx = circle.centerX;
        float centery = circle.centerY;

        Corona corona = targetRhythm.getSelectedCorona();
        switch(e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                bTouching = true;
                firstTouchX = twx;
                firstTouchY = twy;

                touchedCp = corona.testTouchCoronaPoint(twx, twy, centerx, centery);
                // The result goes to the corona even when it is null.
                corona.setSelectedCoronaPoint(touchedCp);
                if (touchedCp != null) {
                    touchCoronaPoint = true;
                    float[] temp = touchedCp.getRotatedXY(targetRhythm.getCircle().angle, corona);
                    coronaPointCenterX = temp[0];
                    coronaPointCenterY = temp[1];
                }
                else {
                    // Cleared before the test so state from an earlier gesture cannot carry over.
                    touchCoronaSurface = false;
                    if(corona.testTouchCoronaShape(twx, twy, centerx, centery)) {
                        touchCoronaSurface = true;
                        pDialAngle = corona.getDialAngle();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                bTouching = false;

                touchCoronaPoint = false;
                touchedCp = null;

                touchCoronaSurface = false;
                break;

            case MotionEvent.ACTION_MOVE:
                bTouching = true;
                if(touchCoronaPoint) {
                    float distX = twx - firstTouchX;
                    float distY = twy - firstTouchY;

                    // calc new point position

                    float angle = targetRhythm.getCircle().angle + corona.getDialAngle();
                    double sin = Math.sin(-angle);
                    double cos = Math.cos(-angle);

                    float rotatedCenterX = (float) ((coronaPointCenterX + distX) * cos - (coronaPointCenterY + distY) * sin);
                    float rotatedCenterY = (float) ((coronaPointCenterX + distX) * sin + (coronaPointCenterY + distY) * cos);

                    targetRhythm.getSelectedCorona().moveCoronaPoint(touchedCp, rotatedCenterX, rotatedCenterY);
                }
                else if(touchCoronaSurface) {
                    // The dial follows the finger's angle change since touch-down. Example: the
                    // first touch was at 0.2 rad and the finger is now at 0.5 rad, so a saved dial
                    // of 1.0 becomes 1.3 before normalising.
                    float ftAngle = Util.angleBetweenXAxis(firstTouchX - centerx, firstTouchY - centery);
                    float tAngle = Util.angleBetweenXAxis((twx - centerx), (twy - centery));
                    float dAngle = tAngle - ftAngle;
                    targetRhythm.getSelectedCorona().setDialAngle(Util.normaizeAngle(pDialAngle + dAngle));
                }
                break;

            // Cancel clears the same state as release.
            case MotionEvent.ACTION_CANCEL:
                bTouching = false;

                touchCoronaPoint = false;
                touchedCp = null;

                touchCoronaSurface = false;
                break;
        }

        return true;
    }

    public static void setupTargetRhythm(Rhythm targetRhythm) {
        RhythmDimentionUI.targetRhythm = targetRhythm;
    }
    public static Rhythm getTargetRhythm() { return targetRhythm; }

    /**
     * GestureDetector + Listener
     *
     * ジェスチャーデテクター系の処理をセットアップする
     * @param c Context
     * @see GestureDetector（androidクラス）
     */
    public void createGD(Context c) {
        // gd comes from UIBase; the listener gets no events until this has run.
        gd = new GestureDetector(c, simpleOnGestureListener);
    }

}
