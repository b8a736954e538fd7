/*
 * Stand-in for the Processing for Android PApplet, the app's framework and renderer, which no
 * registry serves and which is not rebuilt here. It is an Activity that shows a SketchSurfaceView,
 * runs setup() and then draw() frames on the main looper while resumed, hands touches to
 * surfaceTouchEvent and keys to keyPressed. Drawing calls draw nothing; color, dist and
 * bezierPoint compute their values.
 */
package processing.core;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;

public class PApplet extends Activity implements PConstants {

	public int displayWidth, displayHeight;
	public int mouseX, mouseY;
	public char key;
	public int keyCode;
	public float frameRate = 60;
	public SurfaceView surfaceView;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean setupDone = false;
	private final Runnable frame = new Runnable() {
		public void run() {
			if (!setupDone) {
				setup();
				setupDone = true;
			} else {
				draw();
			}
			handler.postDelayed(this, (long) (1000 / frameRate));
		}
	};

	/** The desktop launcher; on Android the system starts the activity, so it has nothing to do. */
	public static void main(String[] args) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		displayWidth = dm.widthPixels;
		displayHeight = dm.heightPixels;
		surfaceView = new SketchSurfaceView(this);
		setContentView(surfaceView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		handler.post(frame);
	}

	@Override
	protected void onPause() {
		handler.removeCallbacks(frame);
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int code, KeyEvent event) {
		int c = event.getUnicodeChar();
		key = c == 0 ? CODED : (char) c;
		keyCode = code;
		keyPressed();
		// The sketch's keyPressed decides what Back does.
		return code == KEYCODE_BACK || super.onKeyDown(code, event);
	}

	public class SketchSurfaceView extends SurfaceView {
		private final PGraphicsAndroid2D g = new PGraphicsAndroid2D();

		public SketchSurfaceView(Context context) {
			super(context);
		}

		public PGraphicsAndroid2D getGraphics() {
			return g;
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			return surfaceTouchEvent(event);
		}
	}

	public void setup() {
	}

	public void draw() {
	}

	public void keyPressed() {
	}

	public boolean surfaceTouchEvent(MotionEvent event) {
		return true;
	}

	public void size(int w, int h, String renderer) {
	}

	public void frameRate(float fps) {
		frameRate = fps;
	}

	public final int color(float gray) {
		return color(gray, gray, gray, 255);
	}

	public final int color(float r, float g, float b) {
		return color(r, g, b, 255);
	}

	/** ARGB from 0..255 components, each clamped. */
	public final int color(float r, float g, float b, float a) {
		return channel(a) << 24 | channel(r) << 16 | channel(g) << 8 | channel(b);
	}

	private static int channel(float v) {
		return (int) Math.max(0, Math.min(255, v));
	}

	public static float dist(float x1, float y1, float x2, float y2) {
		return (float) Math.hypot(x2 - x1, y2 - y1);
	}

	/** The cubic Bezier through a and d with control points b and c, at t in 0..1. */
	public float bezierPoint(float a, float b, float c, float d, float t) {
		float u = 1 - t;
		return u * u * u * a + 3 * u * u * t * b + 3 * u * t * t * c + t * t * t * d;
	}

	// Drawing and matrix calls: the renderer is not rebuilt, so they draw nothing.
	public void background(float... v) {
	}

	public void smooth() {
	}

	public void pushMatrix() {
	}

	public void popMatrix() {
	}

	public void translate(float x, float y) {
	}

	public void rotate(float angle) {
	}

	public void scale(float s) {
	}

	public void fill(float... v) {
	}

	public void noFill() {
	}

	public void stroke(float... v) {
	}

	public void noStroke() {
	}

	public void strokeWeight(float w) {
	}

	public void strokeCap(int cap) {
	}

	public void ellipse(float x, float y, float w, float h) {
	}

	public void line(float x1, float y1, float x2, float y2) {
	}

	public void arc(float x, float y, float w, float h, float start, float stop) {
	}

	public void text(String s, float x, float y) {
	}

	public void beginShape() {
	}

	public void vertex(float x, float y) {
	}

	public void bezierVertex(float x2, float y2, float x3, float y3, float x4, float y4) {
	}

	public void endShape() {
	}

	public void ortho() {
	}

	public void camera(float eyeX, float eyeY, float eyeZ, float centerX, float centerY,
			float centerZ, float upX, float upY, float upZ) {
	}
}
