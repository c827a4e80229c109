/* Stand-in for the Welronix engine's Transition: a screen-sized view the Director shows in place of the scenes
 * while it moves from the out-scene to the in-scene; done when its duration has passed. */
package com.welronix.ui;

import com.welronix.ui.view.Scene;

public class Transition extends View {
	protected float duration;
	protected float elapsed;
	protected Scene inScene;
	protected Scene outScene;

	public Transition(float duration) {
		this.duration = duration;
		setSize(Director.screenSize);
	}

	public void setInScene(Scene inScene) {
		this.inScene = inScene;
	}

	public void setOutScene(Scene outScene) {
		this.outScene = outScene;
	}

	/** Called once both scenes are set: adds them (and anything else) as subviews and starts the actions. */
	protected void setupTransition() {
		addSubview(outScene);
		addSubview(inScene);
	}

	@Override
	public void update(float dt) {
		elapsed += dt;
		super.update(dt);
	}

	public boolean isDone() {
		return elapsed >= duration;
	}

	/** Brings the transition's actions to their ends. */
	public void finishActions() {
		finishAllActions();
	}

	@Override
	protected boolean needsUpdates() {
		return true;
	}
}
