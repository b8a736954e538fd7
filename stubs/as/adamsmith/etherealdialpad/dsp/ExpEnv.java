/*
 * Replacement for the dsp package's ExpEnv, which no registry serves: own code written from this
 * project's callers. While active it passes on what is fed into it, scaled by its gain.
 */
package as.adamsmith.etherealdialpad.dsp;

public class ExpEnv extends UGen {
	private final float[] input = new float[128];
	private volatile boolean active = false;
	private volatile float gain = 0f;

	public boolean render(float[] buffer) {
		if (!active) {
			return false;
		}
		zeroBuffer(input);
		if (!renderKids(input)) {
			return false;
		}
		final float g = gain;
		for (int i = 0; i < 128; i++) {
			buffer[i] += input[i] * g;
		}
		return true;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setGain(float gain) {
		this.gain = gain;
	}

	public float getGain() {
		return gain;
	}
}
