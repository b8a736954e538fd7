package altevel.core;

import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;

import net.altevel.R;

import processing.core.PApplet;
import processing.core.PGraphicsAndroid2D;

import altevel.system.Song;
import altevel.system.SongManager;
import altevel.ui.Navigator;
import altevel.ui.RhythmDimentionUI;
import altevel.ui.SongDimentionUI;
import altevel.ui.ToneDimentionUI;
import altevel.ui.UIController;

/**
 * A Processing applet running as an Android activity. onCreate builds the three dimension UIs and
 * calls createGD on each, then caches the surface's 2D graphics and its canvas. setup sizes the
 * surface, sets the frame rate and background colours, and runs one-time mode and song setup. It
 * rebuilds the Navigator and the camera on every call. Each frame, draw hands control to Drawer,
 * and each touch updates mouseX/mouseY and is forwarded to UIController.
 */
public class SongDimentionActivity extends PApplet {

	private static SongDimentionActivity instance = null;

	private static boolean initialized = false;

	private static boolean rotated = false;

	public static final String dllDirStr = "/data/data/net.sf.supercollider.android/lib";

	private static int bgColor = 0;
	private static int bgColorAlpha = 0;

	private PGraphicsAndroid2D a2d;
	private Canvas canvas;

	public static void main(String[] args) {
		// リフレクション
		Log.i("ALTEVEL Avtivity", "main");
		PApplet.main(new String[] { "Loops" });
	}

	public static SongDimentionActivity getInstance() {
		return instance;
	}

	/**
	 * setupの前に呼ばれる
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The static instance is set here and again in setup, so getInstance returns this activity
		// before setup runs.
		instance = this;

		SongDimentionUI.init();
		RhythmDimentionUI.init();
		ToneDimentionUI.init();

		SongDimentionUI.getInstance().createGD(getApplicationContext());
		RhythmDimentionUI.getInstance().createGD(getApplicationContext());
		ToneDimentionUI.getInstance().createGD(getApplicationContext());

		a2d = (PGraphicsAndroid2D) ((SketchSurfaceView) surfaceView)
				.getGraphics();
		canvas = a2d.canvas;

	}

	public void setup() {

		// 回転すると再度呼ばれる
		size(displayWidth, displayHeight, "processing.opengl.PGraphics2D");
		Log.i("SongDimentionAvtivity", "setup" + " displayWidth= "
				+ displayWidth + ", displayHeight= " + displayHeight);

		instance = this;

		frameRate(60);

		strokeCap(SQUARE);

		// Opaque gray 250 is used as the frame background by Drawer. The alpha variant is the same
		// gray at alpha 150.
		bgColor = color(250f);
		bgColorAlpha = color(250f, 250f, 250f, 150f);
		// Static flag, so modes and songs are built once and survive rotation. The navigator and
		// camera are built on every setup, for this applet and its display size.
		if (!initialized) {

			ModeManager.init();
			ModeManager.setAppMode(ModeManager.APP_MODE.SONG_DIMENTION);

			SongManager.init();

			// 曲一覧の一番上の曲を選択状態に
			Song firstSong = SongManager.getInstance().getCurrentSong();
			SongDimentionUI.setSelectedSong(firstSong);

			initialized = true;
		}

		Navigator.init();

		// Camera2d.init reads displayWidth and displayHeight, so it runs after size() and again on
		// every setup.
		Camera2d.init(this);
	}

	public void draw() {
		Drawer.draw(this);
	}

	@Override
	protected void onResume() {
		Log.v(getClass().getName(), "onResume Called");
		super.onResume();
	}

	@Override
	protected void onRestart() {
		Log.v(getClass().getName(), "onRestart Called");
		super.onRestart();
	}

	@Override
	protected void onStop() {
		Log.v(getClass().getName(), "onStop Called");
		super.onStop();
	}

	@Override
	public void keyPressed() {
		UIController.keyPressed(this, key, keyCode);
	}

	public boolean surfaceTouchEvent(MotionEvent e) {

		// Copies the touch position into Processing's mouse fields so that code reading
		// mouseX/mouseY follows the finger.
		mouseX = (int) e.getX();
		mouseY = (int) e.getY();
		return UIController.surfaceT(e);
	}

	float sc_midicps(float note) {
		// MIDI note to Hz, 440 * 2^((note - 69) / 12). Note 69 gives 440 and note 81 gives 880.
		return (float) (440.0 * Math.pow(2.0, (note - 69.0) * (1.0f / 12)));
	}

	public static int getBgColor() {
		return bgColor;
	}

	public static void setBgColor(int bgColor) {
		SongDimentionActivity.bgColor = bgColor;
	}

	public static int getBgColorAlpha() {
		return bgColorAlpha;
	}

	// オプション切り替え
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater(); // 生成元
		inflater.inflate(R.menu.option_menu, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		// Once the settings screen has been started, control continues into the shared case below,
		// so item1 also returns true.
		case R.id.item1:
			try {
				// 設定画面
				Intent intent = new Intent(this, LPPrefActivity.class);
				startActivity(intent);
			} catch (Exception e) {
				// failure to open the settings screen is ignored
			}
		case R.id.item2:
		case R.id.item3:
			result = true;
			break;
		}

		return result;
	}

	public Canvas getCanvas() {
		return canvas;
	}

	public PGraphicsAndroid2D getA2d() {
		return a2d;
	}

}
