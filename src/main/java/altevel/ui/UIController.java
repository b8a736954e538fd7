/*
 * Routes the back key and touch events by the current app mode. keyPressed moves one level back,
 * and from the song view stops all songs and closes the app. surfaceT lets the Navigator see each
 * event first, then gives it to the active mode's touch() and then to its gesture detector,
 * returning the detector's result.
 */
package altevel.ui;

import android.view.MotionEvent;

import processing.core.PApplet;

import altevel.core.ModeManager;
import altevel.system.SongManager;

public class UIController {
	
	public static void keyPressed(PApplet app, char key, int keyCode) {
		ModeManager.APP_MODE mode= ModeManager.getAppMode();
		
		// Back steps tone to rhythm to song, and from the song view stops all songs and closes the app.
		if(key == PApplet.CODED && keyCode == PApplet.KEYCODE_BACK){	//if back button pushed
			switch(mode){
			case RHYTHM_DIMENTION:
				ModeManager.setAppMode(ModeManager.APP_MODE.SONG_DIMENTION);
				break;
			case TONE_DIMENTION:
				ModeManager.setAppMode(ModeManager.APP_MODE.RHYTHM_DIMENTION);
				break;
			case SONG_DIMENTION:
				SongManager.getInstance().killAll();
				app.finish();	
				break;
			default:
				break;
			}
		}
		
	}
	
	
	
	public static boolean surfaceT(MotionEvent e){
		
		// When the Navigator returns false, the event goes no further and is reported as not
		// handled.
		if(!Navigator.getInstance().surfaceT(e))
			return false;
		
		ModeManager.APP_MODE mode= ModeManager.getAppMode();
		
		switch(mode){
		case RHYTHM_DIMENTION:
			// touch() runs before the detector so fp is refreshed before the listener callbacks
			// read it.
			RhythmDimentionUI.getInstance().touch(e);
			return RhythmDimentionUI.getInstance().getGd().onTouchEvent(e);
		case TONE_DIMENTION:
			ToneDimentionUI.getInstance().touch(e);
			return ToneDimentionUI.getInstance().getGd().onTouchEvent(e);
		case SONG_DIMENTION:
			SongDimentionUI.getInstance().touch(e);
			return SongDimentionUI.getInstance().getGd().onTouchEvent(e);
		default:
			break;
		}

		// Other modes report the event as handled.
		return true;
	}
	
	
	
}
