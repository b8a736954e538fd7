/*
 * Stand-in for Processing's PConstants (the Processing framework is not rebuilt here): only the
 * constants this project's code uses.
 */
package processing.core;

public interface PConstants {
	float PI = (float) Math.PI;
	float TWO_PI = PI * 2.0f;
	/** key holds this for a key that has no character, such as Back and Menu. */
	char CODED = 0xffff;
	int SQUARE = 1;
	int KEYCODE_BACK = 4;
	int KEYCODE_MENU = 82;
}
