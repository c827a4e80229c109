/*
 * A half-second transition that slides the outgoing and incoming scenes across a tiled background,
 * as if moving between cells of a larger grid, with a lighting overlay and an optional centred
 * logo. Both scenes must implement ScenePosition, which gives their grid cell and lets animated
 * items be removed during the move and restored afterwards. Input on both scenes is disabled when
 * they are set, and is re-enabled in update once the transition is done, when positions are also
 * reset to the origin. Each setup flips a shared flag so successive transitions alternate between
 * two sounds.
 */
package com.welronix.ginrummy.scene;

import com.welronix.ginrummy.Util;
import com.welronix.ui.Director;
import com.welronix.ui.Image;
import com.welronix.ui.Transition;
import com.welronix.ui.action.Action;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.action.MoveAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.action.WaitAction;
import com.welronix.ui.view.ImageView;
import com.welronix.ui.view.Scene;
import com.welronix.util.AnchorAlignment;
import com.welronix.util.Point;

public class MoveToSceneTransition extends Transition {
	/**
	 * Shared by all instances; flipped on each setupTransition so the two sounds alternate.
	 */
	private static boolean playVariantSound = false;

	/**
	 * Narrowed in setupTransition to require a logo on both scenes.
	 */
	private boolean animateLogo;
	/**
	 * Set by setAnimateDirection; the given offsets are then kept and the background is not moved.
	 */
	private boolean keepBackground;
	/**
	 * Pixel offset that both scenes move by.
	 */
	private int dx;
	private int dy;
	
	private ImageView backgroundImage;
	private ImageView backgroundLogo;
	private ImageView lighting;

	public MoveToSceneTransition() {
		this(true);
	}
	public MoveToSceneTransition(boolean animateSpade) {
		super(0.5f);
		this.animateLogo = animateSpade;
	}

	/**
	 * Takes screen units; dx 1 on an 800-wide screen gives 800.
	 */
	public void setAnimateDirection(int dx, int dy) {
		this.dx = (int) (dx * Director.screenSize.width);
		this.dy = (int) (dy * Director.screenSize.height);
		keepBackground = true;
	}
		
	@Override
	public void setInScene(Scene inScene) {
		super.setInScene(inScene);
		inScene.setInteractionEnabled(false);
	}
	
	@Override
	public void setOutScene(Scene outScene) {
		super.setOutScene(outScene);
		outScene.setInteractionEnabled(false);
	}
	
	@Override
	protected void setupTransition() {
		// Throws ClassCastException if either scene does not implement ScenePosition.
		ScenePosition os = (ScenePosition)outScene;
		ScenePosition is = (ScenePosition)inScene;

		// The logo animates only when asked to and both scenes have one.
		animateLogo = animateLogo && os.hasLogo() && is.hasLogo();

		int startSceneX = os.getSceneX();
		int startSceneY = os.getSceneY();
		
		int endSceneX = is.getSceneX();
		int endSceneY = is.getSceneY();

		
		// Animated items are removed for the move and restored in update.
		os.removeAnimatedItems(this.animateLogo);
		is.removeAnimatedItems(this.animateLogo);
		
		backgroundImage = new ImageView();
		
		Image backgroundTile = Image.getImage("background_tile.ctx");
		
		backgroundImage.setImage(backgroundTile);
		
		//creation of tiled background 
		int screenWidth = (int) Director.screenSize.width;
		int screenHeight = (int) Director.screenSize.height;
		
		if (!keepBackground) {
			// Offset from grid cells: moving from x 2 to x 1 on an 800-wide screen gives dx 800.
			this.dx = (startSceneX - endSceneX) * screenWidth;
			this.dy = (startSceneY - endSceneY) * screenHeight;
		}
	
		int imageHeight = backgroundTile.getHeight();
		int imageWidth = backgroundTile.getWidth();
		//find the starting positions of the backgrounds (in screen space)
		int startSceneXPosition = startSceneX * screenWidth;
		int startSceneYPosition = startSceneY * screenHeight;
		int endSceneXPosition = endSceneX * screenWidth;
		int endSceneYPosition = endSceneY * screenHeight;

		//and wrap them to make sure they're in the correct boundaries.
		int startingXPosition = (((-startSceneXPosition) % imageWidth - imageWidth) % imageWidth);
		int startingYPosition = (((-startSceneYPosition) % imageHeight - imageHeight) % imageHeight);
		int endingXPosition = (((-endSceneXPosition) % imageWidth - imageWidth) % imageWidth);
		int endingYPosition = (((-endSceneYPosition) % imageHeight - imageHeight) % imageHeight);
		
		// Takes the offset of the scene with the lower index, where the painted strip begins.
		int xPos = startSceneX < endSceneX ? startingXPosition : endingXPosition;
		int yPos = startSceneY < endSceneY ? startingYPosition : endingYPosition;
		// Number of screens spanned; moving between x 0 and x 1 gives 2.
		int xSize = Math.abs(startSceneX - endSceneX) + 1;
		int ySize = Math.abs(startSceneY - endSceneY) + 1;
		
		// xPos is zero or negative, so this adds the overhang: 2 × 800 − (−32) gives 1632.
		int imageWidthToPaint = screenWidth * xSize - xPos;
		int imageHeightToPaint = screenHeight * ySize - yPos;
		// Starts shifted back by the offset so the relative move of +dx ends at the end scene's
		// wrapped position.
		if(startSceneX > endSceneX) xPos -= dx;
		if(startSceneY > endSceneY) yPos -= dy; 
		backgroundImage.setRect(xPos, yPos, imageWidthToPaint, imageHeightToPaint);
		backgroundImage.setDrawMode(ImageView.DrawMode.TILE);
		
		// Logo animation
		if (this.animateLogo) {
			backgroundLogo = new ImageView("background_overlay.ctx");
			
			// Centres the logo on the screen.
			backgroundLogo.setPosition(AnchorAlignment.align(AnchorAlignment.MIDDLE_CENTER, backgroundLogo.getSize(), Director.screenSize));
		}
		
		lighting = new ImageView("background_lighting.ctx");
		lighting.setRect(0, 0, screenWidth, screenHeight);
		lighting.setDrawMode(ImageView.DrawMode.STRETCH);
		
		// 60% of the duration goes to the main move and 40% to the settle; with 0.5 s that is 0.3
		// s and 0.2 s.
		float timeUntilResolution = 0.6f;
		float bounceAmount = 0.125f;
		Point insceneFinalPosition = new Point(dx, dy);
		if (!keepBackground)
			addAction(MoveAction.createRelativeMovement(backgroundImage, duration * timeUntilResolution, insceneFinalPosition));
		
		float timeAfterResolution = 1.0f - timeUntilResolution;

		// Start the in scene one move away from the screen
		inScene.setPosition(-dx, -dy);

		// The two parts of the transition
		Action outAnimation = new SequenceAction(
				MoveAction.createRelativeMovement(outScene, duration * timeUntilResolution, insceneFinalPosition),
				new CallFunctionAction(new Runnable() {
					@Override
					public void run() {
						outScene.setVisible(false);
					}
				}),
				new WaitAction(duration * timeAfterResolution),
				new CallFunctionAction(new Runnable() {
					@Override
					public void run() {
						outScene.setVisible(true);
					}
				})
			);

		Action inAnimation = new SequenceAction(
				MoveAction.createRelativeMovement(inScene, duration * timeUntilResolution, insceneFinalPosition),
				MoveAction.createRelativeMovement(inScene, duration * timeAfterResolution, 
						new Point(dx * bounceAmount, dy * bounceAmount), new Point(0, 0))
			);
		
		// Animate both at the same time
		addAction(outAnimation);
		addAction(inAnimation);

		// Views are added background first and the incoming scene last.
		addSubview(backgroundImage);
		if (this.animateLogo) {
		  addSubview(backgroundLogo);
		}
		addSubview(lighting);
		addSubview(outScene);
		addSubview(inScene);
		
		playVariantSound = !playVariantSound;
		addAction(new Util.PlaySoundAction(playVariantSound ? "scene_transition2.ogg" : "scene_transition.ogg"));
	}

	@Override
	public void update(float t) {
		super.update(t);
		
		if (isDone()) {
			finishActions();
			inScene.setInteractionEnabled(true);
			outScene.setInteractionEnabled(true);
			((ScenePosition)inScene).addAnimatedItems();
			((ScenePosition)outScene).addAnimatedItems();
			inScene.setPosition(0, 0);
			outScene.setPosition(0, 0);
		}
	}

	@Override
	protected boolean updateChildren(float timePassed) {
		return false;
	}
		
}
