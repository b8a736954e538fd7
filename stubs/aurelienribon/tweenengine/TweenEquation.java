/*
 * Replacement for the tween engine's easing type, which no registry serves in this form: own code
 * written from this project's callers.
 */
package aurelienribon.tweenengine;

public interface TweenEquation {
	/** Eased progress for t in 0..1, from 0 at t = 0 to 1 at t = 1. */
	float compute(float t);
}
