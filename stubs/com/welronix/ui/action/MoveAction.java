/* Stand-in for the Welronix engine's MoveAction: moves a View's position from where it is at the first update
 * through the given points, at even speed along the straight segments between them. */
package com.welronix.ui.action;

import com.welronix.ui.View;
import com.welronix.util.Point;

public class MoveAction extends DurationAction {
	private final View view;
	private final boolean relative;
	/** controlPoints[0] holds the x values, [1] the y values; index 0 is the start, the last the end. */
	protected float[][] controlPoints;
	private final float[] position = new float[2];

	/** From the position at the first update through points to the last one. */
	public MoveAction(View view, float duration, Point... points) {
		this(view, duration, false, points);
	}

	private MoveAction(View view, float duration, boolean relative, Point[] points) {
		super(duration);
		this.view = view;
		this.relative = relative;
		controlPoints = new float[2][points.length + 1];
		for (int i = 0; i < points.length; i++) {
			controlPoints[0][i + 1] = points[i].x;
			controlPoints[1][i + 1] = points[i].y;
		}
	}

	/** The points are offsets from the position at the first update. */
	public static MoveAction createRelativeMovement(View view, float duration, Point... offsets) {
		return new MoveAction(view, duration, true, offsets);
	}

	@Override
	protected void prepareForFirstUpdate() {
		float dx = view.getX() - controlPoints[0][0], dy = view.getY() - controlPoints[1][0];
		controlPoints[0][0] += dx;
		controlPoints[1][0] += dy;
		// A relative path keeps its shape around the new start.
		for (int i = 1; relative && i < controlPoints[0].length; i++) {
			controlPoints[0][i] += dx;
			controlPoints[1][i] += dy;
		}
	}

	@Override
	protected void setProgress(float t) {
		pointAlong(controlPoints, t, position);
		view.setPosition(position[0], position[1]);
	}
}
