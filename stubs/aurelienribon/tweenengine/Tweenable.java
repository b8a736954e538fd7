/*
 * Replacement for the tween engine's Tweenable, which no registry serves in this form: own code
 * written from this project's callers.
 */
package aurelienribon.tweenengine;

public interface Tweenable {
	/** Writes the current values of tweenType into returnValues and returns how many it wrote. */
	int getTweenValues(int tweenType, float[] returnValues);

	void onTweenUpdated(int tweenType, float[] newValues);
}
