/*
 * Exercises the model rules beneath the UI tests without any touch: the camera transform, rhythm
 * sizing and timing, angle sectors, corona editing, song copies, tone editing and the angle
 * helpers. Rhythms are built directly by the rhythm helper, which quantizes them and sets their
 * sequence settings as a ring release would. table reads a tone's live wavetable through
 * reflection. The camera test swaps in a recording PApplet and hands the camera back to the
 * activity when done, and after each test killAll stops the songs' synths.
 */
package altevel.system;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import altevel.core.Camera2d;
import altevel.core.SongDimentionActivity;
import altevel.core.TweenerHolder;
import altevel.core.Util;
import altevel.sound.WavetableSynth;
import as.adamsmith.etherealdialpad.dsp.WtOsc;
import processing.core.PApplet;

/** The rules the jobs rest on: camera transform, rhythm sizes and sectors, coronas, tones, angles. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	static final float PI = (float) Math.PI, E = 1e-3f;
	SongDimentionActivity app;

	@Before
	public void launch() {
		// Building the activity gives SongManager a current song and gives Camera2d its sketch.
		app = Robolectric.buildActivity(SongDimentionActivity.class).setup().get();
	}

	@After
	public void stopSynths() {
		SongManager.getInstance().killAll();
	}

	/** A rhythm set up as the ring's release sets it up, outside the song's timer. */
	Rhythm rhythm(float diam, float angle) {
		// For example, rhythm(100, a) ends at diameter 48 once its tween finishes.
		Rhythm r = new Rhythm(SongManager.getInstance().getCurrentSong(), 0, 0, 0, diam);
		r.quantizeCircleSize();
		r.initSequenceSettings(angle);
		return r;
	}

	/** The wavetable a tone's synth plays. */
	public static float[] table(Tone tone) throws Exception {
		Field f = Tone.class.getDeclaredField("synth");
		f.setAccessible(true);
		// The table is returned live, not copied, so after editSynth the same array shows the
		// edit; the tone-edit test relies on this.
		return ((WavetableSynth) f.get(tone)).getOscillator().getTable();
	}

	/** Records the matrix that setCamera builds: screen = [a c; b d] * world + (tx, ty). */
	static class Recorder extends PApplet {
		double a, b, c, d, tx, ty;

		public void pushMatrix() {
			// Resets to identity instead of saving a stack, so each setCamera records its own
			// matrix from scratch.
			a = d = 1;
			b = c = tx = ty = 0;
		}

		public void translate(float x, float y) {
			// Post-multiplies: the offset passes through the current linear part, so after
			// scale(2), translate(1, 0) adds 2 to tx.
			tx += a * x + c * y;
			ty += b * x + d * y;
		}

		public void rotate(float r) {
			// Multiplies on the right by the rotation [cos −sin; sin cos]. a and b are replaced
			// last because the new c and d need their old values.
			double cos = Math.cos(r), sin = Math.sin(r), na = a * cos + c * sin, nb = b * cos + d * sin;
			c = c * cos - a * sin;
			d = d * cos - b * sin;
			a = na;
			b = nb;
		}

		public void scale(float s) {
			// Scales only the linear part; the translation already applied stays as it is.
			a *= s;
			b *= s;
			c *= s;
			d *= s;
		}

		float[] screen(float x, float y) {
			return new float[] { (float) (a * x + c * y + tx), (float) (b * x + d * y + ty) };
		}
	}

	@Test
	public void screenToWorldInvertsSetCameraAfterPivotZoomAndRotation() {
		Recorder rec = new Recorder();
		// A 320 × 470 display, so the world origin should land at (160, 235).
		rec.displayWidth = 320;
		rec.displayHeight = 470;
		Camera2d.init(rec);
		Camera2d cam = Camera2d.getInstance();
		cam.setCamera();
		assertArrayEquals(new float[] { 160, 235 }, rec.screen(0, 0), E); // origin at the centre

		cam.setZoomRate(2.5f);
		cam.setRadian(0.7f);
		cam.setTransXY(13, -8);
		cam.setCamera();
		// After a zoom, turn and pan, the screen position of (40, -25) is kept to compare once the
		// pivot moves.
		float[] before = rec.screen(40, -25);
		cam.startPivot(-30, 55);
		cam.setCamera();
		assertArrayEquals(before, rec.screen(40, -25), 0.01f); // a new pivot keeps the picture

		// Round trip: each world point, mapped to the screen by the recorded matrix, comes back
		// through screenToWorld.
		for (float[] p : new float[][] { { 40, -25 }, { -30, 55 }, { 0, 0 } }) {
			float[] s = rec.screen(p[0], p[1]);
			assertArrayEquals(p, cam.screenToWorld(s[0], s[1]), 0.01f);
		}
		// Hands the singleton back to the activity's sketch for later tests.
		Camera2d.init(app);
	}

	@Test
	public void circleSizesQuantizeToBeats() {
		// The rows are input diameter, quantized diameter and indicator step per update. The step
		// is 0.25 divided by the number of 16-unit beats, so 100 becomes 48, which is 3 beats and
		// a step of 0.0833. 47/48 and 239/240 sit on either side of a size step.
		float[][] diamToQuantizedAndSpeed = { { 47, 16, 0.25f }, { 48, 32, 0.125f }, { 100, 48, 0.25f / 3 },
				{ 239, 112, 0.25f / 7 }, { 240, 128, 0.25f / 8 } };
		for (float[] c : diamToQuantizedAndSpeed) {
			Rhythm r = rhythm(c[0], 0);
			assertEquals(c[1], r.getCircle().originalDiam, 0f);
			// From a start of 0, one update leaves the indicator at exactly one step.
			r.update();
			assertEquals(c[2], r.getIndicator(), 1e-6f); // one beat turns fastest
		}
	}

	@Test
	public void quantizingTweensTheCircleToItsSizeOverHalfASecond() throws Exception {
		Rhythm r = rhythm(100, 0);
		// The first update only starts the timing; at 250 ms the tween is partway, and at 550 ms
		// it is done and sits on exactly 48.
		TweenerHolder.update();
		Thread.sleep(250);
		TweenerHolder.update();
		assertTrue(r.getCircle().diam > 48 && r.getCircle().diam < 100);
		Thread.sleep(300);
		TweenerHolder.update();
		assertEquals(48f, r.getCircle().diam, 0f);

		r.makeNoteAnimation(); // the flash starts from 1.5 times the size, in its own colour
		TweenerHolder.update();
		// 48 × 1.5 = 72.
		assertEquals(72f, r.getCircle().diam, 0f);
		assertEquals(12345, r.getColor());
	}

	@Test
	public void angleSectorsGiveColourAndToneType() throws Exception {
		int[] colours = { 0xFFFF9900, 0xFFC9FF00, 0xFFFF00D7, 0xFF007DFF, 0xFF333333 };
		for (int i = 0; i < 5; i++) {
			// This is the middle of sector i among five 2π/5 sectors starting at −π; for example,
			// i = 0 gives −π + π/5.
			float angle = -PI + (i + 0.5f) * 2 * PI / 5;
			assertEquals(colours[i], Rhythm.getColorByAngle(angle));
			assertEquals(colours[i], Rhythm.getColorByAngle(angle + 2 * PI)); // normalized first
		}
		assertEquals(colours[0], Rhythm.getColorByAngle(-PI + 2 * PI / 5)); // a sector holds its end

		WtOsc[] types = { new WtOsc(), new WtOsc(), new WtOsc(), new WtOsc() };
		types[0].fillWithSin();
		types[1].fillWithHardSin(0.5f);
		types[2].fillWithHardSin(7f);
		types[3].fillWithSaw();
		for (int i = 0; i < types.length; i++) {
			// Only the first four sectors are checked for a wave type.
			Rhythm r = rhythm(16, -PI + (i + 0.5f) * 2 * PI / 5);
			assertArrayEquals(types[i].getTable(), table(r.getTone()), 0f);
		}
	}

	@Test
	public void movedCoronaPointChangesTheRateReadNearIt() {
		Rhythm r = rhythm(160, 0);
		// The size tween is killed and the diameter set to 80 by hand so the corona has radius 40
		// right away.
		TweenerHolder.kill(r);
		r.getCircle().diam = r.getCircle().originalDiam; // radius 40
		Corona vel = r.getVelCorona();
		float d = 40 * (1 + 60 / 127f), a = PI / 4;
		assertEquals(60 / 127f, vel.readPositionRate(a + 0.001f), 0.01f);

		// Finds the anchor at distance d along a, where the default rate 60/127 puts it.
		CoronaPoint cp = vel.testTouchCoronaPoint(d * (float) Math.cos(a), d * (float) Math.sin(a), 0, 0);
		assertNotNull(cp);
		// Distance 78 gives a rate of (78 − 40) / 40 = 0.95.
		vel.moveCoronaPoint(cp, 78 * (float) Math.cos(a), 78 * (float) Math.sin(a));
		assertEquals((78 - 40) / 40f, vel.readPositionRate(a + 0.001f), 0.01f);
		assertEquals(60 / 127f, vel.readPositionRate(a + PI + 0.001f), 0.01f); // the far side keeps its shape

		// The stored data is the rate times 127, here 120.65.
		assertEquals(127 * (78 - 40) / 40f, cp.getData(), E);

		float a2 = a + 0.2f; // towards, not past, the next point
		vel.moveCoronaPoint(cp, 70 * (float) Math.cos(a2), 70 * (float) Math.sin(a2));
		assertEquals((70 - 40) / 40f, vel.readPositionRate(a2 + 0.001f), 0.01f);
		// Moving along the corona neither adds nor removes an anchor: there are still 16.
		assertEquals(16, vel.getNumAnchorPoints());

		float a3 = a + 0.55f; // past the next point and back: the points passed keep no stale handles
		float[] rates = { vel.readPositionRate(a + 0.3f), vel.readPositionRate(a + 0.6f) };
		vel.moveCoronaPoint(cp, 70 * (float) Math.cos(a3), 70 * (float) Math.sin(a3));
		assertEquals((70 - 40) / 40f, vel.readPositionRate(a3 + 0.001f), 0.01f);
		vel.moveCoronaPoint(cp, 70 * (float) Math.cos(a2), 70 * (float) Math.sin(a2));
		assertArrayEquals(rates, new float[] { vel.readPositionRate(a + 0.3f), vel.readPositionRate(a + 0.6f) }, E);
	}

	@Test
	public void songsTakeTheirOwnIdsAndCopiedRhythmsTheirPlaceColourAndSize() {
		Song first = SongManager.getInstance().addSong(), second = SongManager.getInstance().addSong();
		assertNotEquals(first.getSongId(), second.getSongId());
		first.finalize();
		second.finalize();

		Rhythm o = rhythm(100, 1.2f);
		o.getCircle().centerX = 30;
		o.getCircle().centerY = -20;
		Song song = SongManager.getInstance().getCurrentSong();
		song.addRhythm(o);
		Circle copy = song.getRhythmMap().values().iterator().next().getCircle();
		assertEquals(30, copy.centerX, 0f);
		assertEquals(-20, copy.centerY, 0f);
		assertEquals(o.getColor(), copy.color);
		assertEquals(48, copy.originalDiam, 0f);
	}

	@Test
	public void toneEditMapsTheTouchAngleToTheTableIndexAndClampsTheLength() throws Exception {
		Rhythm r = rhythm(16, 0.5f);
		Tone tone = r.getTone();
		float[] table = table(tone);
		// Along the tone's direction, 0.5 writes entry 0, and 9.5 gives (9.5 − 7.5) / 3.75 ≈
		// 0.533.
		tone.editSynth(0.5f, 9.5f); // along the tone's direction: index 0
		assertEquals(2 / 3.75f, table[0], E);
		// Length 20 would give 3.33, so it is clamped to 1.
		tone.editSynth(0.5f - 0.01f, 20f); // just before it: the last index, length clamped
		assertEquals(1f, table[127], 0f);
		// Length 0 would give −2, so it is clamped to −1.
		tone.editSynth(0.5f + PI + 0.01f, 0f); // past half a turn wraps to -PI: index 64
		assertEquals(-1f, table[64], 0f);
		// π − 0.01 past the direction is entry 63, and length 7.5 lies on the zero line.
		tone.editSynth(0.5f + PI - 0.01f, 7.5f);
		assertEquals(0f, table[63], 0f);
	}

	@Test
	public void angleHelpers() {
		// 3π/2 comes back as −π/2, −3π/2 as π/2, and π stays π.
		assertEquals(-PI / 2, Util.normaizeAngle(3 * PI / 2), E);
		assertEquals(PI / 2, Util.normaizeAngle(-3 * PI / 2), E);
		assertEquals(PI, Util.normaizeAngle(PI), 0f);
		// The short way round between 3 and −3 is 2π − 6 ≈ 0.283.
		assertEquals(2 * PI - 6, Util.getAngleDistance(3, -3), E);
		assertEquals(1f, Util.getAngleDistance(0.5f, -0.5f), E);
		assertEquals(PI / 2, Util.angleBetweenXAxis(0, 1), E); // screen y grows downward
		assertEquals(PI, Util.angleBetweenXAxis(-1, 0), E);
		assertArrayEquals(new float[] { 0, 1 }, Util.rotatePoint(1, 0, PI / 2), E);
		// From (10, 10) to (10, 20) gives angle π/2 and radius 10.
		assertArrayEquals(new float[] { PI / 2, 10 }, Util.getAngleAndRadius(10, 10, 10, 20), E);
	}
}
