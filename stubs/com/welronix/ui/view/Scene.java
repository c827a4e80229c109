/* Stand-in for the Welronix engine's Scene: a screen-sized view that the Director shows, one at a time,
 * from its scene stack. */
package com.welronix.ui.view;

import com.welronix.ui.Director;
import com.welronix.ui.View;

public class Scene extends View {
	public Scene() {
		setSize(Director.screenSize);
	}

	/** Back on this scene: leaves it (the last scene closes the app). Returns whether Back was handled. */
	public boolean popScene() {
		Director.popScene();
		return true;
	}

	/** animated: a transition moves the scene in (it draws its own background meanwhile). */
	public void sceneWillAppear(boolean animated) {
	}

	public void sceneDidAppear(boolean animated) {
	}

	public void sceneWillDisappear(boolean animated) {
	}

	public void sceneDidDisappear(boolean animated) {
	}
}
