/*
 * Wraps one static TweenManager shared by the whole app. Camera2d adds its tweens and groups here,
 * Drawer calls update once per frame to advance them, and kill removes every tween for a target.
 */
package altevel.core;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenGroup;
import aurelienribon.tweenengine.TweenManager;
import aurelienribon.tweenengine.Tweenable;

public class TweenerHolder {
	private static TweenerHolder instance = null;
	private static TweenManager tweenMnager = new TweenManager();
	
	public static TweenManager getTweenManager() {
		return tweenMnager;
	}
	
	public static void update() {
		tweenMnager.update();
	}
	
	public static void add(Tween tw) {
		tweenMnager.add(tw);
	}
	
	public static void add(TweenGroup tg) {
		tweenMnager.add(tg);
	}

	public static void kill(Tweenable target) {
		tweenMnager.kill(target);
	}
}
