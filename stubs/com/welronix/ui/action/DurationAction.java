/* Stand-in for the Welronix engine's DurationAction: an action that runs for a fixed number of seconds of frame
 * time and shows its progress (0..1) through setProgress. A duration of 0 completes on the first update. */
package com.welronix.ui.action;

public abstract class DurationAction extends Action {
	protected float duration;
	protected float elapsed;
	private boolean prepared;

	public DurationAction(float duration) {
		this.duration = duration;
	}

	@Override
	public void update(float dt) {
		if (isDone())
			return;
		prepare();
		elapsed = Math.min(elapsed + dt, duration);
		setProgress(duration > 0 ? elapsed / duration : 1);
		if (elapsed >= duration)
			setDone();
	}

	private void prepare() {
		if (!prepared) {
			prepared = true;
			prepareForFirstUpdate();
		}
	}

	/** Called at the first update (again after a rewind): read the target's starting state here. */
	protected void prepareForFirstUpdate() {
	}

	/** Shows the state at fraction t (0..1) of the run. */
	protected void setProgress(float t) {
	}

	@Override
	public void finish() {
		if (isDone())
			return;
		prepare();
		elapsed = duration;
		setProgress(1);
		setDone();
	}

	@Override
	public void rewind() {
		super.rewind();
		elapsed = 0;
		prepared = false;
	}

	@Override
	public float getDuration() {
		return duration;
	}

	@Override
	public float getElapsed() {
		return elapsed;
	}

	/**
	 * The point at fraction t of the way, by length, along the straight segments through points[dim][i]
	 * (i = 0 is the start), into out[dim].
	 */
	static void pointAlong(float[][] points, float t, float[] out) {
		int n = points[0].length;
		float[] length = new float[n];
		float total = 0;
		for (int i = 1; i < n; i++) {
			float sq = 0;
			for (float[] dim : points)
				sq += (dim[i] - dim[i - 1]) * (dim[i] - dim[i - 1]);
			length[i] = (float) Math.sqrt(sq);
			total += length[i];
		}
		int i = n - 1;
		float f = 1;
		if (t < 1 && total > 0) {
			float want = t * total;
			for (i = 1; i < n - 1 && want > length[i]; i++)
				want -= length[i];
			f = length[i] > 0 ? Math.min(1, want / length[i]) : 1;
		}
		for (int d = 0; d < points.length; d++)
			out[d] = i == 0 ? points[d][0] : points[d][i - 1] + (points[d][i] - points[d][i - 1]) * f;
	}
}
