/*
 * Replacement for the dsp package's WtOsc, which no registry serves: own code written from this
 * project's callers. It plays a wavetable of 128 entries at 22050 Hz, the Dac's rate, at the
 * frequency set.
 */
package as.adamsmith.etherealdialpad.dsp;

import java.util.Random;

public class WtOsc extends UGen {
	private static final int TABLE_SIZE = 128;
	private static final float SAMPLE_RATE = 22050f;
	private final float[] table = new float[TABLE_SIZE];
	private volatile float freq = 0f;
	private float phase = 0f; // position in the table

	public boolean render(float[] buffer) {
		final float step = freq * TABLE_SIZE / SAMPLE_RATE;
		for (int i = 0; i < 128; i++) {
			buffer[i] += table[(int) phase];
			phase = (phase + step) % TABLE_SIZE;
		}
		return true;
	}

	public void fillWithSin() {
		for (int i = 0; i < TABLE_SIZE; i++) {
			table[i] = (float) Math.sin(2 * Math.PI * i / TABLE_SIZE);
		}
	}

	/** A sine driven into saturation: the larger hardness, the nearer to a square. */
	public void fillWithHardSin(float hardness) {
		for (int i = 0; i < TABLE_SIZE; i++) {
			double s = Math.sin(2 * Math.PI * i / TABLE_SIZE);
			table[i] = (float) (Math.tanh(hardness * s) / Math.tanh(hardness));
		}
	}

	public void fillWithSaw() {
		for (int i = 0; i < TABLE_SIZE; i++) {
			table[i] = 2f * i / TABLE_SIZE - 1f;
		}
	}

	public void fillWithNoise() {
		Random random = new Random();
		for (int i = 0; i < TABLE_SIZE; i++) {
			table[i] = random.nextFloat() * 2f - 1f;
		}
	}

	public float[] getTable() {
		return table;
	}

	public void editTabel(int index, float value) {
		table[index] = value;
	}

	public void setFreq(float freq) {
		this.freq = freq;
	}

	public float getFreq() {
		return freq;
	}
}
