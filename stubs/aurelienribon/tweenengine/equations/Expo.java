/*
 * Replacement for the tween engine's Expo easing, which no registry serves in this form: own code.
 */
package aurelienribon.tweenengine.equations;

import aurelienribon.tweenengine.TweenEquation;

public class Expo {
	public static final TweenEquation OUT = t -> t >= 1 ? 1 : (float) (1 - Math.pow(2, -10 * t));
}
