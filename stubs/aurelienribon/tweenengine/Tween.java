/*
 * Replacement for the tween engine's Tween, which no registry serves in this form: own code
 * written from this project's callers. A tween reads its start values from the target when it
 * begins, writes the eased values for the real time elapsed on each update, and ends on exactly
 * its target values, then fires its complete callbacks.
 */
package aurelienribon.tweenengine;

import java.util.ArrayList;
import java.util.List;

public class Tween {
	private final Tweenable target;
	private final int tweenType;
	private final int durationMillis;
	private final TweenEquation equation;
	private float[] targetValues = new float[0];
	private final float[] startValues = new float[16];
	private int count;
	private final List<TweenCallback> completeCallbacks = new ArrayList<TweenCallback>();
	private long beginMillis = -1;
	private boolean killed = false;

	private Tween(Tweenable target, int tweenType, int durationMillis, TweenEquation equation) {
		this.target = target;
		this.tweenType = tweenType;
		this.durationMillis = durationMillis;
		this.equation = equation;
	}

	public static Tween to(Tweenable target, int tweenType, int durationMillis,
			TweenEquation equation) {
		return new Tween(target, tweenType, durationMillis, equation);
	}

	public Tween target(float... values) {
		targetValues = values.clone();
		return this;
	}

	public Tween addCompleteCallback(TweenCallback callback) {
		completeCallbacks.add(callback);
		return this;
	}

	/** Timing begins at the first update after the tween is added to a manager. */
	public Tween start() {
		return this;
	}

	public void kill() {
		killed = true;
	}

	Tweenable getTarget() {
		return target;
	}

	/** Moves the tween to the time now; returns whether it still runs. */
	boolean update(long now) {
		if (killed) {
			return false;
		}
		if (beginMillis < 0) {
			beginMillis = now;
			count = Math.min(target.getTweenValues(tweenType, startValues), targetValues.length);
		}
		float t = durationMillis <= 0 ? 1 : (now - beginMillis) / (float) durationMillis;
		if (t >= 1) {
			target.onTweenUpdated(tweenType, targetValues.clone());
			killed = true;
			for (TweenCallback callback : completeCallbacks) {
				callback.tweenEventOccured(TweenCallback.Types.COMPLETE, this);
			}
			return false;
		}
		float eased = equation.compute(t);
		float[] values = new float[count];
		for (int i = 0; i < count; i++) {
			values[i] = startValues[i] + (targetValues[i] - startValues[i]) * eased;
		}
		target.onTweenUpdated(tweenType, values);
		return true;
	}
}
