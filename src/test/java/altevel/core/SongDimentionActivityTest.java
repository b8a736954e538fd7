/*
 * Drives SongDimentionActivity under Robolectric the way a user would, one test per job, and
 * checks the resulting song, camera, mode and sound state. Helpers turn world points into screen
 * points for the reset camera and build multi-pointer touch events for the sketch's surface view.
 * They also let real and looper time pass together, so tweens and confirmed taps can complete.
 * ModeManager, Camera2d and SongManager are reached as statics or singletons, so launch resets the
 * mode and the camera before each test, and end returns to the song view and presses back.
 */
package altevel.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static altevel.system.RulesTest.table;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.AudioTrack;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;

import altevel.system.Circle;
import altevel.system.Corona;
import altevel.system.Rhythm;
import altevel.system.SongManager;
import altevel.ui.Navigator;
import altevel.ui.RhythmDimentionUI;
import altevel.ui.SongDimentionUI;
import altevel.ui.ToneDimentionUI;
import as.adamsmith.etherealdialpad.dsp.WtOsc;
import net.altevel.R;

/** One test for each job of shared/JOBS.md, driven as a user drives the app. */
@RunWith(RobolectricTestRunner.class)
public class SongDimentionActivityTest {
	/**
	 * Tolerance shared by the float assertions; looser ones are written inline where rounding
	 * grows.
	 */
	static final float E = 1e-3f;
	SongDimentionActivity app;
	/**
	 * Time of the latest ACTION_DOWN; touch passes it as the down time of every event in the same
	 * gesture.
	 */
	long down;

	@Before
	public void launch() {
		// setup() takes the activity through create, start and resume, so the views and the
		// current song exist before each test.
		app = Robolectric.buildActivity(SongDimentionActivity.class).setup().get();
		// The app mode is static, so it is set explicitly rather than relying on what an earlier
		// test left behind.
		ModeManager.setAppMode(ModeManager.APP_MODE.SONG_DIMENTION);
		// Camera tweens are killed before the reset; a zoom still running would otherwise move the
		// camera away from the start that X and Y assume.
		TweenerHolder.kill(Camera2d.getInstance());
		Camera2d.getInstance().reset();
	}

	@After
	public void end() {
		// Returning to the song view first lets the single back press below close the activity,
		// which job16 shows also empties the song and stops the synth thread.
		ModeManager.setAppMode(ModeManager.APP_MODE.SONG_DIMENTION);
		back();
	}

	// ---- helpers --------------------------------------------------------------------------

	/** Lets real time pass while the main looper runs the frames due in it. */
	void frames(int ms) {
		// Each pass sleeps 20 ms of wall time and idles the main looper 20 ms, because tweens are
		// timed by real time while posted work waits on looper time. ms is rounded up to whole
		// passes, so frames(30) runs two of them.
		for (int t = 0; t < ms; t += 20) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Rethrown unchecked so the helpers and tests need no throws clause.
				throw new RuntimeException(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/** Screen x of world x while the camera is at its start. */
	float X(float wx) {
		// With the camera reset, the world origin sits at the display centre, so on a 320-wide
		// display X(0) is 160 and X(30) is 190.
		return wx + app.displayWidth / 2f;
	}

	/**
	 * Same for y, which grows downward on screen.
	 */
	float Y(float wy) {
		return wy + app.displayHeight / 2f;
	}

	/** Dispatches a touch with one pointer per screen (x, y) pair to the sketch's surface. */
	void touch(int action, float... xy) {
		long now = SystemClock.uptimeMillis();
		// Only a down starts a gesture; moves, pointer downs, ups and cancels reuse its time.
		if (action == MotionEvent.ACTION_DOWN) {
			down = now;
		}
		// Integer division: each (x, y) pair is one pointer, and a trailing odd value is dropped.
		int n = xy.length / 2;
		PointerProperties[] props = new PointerProperties[n];
		PointerCoords[] coords = new PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new PointerProperties();
			// Pointer ids follow argument order, so a finger must keep its place in the list
			// across the events of one gesture.
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		// After the coordinates come meta state 0, button state 0, precision 1 in x and y, device
		// 0, edge flags 0, a touchscreen source and flags 0.
		MotionEvent e = MotionEvent.obtain(down, now, action, n, props, coords, 0, 0, 1, 1, 0, 0,
				InputDevice.SOURCE_TOUCHSCREEN, 0);
		app.surfaceView.dispatchTouchEvent(e);
		// The event goes back to the pool once dispatched and is not read afterwards.
		e.recycle();
		// Idling 20 ms lets the work the touch posted run before the next event, so a tap's down
		// and up lie 20 ms apart.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	void doubleTap(float x, float y) {
		tap(x, y);
		// Adds a 60 ms gap between the taps, which is still short enough for job10 and job14 to
		// see a double tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
		tap(x, y);
	}

	void drag(float x1, float y1, float x2, float y2) {
		// The whole move happens in one MOVE event, so the sketch sees a single jump from start to
		// end.
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		touch(MotionEvent.ACTION_MOVE, x2, y2);
		touch(MotionEvent.ACTION_UP, x2, y2);
	}

	void back() {
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** A rhythm made as the ring's release makes it; diam 16 is already a quantized size. */
	Rhythm rhythm(float x, float y, float diam, float angle) {
		// addRhythm's 50 is replaced at once; the diameter set before quantizing decides the
		// beats, for example 160 becomes 80, as job02 states.
		Rhythm r = SongManager.getInstance().getCurrentSong().addRhythm(x, y, 50f);
		r.getCircle().diam = diam;
		r.quantizeCircleSize();
		r.initSequenceSettings(angle);
		// Waits for the size tween to settle. The exact comparison works because a tween ends on
		// exactly its target values. For 160 this takes about half a second; for 16 the loop does
		// not run.
		while (r.getCircle().diam != r.getCircle().originalDiam) {
			frames(40);
		}
		return r;
	}

	/** What SongDimentionUI's and RhythmDimentionUI's transitions do after their zoom. */
	void enterRhythm(Rhythm r) {
		// Sets the view's rhythm before switching mode, in the same order as the transitions. No
		// zoom is run, so the camera stays at its start and X and Y still hold.
		RhythmDimentionUI.setupTargetRhythm(r);
		ModeManager.setAppMode(ModeManager.APP_MODE.RHYTHM_DIMENTION);
	}

	void enterTone(Rhythm r) {
		enterRhythm(r);
		// The tone view is given r's own tone, so edits made there land in r's synth table.
		ToneDimentionUI.setTargetTone(r.getTone());
		ModeManager.setAppMode(ModeManager.APP_MODE.TONE_DIMENTION);
	}

	static boolean synthRunning() {
		// Scans every live JVM thread by name; job16 uses this to see the synth run with the
		// activity and stop after it closes.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals("synthThread") && t.isAlive()) {
				return true;
			}
		}
		return false;
	}

	// ---- jobs -----------------------------------------------------------------------------

	@Test
	public void job01StartBuildsTheSongViewAndRunsFrames() {
		// The three views are built, and the song view holds the manager's current song.
		assertNotNull(SongDimentionUI.getInstance().getGd());
		assertNotNull(RhythmDimentionUI.getInstance().getGd());
		assertNotNull(ToneDimentionUI.getInstance().getGd());
		assertEquals(ModeManager.APP_MODE.SONG_DIMENTION, ModeManager.getAppMode());
		assertNotNull(SongManager.getInstance().getCurrentSong());
		assertSame(SongManager.getInstance().getCurrentSong(), SongDimentionUI.getSelectedSong());
		assertNotNull(Navigator.getInstance());
		// Only Drawer.draw advances tweens, so a finished zoom shows that frames are drawn.
		Camera2d.getInstance().zoom(1.5f, 0);
		frames(40);
		assertEquals(1.5f, Camera2d.getInstance().getZoomRate(), E);

		// Turned, the activity is made again: the camera centres the world on the new display.
		RuntimeEnvironment.setQualifiers("+land");
		SongDimentionActivity turned = Robolectric.buildActivity(SongDimentionActivity.class).setup().get();
		// The landscape qualifier swaps the display's sides, so a differing width shows that the
		// second activity sees the new display.
		assertNotEquals(app.displayWidth, turned.displayWidth);
		float[] centre = Camera2d.getInstance().screenToWorld(turned.displayWidth / 2f, turned.displayHeight / 2f);
		assertEquals(0, centre[0], E);
		assertEquals(0, centre[1], E);
	}

	@Test
	public void job02RingCreatesARhythm() throws Exception {
		// Taps at world (0, 60), which then becomes the ring's centre.
		tap(X(0), Y(60));
		frames(360); // the tap is confirmed: the ring opens there
		float angle = 1.2f; // fourth sector: blue, saw
		// The end point is 80 from the ring centre (0, 60) along the angle. 1.2 lies at (1.2 + π)
		// / (2π / 5) ≈ 3.46, which is sector index 3 of 0 to 4.
		float ex = (float) (80 * Math.cos(angle)), ey = 60 + (float) (80 * Math.sin(angle));
		// The finger goes down on the ring, 60 to the right of its centre, before being dragged
		// out.
		touch(MotionEvent.ACTION_DOWN, X(60), Y(60));
		touch(MotionEvent.ACTION_MOVE, X(ex), Y(ey));
		touch(MotionEvent.ACTION_UP, X(ex), Y(ey));

		assertEquals(1, SongManager.getInstance().getCurrentSong().getRhythmMap().size());
		Rhythm r = SongManager.getInstance().getCurrentSong().getRhythmMap().values().iterator().next();
		Circle c = r.getCircle();
		assertEquals(0, c.centerX, 0.5f);
		assertEquals(60, c.centerY, 0.5f);
		assertEquals(80, c.originalDiam, E); // dragged diameter 160 is quantized to 5 beats
		assertEquals(0xFF007DFF, c.color);
		assertEquals(angle, c.angle, 0.01f);
		assertNotNull(r.getVelCorona());
		assertNotNull(r.getFreqCorona());
		WtOsc saw = new WtOsc();
		saw.fillWithSaw();
		// The saw's entry 5 is 2 · 5 / 128 − 1 ≈ −0.922; the tone's table must hold the same
		// value.
		assertEquals(saw.getTable()[5], table(r.getTone())[5], E);
		float indicator = r.getIndicator();
		frames(100);
		// The indicator advances while frames run, so the new rhythm is already playing its
		// sequence.
		assertNotEquals(indicator, r.getIndicator(), E);
	}

	@Test
	public void job03DragMovesARhythm() {
		Rhythm r = rhythm(0, 0, 16, 0);
		// Dragging from the rhythm's centre moves it by the same (30, 20) in world units, because
		// the zoom is 1 and the rotation 0.
		drag(X(0), Y(0), X(30), Y(20));
		assertEquals(30, r.getCircle().centerX, E);
		assertEquals(20, r.getCircle().centerY, E);
	}

	@Test
	public void job04DragOnCanvasPans() {
		// No rhythm exists, so this drag starts on empty canvas, and a (40, 30) screen drag
		// becomes the same pan at zoom 1.
		drag(60, 85, 100, 115);
		assertEquals(40, Camera2d.getInstance().getTransX(), E);
		assertEquals(30, Camera2d.getInstance().getTransY(), E);
	}

	@Test
	public void job05PinchZoomsTurnsAndMoves() {
		Camera2d cam = Camera2d.getInstance();
		touch(MotionEvent.ACTION_DOWN, 110, 235);
		// The fingers start 100 apart, with their midpoint at (160, 235).
		touch(MotionEvent.ACTION_POINTER_2_DOWN, 110, 235, 210, 235);
		// Fingers twice as far apart, turned a quarter clockwise, midpoint moved by (10, 20).
		touch(MotionEvent.ACTION_MOVE, 170, 155, 170, 355);
		// Going from a distance of 100 to 200 gives zoom 2. The finger-to-finger vector turns from
		// (100, 0) to (0, 200), which is +π/2 with y downward.
		assertEquals(2f, cam.getZoomRate(), E);
		assertEquals((float) Math.PI / 2, cam.getRadian(), E);
		float[] mid = cam.screenToWorld(170, 255);
		assertEquals(X(0) - 160, mid[0], 0.01f); // the world point first under the midpoint stays there
		assertEquals(Y(0) - 235, mid[1], 0.01f);
	}

	@Test
	public void job06TapTogglesMuteInBothViews() {
		Rhythm r = rhythm(0, 0, 16, 0);
		// Frames let the sequence set the tone's gain from its velocity corona.
		frames(100);
		assertTrue(r.getTone().getGain() > 0);
		tap(X(0), Y(0));
		// 400 ms covers the delay before a single tap is confirmed (360 ms is enough in job02).
		frames(400);
		assertTrue(r.isMute());
		assertEquals(0f, r.getTone().getGain(), 0f);

		// The rhythm view is entered without a zoom, so X(0), Y(0) still lands on r's centre, and
		// a second tap there unmutes it.
		enterRhythm(r);
		tap(X(0), Y(0));
		frames(400);
		assertFalse(r.isMute());
		assertTrue(r.getTone().getGain() > 0);
	}

	@Test
	public void job07SecondFingerConnectsTwoRhythms() {
		Rhythm a = rhythm(-40, -20, 16, 0);
		Rhythm b = rhythm(40, 0, 16, 0);
		// Moves a to (-40, 0), level with b.
		drag(X(-40), Y(-20), X(-40), Y(0));
		// A finger on the open ring holds no circle, so a second finger on b links nothing.
		tap(X(0), Y(150));
		frames(360);
		touch(MotionEvent.ACTION_DOWN, X(60), Y(150));
		touch(MotionEvent.ACTION_POINTER_2_DOWN, X(60), Y(150), X(40), Y(0));
		touch(MotionEvent.ACTION_CANCEL, X(60), Y(150), X(40), Y(0));
		assertFalse(a.isWait() || b.isWait());
		Camera2d cam = Camera2d.getInstance();
		// The camera goes back to its start so that X and Y again match the world for the second
		// gesture.
		cam.reset();

		// This time the first finger holds a and the second lands on b.
		touch(MotionEvent.ACTION_DOWN, X(-40), Y(0));
		touch(MotionEvent.ACTION_POINTER_2_DOWN, X(-40), Y(0), X(40), Y(0));
		touch(MotionEvent.ACTION_MOVE, X(-40), Y(10), X(40), Y(10)); // moving both fingers leaves the camera
		assertEquals(0f, cam.getTransX(), 0f);
		assertEquals(1f, cam.getZoomRate(), 0f);
		// Lifting the finger on a makes the link: a waits muted while b plays, and the roles then
		// pass back and forth.
		touch(MotionEvent.ACTION_UP, X(-40), Y(10));
		assertTrue(a.isWait() && a.isMute());
		assertFalse(b.isWait() || b.isMute());
		// The loop is bounded to 100 × 20 ms, so a link that never hands over fails instead of
		// hanging.
		for (int i = 0; i < 100 && a.isWait(); i++) {
			frames(20);
		}
		assertFalse(a.isWait() || a.isMute());
		assertTrue(b.isWait() && b.isMute());
		for (int i = 0; i < 100 && b.isWait(); i++) {
			frames(20);
		}
		assertFalse(b.isWait());
		// After b's turn a waits again, so the two alternate.
		assertTrue(a.isWait());
	}

	@Test
	public void job08OverlappingRhythmsArePushedApart() {
		Rhythm a = rhythm(0, 0, 16, 0);
		// b overlaps a: their centres are 4 apart, and each radius is 8.
		Rhythm b = rhythm(4, 0, 16, 0);
		// 600 ms of frames gives the push time to run.
		frames(600);
		Circle ca = a.getCircle(), cb = b.getCircle();
		float dist = (float) Math.hypot(cb.centerX - ca.centerX, cb.centerY - ca.centerY);
		assertTrue(dist >= (8 + 8) * 1.1f); // apart up to 110% of the summed radii
		assertTrue(dist < 25);
		assertEquals(2, (ca.centerX + cb.centerX) / 2, 0.01f); // both move alike
	}

	@Test
	public void job09NavigatorButtonsZoom() {
		// The buttons sit 5% of the display height in from an edge. The top centre one zooms in to
		// 2, and the left middle one zooms back to 1.
		float space = app.displayHeight * 0.05f;
		tap(app.displayWidth / 2f, space);
		assertEquals(2f, Camera2d.getInstance().getZoomRate(), E);
		tap(space, app.displayHeight / 2f);
		assertEquals(1f, Camera2d.getInstance().getZoomRate(), E);
	}

	@Test
	public void job10DoubleTapOpensTheRhythmView() {
		Rhythm r = rhythm(30, 40, 16, 0);
		doubleTap(X(30), Y(40));
		// After 1100 ms the transition has zoomed to 2 and centred on r, so the screen centre maps
		// to (30, 40).
		frames(1100);
		assertEquals(ModeManager.APP_MODE.RHYTHM_DIMENTION, ModeManager.getAppMode());
		assertSame(r, RhythmDimentionUI.getTargetRhythm());
		assertEquals(2f, Camera2d.getInstance().getZoomRate(), E);
		float[] centre = Camera2d.getInstance().screenToWorld(X(0), Y(0));
		assertEquals(30, centre[0], 0.01f);
		assertEquals(40, centre[1], 0.01f);
	}

	@Test
	public void job11DraggingACoronaPointReshapesTheSelectedCorona() {
		// Diameter 160 quantizes to 80, giving radius 40.
		Rhythm r = rhythm(0, 0, 160, 0);
		float a = (float) Math.PI / 4, at = a + 0.1f;
		// Holding the rhythm in wait with its indicator at 'at' keeps the tone reading the coronas
		// at that one angle, as the gain check below shows.
		r.setWait(true);
		r.setIndicator(at);
		enterRhythm(r);
		frames(100);
		Corona vel = r.getVelCorona(), freq = r.getFreqCorona();
		float before = vel.readPositionRate(at), freqBefore = freq.readPositionRate(at);
		assertEquals(before, r.getTone().getGain(), E);
		float d = 40 * (1 + 60 / 127f); // where the anchor at a stands
		float cos = (float) Math.cos(a), sin = (float) Math.sin(a);
		// The drag pulls the anchor 20 outward along a, from about 58.9 to 78.9. The rate near it
		// rises from 60/127 ≈ 0.47 toward (78.9 − 40) / 40 ≈ 0.97.
		drag(X(d * cos), Y(d * sin), X((d + 20) * cos), Y((d + 20) * sin));
		frames(100);
		assertTrue(vel.readPositionRate(at) > before + 0.1f);
		// Only the selected corona changes, and velocity is the one selected on entering the view.
		assertEquals(freqBefore, freq.readPositionRate(at), E);
		assertEquals(vel.readPositionRate(at), r.getTone().getGain(), E);
	}

	@Test
	public void job12DraggingTheCoronaTurnsItsDial() {
		Rhythm r = rhythm(0, 0, 160, 0);
		enterRhythm(r);
		// Going from (20, 0) to (0, 20) about the centre is a quarter turn with y downward. The
		// velocity dial turns by π/2, and the frequency dial stays at 0.
		drag(X(20), Y(0), X(0), Y(20));
		assertEquals((float) Math.PI / 2, r.getVelCorona().getDialAngle(), E);
		assertEquals(0f, r.getFreqCorona().getDialAngle(), 0f);
	}

	@Test
	public void job13CoronaButtonsSelectTheCorona() {
		Rhythm r = rhythm(0, 0, 160, 0);
		enterRhythm(r);
		// The corona buttons sit one space (5% of the height) above the bottom. The centre one
		// selects frequency, and the one 3.5 spaces to its left selects velocity.
		float space = app.displayHeight * 0.05f, y = app.displayHeight - space;
		tap(app.displayWidth / 2f, y);
		assertSame(r.getFreqCorona(), r.getSelectedCorona());
		tap(app.displayWidth / 2f - space * 3.5f, y);
		assertSame(r.getVelCorona(), r.getSelectedCorona());
	}

	@Test
	public void job14DoubleTapInsideTheCircleOpensTheToneView() {
		Rhythm r = rhythm(0, 0, 160, 0);
		enterRhythm(r);
		doubleTap(X(0), Y(0));
		// 800 ms lets the zoom into the tone finish at rate 20.
		frames(800);
		assertEquals(ModeManager.APP_MODE.TONE_DIMENTION, ModeManager.getAppMode());
		assertSame(r.getTone(), ToneDimentionUI.getTargetTone());
		assertEquals(20f, Camera2d.getInstance().getZoomRate(), E);
	}

	@Test
	public void job15DraggingAroundTheToneEditsTheWavetable() throws Exception {
		Rhythm r = rhythm(0, 0, 160, 0);
		enterTone(r);
		// r's tone faces angle 0, so π/2 + 0.01 is a quarter of the 128 entries round, which is
		// index 32.
		double a = Math.PI / 2 + 0.01; // the bar a quarter turn from the tone's direction
		// The finger goes down at radius 5 inside the tone and is then carried round to radius 9.5
		// at that angle.
		touch(MotionEvent.ACTION_DOWN, X(0), Y(5));
		touch(MotionEvent.ACTION_MOVE, X((float) (9.5 * Math.cos(a))), Y((float) (9.5 * Math.sin(a))));
		touch(MotionEvent.ACTION_UP, X(0), Y(9.5f));
		// Radius 7.5 is the zero line and 3.75 is one unit, so 9.5 writes (9.5 − 7.5) / 3.75 ≈
		// 0.533.
		assertEquals((9.5f - 7.5f) / 3.75f, table(r.getTone())[32], E);
	}

	@Test
	public void job16TopButtonAndBackStepBackThenClose() {
		Rhythm r = rhythm(0, 0, 16, 0);
		enterTone(r);
		float topX = app.displayWidth / 2f, topY = app.displayHeight * 0.05f;
		// The top button steps back one view at once; the zoom out takes up to a second.
		tap(topX, topY);
		assertEquals(ModeManager.APP_MODE.RHYTHM_DIMENTION, ModeManager.getAppMode());
		frames(1000);
		assertEquals(2f, Camera2d.getInstance().getZoomRate(), E);
		tap(topX, topY);
		assertEquals(ModeManager.APP_MODE.SONG_DIMENTION, ModeManager.getAppMode());
		frames(1000);
		assertEquals(1f, Camera2d.getInstance().getZoomRate(), E);

		enterTone(r);
		back();
		assertEquals(ModeManager.APP_MODE.RHYTHM_DIMENTION, ModeManager.getAppMode());
		back();
		assertEquals(ModeManager.APP_MODE.SONG_DIMENTION, ModeManager.getAppMode());
		// The synth still runs in the song view. Only the last back press finishes the activity,
		// clears the song and stops the synth within 100 ms.
		assertTrue(synthRunning());
		back();
		assertTrue(app.isFinishing());
		assertTrue(SongManager.getInstance().getCurrentSong().getRhythmMap().isEmpty());
		frames(100);
		assertFalse(synthRunning());
	}

	@Test
	public void job17OptionsMenuOpensTheSettings() {
		// RoboMenu lets the options menu be inflated without a window; it holds three items.
		Menu menu = new RoboMenu(app);
		assertTrue(app.onCreateOptionsMenu(menu));
		assertEquals(3, menu.size());
		assertEquals("Settings", menu.findItem(R.id.item1).getTitle().toString());
		// item1 starts the settings activity; items 2 and 3 are only checked to be handled.
		assertTrue(shadowOf(app).clickMenuItem(R.id.item1));
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(LPPrefActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(shadowOf(app).clickMenuItem(R.id.item2));
		assertTrue(shadowOf(app).clickMenuItem(R.id.item3));

		// The settings activity is built from the same intent that the menu started.
		LPPrefActivity prefs = Robolectric.buildActivity(LPPrefActivity.class, intent).setup().get();
		ListPreference list = (ListPreference) prefs.getPreferenceScreen().getPreference(0);
		// Clicking the first row opens the list preference's dialog of choices.
		prefs.getListView().performItemClick(null, 0, 0);
		AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
		choices.getListView().performItemClick(null, 1, 1);
		choices.dismiss(); // the dismiss the preference posts to the dialog's unattached window
		// Runs the work that the choice and the dismiss posted. After that, the chosen entry value
		// is stored under the preference's key.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(list.getEntryValues()[1],
				PreferenceManager.getDefaultSharedPreferences(prefs).getString(list.getKey(), null));
	}

	/** Keeps the first blocks that Dac writes to its audio track. */
	@Implements(AudioTrack.class)
	public static class CapturingAudioTrack extends ShadowAudioTrack {
		/**
		 * Shared between the audio thread and the test, so both sides lock it; it is capped at 200
		 * blocks.
		 */
		static final List<short[]> blocks = new ArrayList<short[]>();

		@Implementation
		protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
			synchronized (blocks) {
				if (blocks.size() < 200) {
					blocks.add(data.clone());
				}
			}
			return size;
		}
	}

	@Test
	@Config(shadows = CapturingAudioTrack.class)
	public void job18ATurningRhythmSoundsAsItsCoronasGive() throws Exception {
		// -2.5 lies at (−2.5 + π) / (2π / 5) ≈ 0.51, which is sector index 0.
		Rhythm r = rhythm(0, 0, 16, -2.5f); // first sector: sine
		r.setWait(true);
		r.setIndicator(0.3f);
		frames(100);
		// The expected values follow the tone's rules: gain is the velocity rate clamped at 0, and
		// frequency is 20 Hz plus 200 times the clamped frequency rate.
		float gain = Math.max(0, r.getVelCorona().readPositionRate(0.3f));
		float freq = 200 * Math.max(0, r.getFreqCorona().readPositionRate(0.3f)) + 20;
		assertTrue(gain > 0);
		assertEquals(gain, r.getTone().getGain(), E);
		assertEquals(freq, r.getTone().getFreq(), E);

		synchronized (CapturingAudioTrack.blocks) {
			// Cleared so that the 200 blocks counted below are all written after the tone was set.
			CapturingAudioTrack.blocks.clear();
		}
		// Waits up to about 3 s for 200 fresh blocks.
		for (int i = 0; i < 300 && CapturingAudioTrack.blocks.size() < 200; i++) {
			Thread.sleep(10);
		}
		int peak = 0, rises = 0, previous = 0;
		for (short[] block : CapturingAudioTrack.blocks) {
			for (short s : block) {
				peak = Math.max(peak, Math.abs(s));
				// Counts upward crossings from negative to non-negative, one per cycle of the
				// sine.
				rises += previous < 0 && s >= 0 ? 1 : 0;
				previous = s;
			}
		}
		// A full-scale sine scaled by the gain peaks at 32767 · gain, within 1%.
		assertEquals(32767 * gain, peak, 32767 * gain * 0.01f);
		// 200 blocks of 128 samples at 22050 Hz last 25600 / 22050 ≈ 1.16 s, so a freq of 100 Hz
		// would give about 116 crossings; 2 either side is allowed.
		assertEquals(200 * 128 * freq / 22050, rises, 2);
	}
}
