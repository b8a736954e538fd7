/*
 * Holds the application's current mode in a static field that the Drawer reads each frame. The
 * mode is LP_START until the activity's setup switches it to SONG_DIMENTION.
 */
package altevel.core;

public class ModeManager {
	public static enum APP_MODE {
		LP_START, LP_MENU, SONG_DIMENTION, RHYTHM_DIMENTION, TONE_DIMENTION
	}

	private static ModeManager instance;

	public static APP_MODE appMode = APP_MODE.LP_START;

	public static void init() {
		instance = new ModeManager();
	}

	public static ModeManager getInstance() {
		return instance;
	}

	public void finalize() {
	}

	public static APP_MODE getAppMode() {
		return appMode;
	}

	public static void setAppMode(APP_MODE _appMode) {
		appMode = _appMode;
	}
}
