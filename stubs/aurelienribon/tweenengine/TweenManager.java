/*
 * Replacement for the tween engine's TweenManager, which no registry serves in this form: own
 * code written from this project's callers. update() moves every tween it holds to the current
 * time and drops the ones that ended.
 */
package aurelienribon.tweenengine;

import java.util.ArrayList;
import java.util.List;

public class TweenManager {
	private final List<TweenGroup> groups = new ArrayList<TweenGroup>();

	public void add(Tween tween) {
		groups.add(new TweenGroup().pack(tween));
	}

	public void add(TweenGroup group) {
		groups.add(group);
	}

	/** Stops every tween of target. */
	public void kill(Tweenable target) {
		for (TweenGroup group : groups) {
			group.kill(target);
		}
	}

	public void update() {
		long now = System.currentTimeMillis();
		for (TweenGroup group : new ArrayList<TweenGroup>(groups)) {
			if (!group.update(now)) {
				groups.remove(group);
			}
		}
	}
}
