/*
 * Stand-in for Processing's Android 2D renderer (the renderer is not rebuilt here): it only holds
 * the canvas that the sketch reads.
 */
package processing.core;

import android.graphics.Canvas;

public class PGraphicsAndroid2D {
	public Canvas canvas = new Canvas();
}
