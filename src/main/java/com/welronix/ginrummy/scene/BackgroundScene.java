/*
 * Draws a scene's backdrop from three stacked views: a tiled texture at the back, an optional
 * centred logo above it, and a full-screen stretched lighting image on top. All three are inserted
 * at index 0, so they sit beneath whatever subclasses add. The tile is phased from a grid position
 * given in screen units, which is kept in offX and offY for the ScenePosition getters. The
 * lifecycle callbacks hide all three views between the will- and did- callbacks of a push, and
 * popScene always leaves with a move transition.
 */
package com.welronix.ginrummy.scene;

import com.welronix.ui.Director;
import com.welronix.ui.Image;
import com.welronix.ui.view.ImageView;
import com.welronix.ui.view.Scene;
import com.welronix.util.AnchorAlignment;

public class BackgroundScene extends Scene implements ScenePosition {
	private ImageView backgroundImage;
	private ImageView backgroundLogo;
	private ImageView lighting;
	private boolean showLogo;

	/**
	 * Grid position in whole screens, as passed to setupBackground.
	 */
	private int offX, offY;

	public BackgroundScene(int startBgX, int startBgY) {
		addBackground(startBgX, startBgY);
	}

	public BackgroundScene(String style, boolean showLogo, int startBgX, int startBgY) {
		this.showLogo = showLogo;
		addBackground(startBgX, startBgY);
	}

	public boolean hasLogo() {
		return showLogo;
	}

	@Override
	public boolean popScene() {
		Director.popScene(new MoveToSceneTransition());
		return true;
	}

	/**
	 * Each insert at index 0 goes beneath the previous one, so the back-to-front order ends as
	 * tile, logo, lighting; showLogo must be set before this runs.
	 */
	private void addBackground(int startBgX, int startBgY) {
		lighting = new ImageView();
		lighting.setImage(Image.getImage("background_lighting.ctx"));
		lighting.setRect(0, 0, Director.screenSize.width, Director.screenSize.height);
		lighting.setDrawMode(ImageView.DrawMode.STRETCH);
		insertSubview(lighting, 0);

		if (showLogo) {
			backgroundLogo = new ImageView("background_overlay.ctx");
			backgroundLogo.setPosition(AnchorAlignment.align(AnchorAlignment.MIDDLE_CENTER, backgroundLogo.getSize(), Director.screenSize));
			insertSubview(backgroundLogo, 0);
		}
		backgroundImage = new ImageView("background_tile.ctx");
		insertSubview(backgroundImage, 0);
		backgroundImage.setDrawMode(ImageView.DrawMode.TILE);

		setupBackground(startBgX, startBgY);
	}
	
	protected void setupBackground(int startX, int startY) {
		offX = startX;
		offY = startY;
		int screenOffX = (int) (-Director.screenSize.width * startX);
		int screenOffY = (int) (-Director.screenSize.height * startY);

		Image img = Image.getImage("background_tile.ctx");
		int x = img.getWidth();
		int y = img.getHeight();

		// Java's % keeps the dividend's sign, so this yields an offset in (-tile, 0]. For example,
		// screen width 800, startX -1 and tile width 128 give 800 % 128 = 32, then (32 - 128) %
		// 128 = -96; startX 0 gives 0.
		x = (screenOffX % x - x) % x;
		y = (screenOffY % y - y) % y;

		// Widening by the negative offset keeps the tiled rect reaching the right and bottom
		// screen edges.
		int w = (int) (Director.screenSize.width - x);
		int h = (int) (Director.screenSize.height - y);

		backgroundImage.setRect(x, y, w, h);
	}

	public int getSceneX() {
		return offX;
	}

	public int getSceneY() {
		return offY;
	}

	/**
	 * The logo is hidden only when removeLogo is also true. addAnimatedItems restores all three
	 * views unconditionally.
	 */
	public void removeAnimatedItems(boolean removeLogo) {
		lighting.setVisible(false);
		backgroundImage.setVisible(false);
		if (showLogo && removeLogo) {
			backgroundLogo.setVisible(false);
		}
	}

	public void addAnimatedItems() {
		lighting.setVisible(true);
		backgroundImage.setVisible(true);
		if(showLogo) {
			backgroundLogo.setVisible(true);
		}
	}

	/**
	 * On a push the backdrop is hidden from sceneWillAppear until sceneDidAppear, and likewise
	 * between sceneWillDisappear and sceneDidDisappear.
	 */
	public void sceneWillAppear(boolean wasPushed) {
		super.sceneWillAppear(wasPushed);
		if (wasPushed) {
			lighting.setVisible(false);
			backgroundImage.setVisible(false);
			if (showLogo) {
				backgroundLogo.setVisible(false);
			}
		}
	}

	@Override
	public void sceneDidDisappear(boolean wasPushed) {
		super.sceneDidDisappear(wasPushed);
		if (wasPushed) {
			lighting.setVisible(true);
			backgroundImage.setVisible(true);
			if (showLogo) {
				backgroundLogo.setVisible(true);
			}
		}
	}

	public void sceneDidAppear(boolean wasPushed) {
		super.sceneDidAppear(wasPushed);
		if (wasPushed) {
			lighting.setVisible(true);
			backgroundImage.setVisible(true);
			if (showLogo) {
				backgroundLogo.setVisible(true);
			}
		}
	}

	public void sceneWillDisappear(boolean wasPushed) {
		super.sceneWillDisappear(wasPushed);
		if (wasPushed) {
			lighting.setVisible(false);
			backgroundImage.setVisible(false);
			if (showLogo) {
				backgroundLogo.setVisible(false);
			}
		}
	}

}
