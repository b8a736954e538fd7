/*
 * A feedback comb filter. After the children render into the buffer, each sample becomes y[n] =
 * x[n] - 0.5*y[n-length], using a circular line of past outputs. With length 1, an input of 1, 0,
 * 0 gives 1, -0.5, 0.25. The length must be at least 1, because the first access indexes line[0].
 */
package as.adamsmith.etherealdialpad.dsp;

public class Delay extends UGen {
	final float[] line;
	int pointer;
	
	public Delay(int length) {
		line = new float[length];
	}
	
	public boolean render (float[] buffer) {
		renderKids(buffer);
		final float[] localLine = line;
		final int lineLength = line.length;
		for (int i=0; i < 128; i++) {
			buffer[i] = buffer[i] - (0.5f * localLine[pointer]);
			localLine[pointer] = buffer[i];
			pointer = (pointer + 1) % lineLength;
		}
		return true;
	}
}
