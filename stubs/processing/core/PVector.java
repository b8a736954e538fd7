/*
 * Stand-in for Processing's PVector (the Processing framework is not rebuilt here): only the
 * members this project's code calls.
 */
package processing.core;

public class PVector {
	public float x, y, z;

	public PVector(float x, float y) {
		this(x, y, 0);
	}

	public PVector(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/** The vector's angle from the x axis, atan2(y, x). */
	public float heading2D() {
		return (float) Math.atan2(y, x);
	}

	/** The angle between two vectors, 0 to PI. */
	public static float angleBetween(PVector a, PVector b) {
		double dot = a.x * b.x + a.y * b.y + a.z * b.z;
		double lengths = Math.sqrt(a.x * a.x + a.y * a.y + a.z * a.z)
				* Math.sqrt(b.x * b.x + b.y * b.y + b.z * b.z);
		if (lengths == 0) {
			return 0;
		}
		return (float) Math.acos(Math.max(-1.0, Math.min(1.0, dot / lengths)));
	}
}
