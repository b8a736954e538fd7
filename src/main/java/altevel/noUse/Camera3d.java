/*
 * Singleton 3D camera for a Processing sketch: init stores the applet, builds the instance and
 * applies a default view, and getInstance returns null before that. reset puts the eye straight
 * above the display center at the distance where a 60° field of view spans the display height.
 * move and zoom start tweens registered with TweenerHolder. The tween engine reads the current
 * values through getTweenValues and writes interpolated ones through onTweenUpdated. The new
 * position reaches the applet only when setCamera is called again.
 */
package altevel.noUse;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.Tweenable;
import aurelienribon.tweenengine.equations.Sine;

import processing.core.PApplet;

import altevel.core.CameraBase;
import altevel.core.TweenerHolder;

public class Camera3d implements Tweenable, CameraBase {

    public static final int CAMERA_MOVE = 0;
    public static final int CAMERA_ZOOM = 1;
    public static final int CAMERA_MOVE_ZOOM = 2;

    private static PApplet app = null;
    private static Camera3d instance = null;

    private float eyeX;
    private float eyeY;
    private float eyeZ;

    private float centerX;
    private float centerY;
    private float centerZ;

    private float upX;
    private float upY;
    private float upZ;

    private float defaultDist;

    public float getDefaultDist() {
        return defaultDist;
    }

    public float getZoomRate() {
        // The ratio of the reset distance to the current one: an eye at half the reset distance
        // gives a rate of 2.
        return (defaultDist / eyeZ);
    }

    public float[] screenToWorld(float x, float y) {
        float r = getZoomRate();
        return new float[]{x * r, y * r};
    }

    public static Camera3d getInstance() {
        return instance;
    }

    public static void init(PApplet _app) {

        app = _app;

        instance = new Camera3d();
        instance.reset();
        instance.setCamera();

    }

    public void reset() {
        centerX = app.displayWidth * 0.5f;
        centerY = app.displayHeight * 0.5f;
        centerZ = 0;
        eyeX = centerX;
        eyeY = centerY;
        float fov = PApplet.PI / 3.0f;
        // tan(30°) is about 0.577, so a display 1080 high gives eyeZ = 540 / 0.577, about 935.
        eyeZ = eyeY / (float) Math.tan(fov / 2.0f);
        upX = 0;
        upY = 1;
        upZ = 0;

        // Reference distance for zoom rate 1, used by getZoomRate and zoom.
        defaultDist = eyeZ;

    }

    public void setCamera() {
        app.camera(eyeX, eyeY, eyeZ, centerX, centerY, centerZ, upX, upY, upZ);
    }

    public void move(float x, float y, int time_ms) {
        // Two targets, x and y, matching the two values CAMERA_MOVE reports in getTweenValues.
        Tween tween = Tween.to(this, CAMERA_MOVE, time_ms, Sine.INOUT).target(x, y);
        TweenerHolder.add(tween.start());
    }

    public void zoom(float zoomRate, int time_ms) {
        // A rate of 2 targets half the reset distance, which getZoomRate then reports as 2.
        final float distance = defaultDist / zoomRate;
        Tween tween = Tween.to(this, CAMERA_ZOOM, time_ms, Sine.INOUT).target(distance);
        TweenerHolder.add(tween.start());
    }

    public void moveZoom(float x, float y, float zoomRate, int move_time, int zoom_time) {

    }

    @Override
    public int getTweenValues(int tweenType, float[] returnValues) {
        int ret = 0;
        switch (tweenType) {
            case CAMERA_MOVE:
                returnValues[0] = eyeX;
                returnValues[1] = eyeY;
                // These overwrite slots 0 and 1, so the tween starts from the center position.
                // Because onTweenUpdated copies the same x and y to both eye and center, the
                // camera pans without tilting.
                returnValues[0] = centerX;
                returnValues[1] = centerY;
                ret = 2;
                break;
            case CAMERA_ZOOM:
                returnValues[0] = eyeZ;
                ret = 1;
                break;
            case CAMERA_MOVE_ZOOM:
                returnValues[0] = eyeX;
                returnValues[1] = eyeY;
                returnValues[0] = centerX;
                returnValues[1] = centerY;
                returnValues[2] = eyeZ;
                ret = 3;
                break;
            default:
                // An unknown type reports 0 values; the assert fires only when assertions are
                // enabled.
                assert false;
        }

        return ret;
    }

    @Override
    public void onTweenUpdated(int tweenType, float[] newValues) {

        switch (tweenType) {
            case CAMERA_MOVE:
                eyeX = newValues[0];
                eyeY = newValues[1];
                centerX = newValues[0];
                centerY = newValues[1];
                break;
            case CAMERA_ZOOM:
                eyeZ = newValues[0];
                break;
            case CAMERA_MOVE_ZOOM:
                eyeX = newValues[0];
                eyeY = newValues[1];
                centerX = newValues[0];
                centerY = newValues[1];
                eyeZ = newValues[2];
                break;
            default:
                assert false;
        }
    }

}
