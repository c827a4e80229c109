/*
 * Implemented by scenes to supply grid cell, logo and animated-item hooks to
 * MoveToSceneTransition.
 */
package com.welronix.ginrummy.scene;

public interface ScenePosition {
	public int getSceneX();
	public int getSceneY();
	public boolean hasLogo();
	public void removeAnimatedItems(boolean removeLogo);
	public void addAnimatedItems();
}
