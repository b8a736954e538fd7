/*
 * Replacement for the tween engine's Sine easing, which no registry serves in this form: own code.
 */
package aurelienribon.tweenengine.equations;

import aurelienribon.tweenengine.TweenEquation;

public class Sine {
	public static final TweenEquation INOUT = t -> (float) (0.5 - 0.5 * Math.cos(Math.PI * t));
}
