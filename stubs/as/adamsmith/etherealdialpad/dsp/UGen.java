/*
 * Replacement for the dsp package's UGen, which no registry serves: own code written from this
 * project's callers. A unit generator renders blocks of 128 samples; each unit adds into its
 * buffer what the units chucked into it render.
 */
package as.adamsmith.etherealdialpad.dsp;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class UGen {
	private final List<UGen> kids = new CopyOnWriteArrayList<UGen>();

	/** Feeds this unit into that one. */
	public void chuck(UGen that) {
		that.kids.add(this);
	}

	/** Adds every fed unit's block into buffer; returns whether any of them wrote sound. */
	protected boolean renderKids(float[] buffer) {
		boolean wrote = false;
		for (UGen kid : kids) {
			wrote |= kid.render(buffer);
		}
		return wrote;
	}

	protected void zeroBuffer(float[] buffer) {
		Arrays.fill(buffer, 0f);
	}

	/** Adds this unit's next block into buffer; returns whether it wrote sound. */
	public abstract boolean render(float[] buffer);
}
