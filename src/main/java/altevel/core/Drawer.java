/*
 * Renders one frame. It clears the background and advances all tweens first, so the camera
 * transform pushed next uses this frame's animated values. The current mode then decides what is
 * drawn inside the camera transform. Each drawing mode pops the camera before drawing the
 * Navigator, so the Navigator is drawn in plain screen coordinates. The FPS readout is drawn last.
 */
package altevel.core;

import processing.core.PApplet;

import altevel.system.SongManager;
import altevel.ui.Navigator;
import altevel.ui.RhythmDimentionUI;
import altevel.ui.SongDimentionUI;
import altevel.ui.ToneDimentionUI;

public class Drawer {
	int[] m_viewport = new int[4];
	float[] m_proj = new float[16];
	float[] m_model = new float[16];
	
	static void draw(PApplet app) {

		app.background(SongDimentionActivity.getBgColor());
		app.smooth();

		// This must come before setCamera, or the camera would lag one frame behind its tweens.
		TweenerHolder.update();

		Camera2d.getInstance().setCamera();

		ModeManager.APP_MODE mode = ModeManager.getAppMode();
		switch (mode) {
		case SONG_DIMENTION:
			Util.drawGrid(app);
			SongManager.getInstance().drawSong(app);
			SongDimentionUI.getInstance().drawUIGuide();

			SongDimentionUI.getInstance().draw();

			Camera2d.getInstance().removeCamera();

			// 相対座標で描画するものは camera2d.removeCamera() の後に入れる
			Navigator.getInstance().drawInSongDimention();

			break;

		case RHYTHM_DIMENTION:
			Util.drawGrid(app);
			RhythmDimentionUI.getTargetRhythm().drawRhythmDim(app);
			RhythmDimentionUI.getInstance().drawUIGuide();

			Camera2d.getInstance().removeCamera();
			Navigator.getInstance().drawInRhythmDim();
			break;
		case TONE_DIMENTION:
			Util.drawGrid(app);
			ToneDimentionUI.getTargetTone().drawToneInToneDim(app);

			Camera2d.getInstance().removeCamera();
			Navigator.getInstance().drawInToneDim();
			break;
		default:
			break;
		}

		Util.drawFps(app, 10, 15);
	}

}
