/* Stand-in for the Welronix engine's Move3DAction: moves an Object3D in a straight line from its position at the
 * first update to a point, or by an offset. */
package com.welronix.ui.action;

import com.welronix.ui.Object3D;
import com.welronix.util.Point3D;

public class Move3DAction extends DurationAction {
	private final Object3D object;
	private final Point3D target;
	private final boolean relative;
	private final float[] from = new float[3], to = new float[3];

	public Move3DAction(Object3D object, float duration, Point3D to) {
		this(object, duration, to, false);
	}

	private Move3DAction(Object3D object, float duration, Point3D target, boolean relative) {
		super(duration);
		this.object = object;
		this.target = target;
		this.relative = relative;
	}

	public static Move3DAction createRelativeMove(Object3D object, float duration, Point3D offset) {
		return new Move3DAction(object, duration, offset, true);
	}

	@Override
	protected void prepareForFirstUpdate() {
		from[0] = object.getX();
		from[1] = object.getY();
		from[2] = object.getZ();
		to[0] = target.x + (relative ? from[0] : 0);
		to[1] = target.y + (relative ? from[1] : 0);
		to[2] = target.z + (relative ? from[2] : 0);
	}

	@Override
	protected void setProgress(float t) {
		object.setPosition(from[0] + (to[0] - from[0]) * t, from[1] + (to[1] - from[1]) * t, from[2] + (to[2] - from[2]) * t);
	}
}
