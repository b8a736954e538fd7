/*
 * Replacement for the tween engine's TweenGroup, which no registry serves in this form: own code
 * written from this project's callers. Its tweens run together, or one after the other once
 * sequence() is called, each beginning when the one before ends.
 */
package aurelienribon.tweenengine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TweenGroup {
	private final List<Tween> tweens = new ArrayList<Tween>();
	private boolean sequence = false;

	public TweenGroup pack(Tween... packed) {
		tweens.addAll(Arrays.asList(packed));
		return this;
	}

	public TweenGroup sequence() {
		sequence = true;
		return this;
	}

	public TweenGroup start() {
		return this;
	}

	/** Returns whether any tween of the group still runs. */
	boolean update(long now) {
		if (sequence) {
			while (!tweens.isEmpty() && !tweens.get(0).update(now)) {
				tweens.remove(0);
			}
		} else {
			tweens.removeIf(tween -> !tween.update(now));
		}
		return !tweens.isEmpty();
	}

	void kill(Tweenable target) {
		for (Tween tween : tweens) {
			if (tween.getTarget() == target) {
				tween.kill();
			}
		}
	}
}
