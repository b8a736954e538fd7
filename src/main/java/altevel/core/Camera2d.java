/*
 * A 2D camera for a Processing sketch that keeps a translation, zoom rate, pivot and rotation and
 * turns them into the sketch's transform matrix. setCamera pushes the matrix and applies the
 * transform, and removeCamera pops it, so the two must be called in pairs within a frame. Animated
 * moves and zooms go through the tween engine: tweens read and write the camera through
 * getTweenValues and onTweenUpdated, and they advance only when TweenerHolder is updated. init
 * must run before getInstance returns anything but null, because reset reads the display size from
 * the stored applet.
 */
package altevel.core;

import android.util.Log;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenGroup;
import aurelienribon.tweenengine.Tweenable;
import aurelienribon.tweenengine.equations.Sine;

import processing.core.PApplet;

public class Camera2d implements Tweenable, CameraBase {
	/**
	 * Tween type ids. The tween engine passes them back to getTweenValues and onTweenUpdated to
	 * choose which fields to read or write.
	 */
	public static final int CAMERA_MOVE = 0;
	public static final int CAMERA_ZOOM = 1;
	public static final int CAMERA_MOVE_ZOOM = 2;

	private static PApplet app = null;
	private static Camera2d instance = null;
	private float w, h;
	private float transX, transY;
	private float zoomRate;
	private float pivotX, pivotY;
	private float radian;

	
	public static Camera2d getInstance() {
		return instance;
	}

	public static void init(PApplet _app) {
		app = _app;
		instance = new Camera2d();

		instance.reset();
		instance.setCamera();
		instance.removeCamera();
	}

	/**
	 * Puts the pivot at the screen centre, and with zero translation setCamera then draws the
	 * world origin at the screen centre. With an 800x600 display, world (0,0) maps to 400+400-400,
	 * 300+300-300, which is (400,300).
	 */
	public void reset() {
		w = app.displayWidth;
		h = app.displayHeight;
		transX = 0;
		transY = 0;
		zoomRate = 1.0f;
		pivotX = w / 2;
		pivotY = h / 2;
		radian = 0;
		
		Log.v("test", "resetCamera camX: " + transX + ", camY: " + transY
				+ ", pivotX: " + pivotX + ", pivotY: " + pivotY);
	}


	/* 変換行列をかける */
	public void setCamera() {
		// The pushed matrix stays on the stack until removeCamera pops it. A screen point is
		// centre + trans + pivot + rotate(zoom * (world - pivot)), so rotation and zoom act around
		// the pivot.
		app.pushMatrix();
		app.translate(w / 2, h / 2);
		app.translate(transX, transY);
		app.translate(pivotX, pivotY);
		app.rotate(radian);
		app.scale(zoomRate);
		app.translate(-pivotX, -pivotY);
	}

	/**
	 * ピボットの位置を変える時は画面に変化が起こらないようにする
	 */
	public void startPivot(float px, float py) {
		float dx = px - pivotX;
		float dy = py - pivotY;
		dx = -dx * zoomRate;
		dy = -dy * zoomRate;
		float[] d = Util.rotatePoint(dx, dy, radian);
		transX -= (d[0] + (px - pivotX));
		transY -= (d[1] + (py - pivotY));
		pivotX = px;
		pivotY = py;
	}

	@Override
	public float[] screenToWorld(float sx, float sy) {

		// Inverts setCamera: it strips the screen offsets, divides out the zoom, undoes the
		// rotation and adds the pivot back. With the reset state on 800x600, the screen point
		// (400,300) maps to world (0,0).
		float x = (sx - transX - pivotX - w / 2) / zoomRate;
		float y = (sy - transY - pivotY - h / 2) / zoomRate;
		float[] rotated = Util.rotatePoint(x, y, -radian);
		float[] ret = { rotated[0] + pivotX, rotated[1] + pivotY };
		return ret;
	}

	public float[] worldToScreen(float wx, float wy) {
		return new float[] { 0, 0 };
	}

	public void debugDrawCircle(int c) {
		app.noFill();
		app.strokeWeight(2);
		app.stroke(c);
		app.ellipse(0, 0, 50, 50);
	}

	public void debugDrawParam() {
		app.noFill();
		app.strokeWeight(0.5f);
		app.stroke(0, 255, 0);
		app.ellipse(transX, transY, 5, 5);
		app.text("trans " + transX + ", " + transY, -transX, -transY);
		app.line(0, 0, -transX, -transY);

		app.noStroke();
		app.fill(255, 0, 100);
		app.ellipse(pivotX, pivotY, 5, 5);
		app.text("pivot " + pivotX + ", " + pivotY, pivotX, pivotY);
	}

	public void removeCamera() {
		app.popMatrix();
	}

	/**
	 * Animates trans to absolute target values with sine easing. It does not add an offset to the
	 * current values.
	 */
	public void move(float _x, float _y, int time_ms) {
		Tween tween = Tween.to(this, CAMERA_MOVE, time_ms, Sine.INOUT).target(_x, _y);
		TweenerHolder.add(tween.start());
	}

	/**
	 * When the zoom finishes, the callback moves the pivot to the world point at the screen
	 * centre, so the next zoom scales around the centre.
	 */
	public void zoom(float _zoomRate, int time_ms) {

		CB callback = new CB();
		Tween tween = Tween.to(this, CAMERA_ZOOM, time_ms, Sine.INOUT)
				.target(_zoomRate).addCompleteCallback(callback);
		TweenerHolder.add(tween.start());
	}

	public void moveZoom(float _x, float _y, float _zoomRate,
			int move_time_ms, int zoom_time_ms) {

		// With the pivot at (x,y), a trans of (-x,-y) places that world point exactly at the
		// screen centre. The move tween therefore brings the point to the centre, and the zoom
		// that follows it in the sequence scales around that point.
		startPivot(_x, _y);

		CB callback = new CB();
		TweenGroup tg = new TweenGroup().pack(
				Tween.to(this, CAMERA_MOVE, move_time_ms, Sine.INOUT)
						.target(-_x, -_y).addCompleteCallback(callback),
				Tween.to(this, CAMERA_ZOOM, zoom_time_ms, Sine.INOUT).target(
						_zoomRate)).sequence();

		TweenerHolder.add(tg.start());
	}

	class CB implements TweenCallback {

		@Override
		public void tweenEventOccured(Types eventType, Tween tween) {

			Log.v("", "event" + eventType);

			// Re-pivots onto the world point now at the screen centre. Through startPivot, this
			// leaves the picture unchanged.
			float[] centerW = getInstance().screenToWorld(w / 2, h / 2);
			startPivot(centerW[0], centerW[1]);
		}
	}

	@Override
	public int getTweenValues(int tweenType, float[] returnValues) {
		int retVal = 0;

		switch (tweenType) {
		case CAMERA_MOVE:
			retVal = 2;
			returnValues[0] = transX;
			returnValues[1] = transY;
			break;
		case CAMERA_ZOOM:
			retVal = 1;
			returnValues[0] = zoomRate;
			break;
		case CAMERA_MOVE_ZOOM:
			retVal = 3;
			returnValues[0] = transX;
			returnValues[1] = transY;
			returnValues[2] = zoomRate;
			break;
		default:
			assert (false);
			break;
		}

		return retVal;
	}

	@Override
	public void onTweenUpdated(int tweenType, float[] newValues) {
		switch (tweenType) {
		case CAMERA_MOVE:
			transX = newValues[0];
			transY = newValues[1];
			break;
		case CAMERA_ZOOM:
			zoomRate = newValues[0];
			break;
		case CAMERA_MOVE_ZOOM:
			transX = newValues[0];
			transY = newValues[1];
			zoomRate = newValues[2];
			break;
		default:
			assert (false);
			break;
		}
	}

	public void printMatrix() {

	}

	public float getTransX() {
		return transX;
	}

	public float getTransY() {
		return transY;
	}

	public void setTransXY(float _camX, float _camY) {
		transX = _camX;
		transY = _camY;
	}

	public float getZoomRate() {
		return zoomRate;
	}

	public void setZoomRate(float zoomRate) {
		this.zoomRate = zoomRate;
	}

	/**
	 * Unlike startPivot, this does not adjust trans, so the drawn picture shifts unless the
	 * rotation and zoom leave it in place.
	 */
	public void setPivot(float px, float py) {
		pivotX = px;
		pivotY = py;
		Log.v(getClass().getName(), "setPivot: " + pivotX + ", " + pivotY);
	}

	public float getPivotX() {
		return pivotX;
	}

	public float getPivotY() {
		return pivotY;
	}

	public float getRadian() {
		return radian;
	}

	public void setRadian(float radian) {
		this.radian = radian;
	}
}
