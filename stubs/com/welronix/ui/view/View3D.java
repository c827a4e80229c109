/* Stand-in for the Welronix engine's View3D: a view showing Object3Ds. No OpenGL and no camera: each object draws
 * itself projected flat onto the view (Object3D.draw), so the camera settings are accepted and not used. */
package com.welronix.ui.view;

import android.graphics.Canvas;

import com.welronix.ui.OpenGLState;
import com.welronix.ui.Object3D;
import com.welronix.ui.View;

import java.util.ArrayList;

public class View3D extends View {
	private final ArrayList<Object3D> objects = new ArrayList<Object3D>();
	private final OpenGLState childState = new OpenGLState();

	public void addObject3D(Object3D o) {
		o.setParentNode(this);
		objects.add(o);
	}

	public void removeObject3D(Object3D o) {
		if (objects.remove(o))
			o.setParentNode(null);
	}

	public OpenGLState getChildState() {
		return childState;
	}

	public void setUp(float x, float y, float z) {
	}

	public void setCameraLocation(float x, float y, float z) {
	}

	public void setCameraTarget(float x, float y, float z, boolean keepUp) {
	}

	public void setFieldOfViewAngle(float radians) {
	}

	public void setFarClippingPlane(float distance) {
	}

	@Override
	protected void draw(Canvas canvas) {
		for (Object3D o : new ArrayList<Object3D>(objects))
			o.draw(canvas);
	}
}
