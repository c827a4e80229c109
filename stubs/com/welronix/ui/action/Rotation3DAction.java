/* Stand-in for the Welronix engine's Rotation3DAction: turns an Object3D by an angle (radians) about an axis
 * (x, y, z) over the duration, on top of the orientation it has. */
package com.welronix.ui.action;

import com.welronix.ui.Object3D;

public class Rotation3DAction extends DurationAction {
	private final Object3D object;
	private final float angle, axisX, axisY, axisZ;
	private float turned;

	public Rotation3DAction(Object3D object, float duration, float angle, float axisX, float axisY, float axisZ) {
		super(duration);
		this.object = object;
		this.angle = angle;
		this.axisX = axisX;
		this.axisY = axisY;
		this.axisZ = axisZ;
	}

	@Override
	protected void prepareForFirstUpdate() {
		turned = 0;
	}

	@Override
	protected void setProgress(float t) {
		object.rotate(angle * t - turned, axisX, axisY, axisZ);
		turned = angle * t;
	}
}
