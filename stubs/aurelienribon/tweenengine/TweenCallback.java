/*
 * Replacement for the tween engine's TweenCallback, which no registry serves in this form: own
 * code written from this project's callers.
 */
package aurelienribon.tweenengine;

public interface TweenCallback {
	enum Types {
		COMPLETE
	}

	void tweenEventOccured(Types eventType, Tween tween);
}
