/*
 * The last unit generator in the chain. It renders its children into a 128-sample float block,
 * scales the block to 16-bit PCM and writes it to a streaming mono AudioTrack at 22050 samples per
 * second. open must be called before tick can play anything, and close stops and releases the
 * track.
 */
package as.adamsmith.etherealdialpad.dsp;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class Dac extends UGen {
	// keep reusing the buffers for performance
	private final short[] target = new short[128];
	private final short[] silentTarget = new short[128];
	private final float[] localBuffer = new float[128];
	private final AudioTrack track;
	private boolean isClean;
	
	public Dac() {
		// The track buffer is at least 512 bytes, or the platform minimum if that is larger.
		int minSize = AudioTrack.getMinBufferSize(22050, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
		track = new AudioTrack(
				AudioManager.STREAM_MUSIC,
				22050,
				AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT,
				Math.max(512, minSize),
				AudioTrack.MODE_STREAM);
	}
	
	public boolean render(float[] _buffer) {
		// isClean marks a block that holds no rendered signal. The buffer is zeroed only when the
		// previous block had content, and isClean is then set to the negation of renderKids'
		// result.
		if (!isClean) {
			zeroBuffer(localBuffer);
			isClean = true;
		}
		isClean = !renderKids(localBuffer);
		return !isClean;
	}
	
	public void open() {
		track.play();
	}
	
	public void tick() {
		render(localBuffer);
		if (!isClean) {
			for(int i=0; i < 128; i++) {
				// bad things may happen if the input falls outside -1 .. 1
				target[i] = (short) (32767.0f*localBuffer[i]);
			}
			track.write(target, 0, target.length);
		} else {
			// When no signal was rendered, a prefilled zero block is written so that the stream
			// keeps being fed.
			track.write(silentTarget, 0, silentTarget.length);
		}
		
		
	}
	
	public void close() {
		track.stop();
		track.release();
	}
}
