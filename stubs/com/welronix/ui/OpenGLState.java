/* Stand-in for the Welronix engine's OpenGLState (depth test, face culling of a View3D's objects). The Canvas
 * stand-in has no depth buffer and Object3D always culls back faces, so the settings are accepted and not used. */
package com.welronix.ui;

public class OpenGLState {
	public enum CullingMode {
		NONE, FRONT, BACK
	}

	public void setDepthTestEnabled(boolean enabled) {
	}

	public void setCullingMode(CullingMode mode) {
	}
}
