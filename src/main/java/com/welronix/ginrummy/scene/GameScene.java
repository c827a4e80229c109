/*
 * Draws a two-player gin rummy table and turns game events into queued animations. The constructor
 * registers the scene with GinRummyGame, which then calls back into startedHand, startTurn,
 * drewCard, discarded, finishedHand and the prompt methods. Each of these appends actions to
 * actionQueue, which only advances while pauseGame is false and while it is attached between
 * sceneDidAppear and sceneWillDisappear. Layout positions are read once in setupNode from the
 * "app.GameScene" layout dictionary, with screen-based defaults. Index 0 is the player whose hand
 * and knock box are shown, and index 1 is the computer on the opposite edge. Break points in the
 * queue, together with canSkip, let a touch fast-forward the deal and end-of-hand animations.
 */
package com.welronix.ginrummy.scene;

import android.util.Log;

import com.welronix.ginrummy.GinAnalytics;
import com.welronix.ginrummy.MainApplication;
import com.welronix.ginrummy.Strings;
import com.welronix.ginrummy.Util.PlaySoundAction;
import com.welronix.ginrummy.game.Card;
import com.welronix.ginrummy.game.CardVector;
import com.welronix.ginrummy.game.GinRummyGame;
import com.welronix.ginrummy.game.Hand;
import com.welronix.ginrummy.game.Player;
import com.welronix.ginrummy.node.BonusNode;
import com.welronix.ginrummy.node.CardNode;
import com.welronix.ginrummy.node.CardNode3D;
import com.welronix.ginrummy.node.ComputerHandNode;
import com.welronix.ginrummy.node.DeadwoodNode;
import com.welronix.ginrummy.node.HandNode;
import com.welronix.ginrummy.node.KnockBox;
import com.welronix.ginrummy.node.KnockBox.KnockState;
import com.welronix.ginrummy.node.MeldNode;
import com.welronix.ginrummy.node.PileNode;
import com.welronix.ginrummy.node.PlayerHUD;
import com.welronix.ginrummy.node.PlayerHUD.AvatarState;
import com.welronix.ginrummy.scene.ScoresView.Type;
import com.welronix.sauron.ads.AdPoint;
import com.welronix.sauron.ads.AdPointDelegate;
import com.welronix.sauron.ads.BannerAdPoint;
import com.welronix.system.Preferences;
import com.welronix.system.layout.Layout;
import com.welronix.system.sound.SoundEffect;
import com.welronix.ui.Director;
import com.welronix.ui.Image;
import com.welronix.ui.OpenGLState;
import com.welronix.ui.TextureAtlas;
import com.welronix.ui.View;
import com.welronix.ui.action.Action;
import com.welronix.ui.action.ActionRunner;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.action.CommonAction.ChangeEnabledAction;
import com.welronix.ui.action.CommonAction.ChangeVisibilityAction;
import com.welronix.ui.action.CommonAction.RemoveFromParentAction;
import com.welronix.ui.action.CompositeAction;
import com.welronix.ui.action.DistortTimeAction;
import com.welronix.ui.action.FadeAction;
import com.welronix.ui.action.MoveAction;
import com.welronix.ui.action.RepeatAction;
import com.welronix.ui.action.RotationAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.action.WaitAction;
import com.welronix.ui.control.Button;
import com.welronix.ui.event.Touch;
import com.welronix.ui.event.TouchEvent;
import com.welronix.ui.particles.ParticleProducer;
import com.welronix.ui.particles.ParticleSystem2D;
import com.welronix.ui.view.ImageView;
import com.welronix.ui.view.ImageView.DrawMode;
import com.welronix.ui.view.Scene;
import com.welronix.ui.view.View3D;
import com.welronix.util.AnchorAlignment;
import com.welronix.util.Dictionary;
import com.welronix.util.Point;
import com.welronix.util.Random;

import java.util.HashMap;
import java.util.ListIterator;
import java.util.Vector;

public class GameScene extends Scene implements ScenePosition, AdPointDelegate {
    
	/**
	 * Duration in seconds of the pile fades at hand start and end, and of the deadwood slide-out
	 * in hideMeldPhase.
	 */
	public static final float HAND_END_HIDE_FADE = 0.125f;
	/**
	 * Pause at the start of hideMeldPhase before the melds animate out.
	 */
	private static final float HAND_END_HIDE_WAIT = 0.080f;
	
	/**
	 * Length of each of the two legs of the discard indicator animation, so a full show or hide
	 * takes twice this.
	 */
	private static final float DISCARD_INDICATOR_MOVE_TIME = 0.25f;
	
	/**
	 * With animations off, how long the finished hand stays on screen before the avatar reactions
	 * are queued.
	 */
	private static final float NO_ANIM_AFTER_HAND_WAIT_TIME = 3f;
	
	/**
	 * Read from preferences on every call, so toggling the setting takes effect at the next hand,
	 * draw or discard without rebuilding the scene.
	 */
	public static boolean shouldAnimate() {
	    return Preferences.getSharedPreferences().getBoolean("animations");
	}
	
	private ImageView backgroundImage;
	private ImageView backgroundLogo;
	private ImageView lighting;
	private ImageView discardIndicator;
	
	private PileNode drawPile;
	private PileNode discardPile;
	
	private Button pauseButton;
	
	private GinRummyGame game;
	private ComputerHandNode computerHand;
	private PlayerHUD[] playerHUDs;
	private KnockBox knockBox;
	private DeadwoodNode[] deadwoodPiles;
	/**
	 * Three meld slots per player, indexed [player][meld]. startedHand empties them every hand,
	 * and setupMeldPhase fills only as many slots as the hand has melds.
	 */
	private MeldNode[][] meldPiles = new MeldNode[2][3];
	private Point playerHandPos;
	private Point computerHandPos;
	private BonusNode bonus;
	private View3D flipView;
	private CardNode3D flipCard;
	
	private ParticleSystem2D particleSystem; 
	
	/**
	 * Queue that the game-event methods append to. finishToNextBreakPoint fast-forwards it to the
	 * next addBreakPoint marker, and it is detached while another scene covers this one.
	 */
	public ActionRunner actionQueue;
	/**
	 * Set by redisplayScoresView() and consumed once in sceneDidAppear, so the scores view comes
	 * back after returning from a pushed scene.
	 */
	private boolean redisplayScoresView;
	/**
	 * True while the deal or the end-of-hand animation is queued, so touchBegan may fast-forward
	 * it. Queued runnables reset it to false when those animations end.
	 */
	public boolean canSkip;
	
	/**
	 * Gates both the scene's own update and the action queue's update.
	 */
	private boolean pauseGame = false;
	
	private Point[] avatarPositions;
	private Point[] anchorPoints;
	private Point[] discardPositions;
	private Point[] meldPositions;
	private Point[] deadwoodPositions;

	private int handWidth;
	private int fullMeldOffset;
	private int meldGap;
	private int pileGap;
	
	/**
	 * Scratch point shared by both particle methods and overwritten on each call. Its value only
	 * means something right after a conversion.
	 */
	private Point particleConversionPoint;
	
	/**
	 * The banner size comes from the constructor: the screen width minus both HUD widths, and a
	 * fifth of the screen height. For example, 1280 − 2·200 = 880 wide, and a 720-high screen
	 * gives 144.
	 */
	private int adWidth = 0;
	private int adHeight = 0;
	
	/**
	 * Static, so one banner view is kept across GameScene instances; showAd moves it into
	 * whichever instance calls it.
	 */
	private static BannerAdPoint bannerAdPoint;
	
	/**
	 * Set by newGameSkipMusic and consumed, then cleared, by the next sceneWillDisappear.
	 */
	private boolean shouldSkipRestartingMusic;
	
	/**
	 * Subviews are added in draw order: background, logo, lighting, discard indicator, player
	 * hand, HUDs, knock box, computer hand, piles, 3D flip view, pause button, meld and deadwood
	 * nodes, bonus, then particles on top. setupNode runs last because it positions nodes that
	 * must already exist.
	 */
	public GameScene(GinRummyGame game) {
		particleConversionPoint = new Point(0f, 0f);
		canSkip = false;
		adWidth = 0;
		adHeight = 0;
		avatarPositions = new Point[2];
		anchorPoints = new Point[2];
		discardPositions = new Point[2];
		meldPositions = new Point[2];
		deadwoodPositions = new Point[2];
		playerHUDs = new PlayerHUD[2];
		meldPiles = new MeldNode[2][3];
		deadwoodPiles = new DeadwoodNode[2];
		pauseGame = false;
		shouldSkipRestartingMusic = false;
		this.game = game;
		// Registers the scene so the game's callbacks reach this instance.
		game.setGameScene(this);
		// The override makes pauseGame freeze queued animations too, not just the scene's own
		// update.
		actionQueue = new ActionRunner(false) {
			@Override
			public void update(float timePassed) {
				if (pauseGame == false) {
					super.update(timePassed);
				}
			}			
		};
		actionQueue.setFinishable(true);
		backgroundImage = new ImageView();
		Image img = Image.getImage("background_tile.ctx");
		backgroundImage.setImage(img);
		backgroundImage.setRect(0, 0, Director.screenSize.width, Director.screenSize.height);
		backgroundImage.setDrawMode(DrawMode.TILE);
		addSubview(backgroundImage);
		backgroundLogo = new ImageView("background_overlay.ctx");
		backgroundLogo.setPosition(AnchorAlignment.align(AnchorAlignment.MIDDLE_CENTER, backgroundLogo.getSize(), Director.screenSize));
		addSubview(backgroundLogo);
		lighting = new ImageView();
		lighting.setImage(Image.getImage("background_lighting.ctx"));
		lighting.setRect(0, 0, Director.screenSize.width, Director.screenSize.height);
		lighting.setDrawMode(DrawMode.STRETCH);
		addSubview(lighting);
		discardIndicator = new ImageView("card_discard_highlight.ctx");
		addSubview(discardIndicator);
		
		addSubview(game.getPlayerHand(0).handNode());
		
		adWidth = (int)Director.screenSize.width;
		for (int i = 0; i < playerHUDs.length; i++) {
			playerHUDs[i] = new PlayerHUD(i, game);
			addSubview(playerHUDs[i]);
			adWidth -= (int)playerHUDs[i].getWidth();
		}
		// The player hand node is added before the HUDs, so bringHandsToFront is needed later to
		// put it above them.
		adHeight = (int)(Director.screenSize.height/5f);
		
		knockBox = new KnockBox(game.getPlayer(0), this);
		addSubview(knockBox);

		computerHand = new ComputerHandNode(1f, 1f);
		addSubview(computerHand);
		
		drawPile = (PileNode)game.getDrawPile().handNode();
		addSubview(drawPile);
		
		discardPile = (PileNode)game.getDiscardPile().handNode();
		addSubview(discardPile);
		
		// Full-screen 3D layer for card flips and shadows. Its camera sits one screen height away
		// from the screen centre and looks at that centre, with the up vector along −y.
		flipView = new View3D();
		flipView.setSize(Director.screenSize);
		flipView.setInteractionEnabled(false);
		flipView.setUp(0, -1, 0);
		flipView.setCameraLocation(getWidth()/2, getHeight()/2, -getHeight());
		flipView.setCameraTarget(getWidth()/2, getHeight()/2, 0, false);
		flipView.setFieldOfViewAngle(0.9273f);
		flipView.setFarClippingPlane(getHeight() * 2);
		// With depth testing off and back faces culled, only the side of the flip card that faces
		// the camera is drawn.
		flipView.getChildState().setDepthTestEnabled(false);
		flipView.getChildState().setCullingMode(OpenGLState.CullingMode.BACK);
		
		flipCard = new CardNode3D();
		flipCard.setVisible(false);
		flipView.addObject3D(flipCard);
		addSubview(flipView);
		
		// Called again here because flipView was added after the hands and would otherwise cover
		// them.
		bringHandsToFront();

		pauseButton = new Button("app.GameScene.Pause");
		pauseButton.addListener(new Button.Listener() {
			@Override
			public void buttonClicked(Button button) {
				gotoInGameMenu();
			}
		});
		pauseButton.setClickSound(SoundEffect.getSoundEffectNamed("generic_button.ogg"));
		addSubview(pauseButton);
		// Places the pause button 1% of the screen height from the y = 0 edge.
		pauseButton.setY(Director.screenSize.height*.01f);
		
		// The meld and deadwood nodes stay hidden until the end of a hand, when showMelds or the
		// no-animation path makes them visible.
		for (int playerIdx = 0; playerIdx < 2; playerIdx++) {
			for (int meldPlaceIdx = 0; meldPlaceIdx < 3; meldPlaceIdx++) {
				meldPiles[playerIdx][meldPlaceIdx] = new MeldNode();
				meldPiles[playerIdx][meldPlaceIdx].setVisible(false);
				addSubview(meldPiles[playerIdx][meldPlaceIdx]);
			}
			deadwoodPiles[playerIdx] = new DeadwoodNode();
			deadwoodPiles[playerIdx].setVisible(false);
			addSubview(deadwoodPiles[playerIdx]);
		}
		
		bonus = new BonusNode();
		addSubview(bonus);
		
		particleSystem = new ParticleSystem2D();
		particleSystem.setInteractionEnabled(false);
		particleSystem.setAtlas(TextureAtlas.getAtlasNamed("particles.atlas"));
		addSubview(particleSystem);
		setupNode();
		// Runs after setupNode, so the banner is added above every node created in the
		// constructor.
		showAd();
	}
	
	/**
	 * Creates the banner on first use. If the view still belongs to another scene, such as an
	 * earlier GameScene, it is moved here and raised to the front. Interaction is disabled only
	 * when the banner is created. Nothing happens when shouldShowAds() is false.
	 */
	public void showAd() {
		if (MainApplication.getMainApplication().shouldShowAds()) {
			if (bannerAdPoint == null) {
				bannerAdPoint = new BannerAdPoint("gameScene_banner", adWidth, adHeight);
				bannerAdPoint.setDelegate(this);
				bannerAdPoint.setAdAlignment(AnchorAlignment.TOP_CENTER);
				addSubview(bannerAdPoint.getView());
				bringSubviewToFront(bannerAdPoint.getView());
				bannerAdPoint.getView().setInteractionEnabled(false);
			}
			if (!bannerAdPoint.getView().getParentNode().equals(this)) {
				bannerAdPoint.getView().removeFromParent();
				addSubview(bannerAdPoint.getView());
				bringSubviewToFront(bannerAdPoint.getView());
			}
			bannerAdPoint.setViewOnScreen(true);
		}
	}
	/**
	 * Static, so other scenes can move the shared banner without an instance. It is a no-op before
	 * the first showAd.
	 */
	public static void moveAdToBottom() {
		if (bannerAdPoint != null) {
			bannerAdPoint.setAdAlignment(AnchorAlignment.BOTTOM_CENTER);
		}
	}
	
	public static void moveAdToTop() {
		if (bannerAdPoint != null) {
			bannerAdPoint.setAdAlignment(AnchorAlignment.TOP_CENTER);
		}
	}
	
	/**
	 * Only takes the banner off screen; the view stays attached to its parent.
	 */
	public void hideAd() { 
		if (bannerAdPoint != null) {
			bannerAdPoint.setViewOnScreen(false);
		}
	}
	

	@Override
	public int getSceneX() {
		return 0;
	}

	@Override
	public int getSceneY() {
		return 0;
	}
	
	public void pauseGame() {
		pauseGame = true;
	}

	public void resumeGame() {
		pauseGame = false;
	}

	/**
	 * Every getX call falls back to the given default when the layout lacks the key. For example,
	 * handWidth defaults to 58% of the screen width, which is 742 on a 1280-wide screen.
	 */
	private void setupNode() {
		Dictionary d = Layout.getDefaultProperties().getChildDictionary("app.GameScene", true);
		
		handWidth = d.getInt("handWidth", (int)(Director.screenSize.width * 0.58f));
		
		playerHandPos = d.getPoint("playerHandPosition", getWidth()/2f, getHeight());
		game.getPlayerHand(0).handNode().setAnchorPoint(d.getPoint("playerHandAnchor", 0.475f, 0.425f));
		
		float screenWidth = Director.screenSize.width;
		float screenCenterX = screenWidth/2;
		float screenHeight = Director.screenSize.height;
		float screenCenterY = screenHeight/2;
		// Index 0 reads the key avatar2Pos and index 1 reads avatar1Pos. Together with
		// anchorPoints, HUD 0 is pinned by its (0,1) corner at (0, height) and HUD 1 by its (1,0)
		// corner at (width, 0), so the two HUDs sit in opposite corners.
		avatarPositions[0] = d.getPoint("avatar2Pos", 0f, screenHeight);
		avatarPositions[1] = d.getPoint("avatar1Pos", screenWidth, 0f);
		
		discardPositions[0] = d.getPoint("discard1Pos", screenCenterX, screenHeight);
		discardPositions[1] = d.getPoint("discard2Pos", screenCenterX, 0f);

		anchorPoints[0] = new Point(0f, 1f);
		anchorPoints[1] = new Point(1f, 0f);

		// These meld defaults are fixed pixel heights (400 and 200) rather than fractions of the
		// screen.
		meldPositions[0] = d.getPoint("playerMeldPos", screenCenterX, 400f); 
		meldPositions[1] = d.getPoint("computerMeldPos", screenCenterX, 200f);
		
		deadwoodPositions[0] = d.getPoint("playerDeadwoodPos", screenCenterX, screenHeight);
		deadwoodPositions[1] = d.getPoint("computerDeadwoodPos", screenCenterX, 0f);
		deadwoodPiles[0].setAnchorPoint(d.getPoint("playerDeadwoodAnchor", 0.475f, 0.35f));
		deadwoodPiles[1].setAnchorPoint(d.getPoint("computerDeadwoodAnchor", 0.475f, 0.35f));
		
		meldGap = d.getInt("meldGap", 22);
		fullMeldOffset = d.getInt("fullMeldOffset", 60);
		
		for (int pl = 0; pl < 2; pl++) {
			for (int mIdx = 0; mIdx < 3; mIdx++) {
				meldPiles[pl][mIdx].setAnchorPoint(0f, 0.5f);
			}
		}
		
		for (int pl = 0; pl < 2; pl++) {
			playerHUDs[pl].setAnchorPoint(anchorPoints[pl]);
			playerHUDs[pl].setPosition(avatarPositions[pl]);
		}
		
		// With anchor y = 1 and y = screen height + its own height, the indicator starts fully
		// past the y = height edge until animateDiscardIndicator(true) raises it.
		discardIndicator.setAnchorPoint(0.475f, 1f);
		discardIndicator.setPosition(screenCenterX, discardIndicator.getHeight() + screenHeight);
		
		// Pins the knock box by its (1,1) corner to the (width, height) corner of the screen.
		knockBox.setAnchorPoint(1f, 1f);
		knockBox.setPosition(Director.screenSize.width, Director.screenSize.height);
		knockBox.hideDeadwood(false);
		
		computerHandPos = d.getPoint("computerHandPosition", getWidth()/2f, 0f);
		computerHand.setAnchorPoint(d.getPoint("computerHandAnchor", 0.475f, 0.4f));
		computerHand.setScale(0.9f);
		// The computer hand is rotated by π so its fan faces the player. It starts with 10 cards
		// and is parked off the y = 0 edge at −height until startedHand or resumedHand moves it
		// in.
		computerHand.setRotation((float)-Math.PI);
		computerHand.setNumberOfCards(10, false);
		computerHand.setPosition(new Point(computerHandPos.x, -computerHand.getHeight()));
		computerHand.setAngleSpread(d.getFloat("computerHandAngleSpread", 1f));
		
		// With the draw pile anchored at x = 1 and the discard pile at x = 0, the default gap of 7
		// places their edges at centre−7 and centre+7, which leaves 14 px between them. Both piles
		// start transparent.
		pileGap = d.getInt("pileGap", 7);
		drawPile.setAnchorPoint(d.getPoint("drawPileAnchor", 1f, 0.5f));
		drawPile.setPosition(d.getPoint("drawPilePosition", screenCenterX - pileGap, screenCenterY));
		drawPile.setOpacity(0f);
		discardPile.setAnchorPoint(d.getPoint("discardPileAnchor", 0f, 0.5f));
		discardPile.setPosition(d.getPoint("discardPilePosition", pileGap + screenCenterX, screenCenterY));
		discardPile.setOpacity(0f);
		
		bonus.setVisible(false);
	}
	
	@Override
	public void update(float td) {
		if (pauseGame == false) {
			super.update(td);
		}
	}
	
	private boolean sceneDisappearing;

	@Override
	public void sceneWillAppear(boolean animated) {
		MainApplication.getMainApplication().stopMusic();
		resumeGame();
	}

	@Override
	public void sceneDidAppear(boolean animated) {
		// Clears the flag set by gotoMainMenu, pushScene or replaceScene when navigation comes
		// back here.
		sceneDisappearing = false;
		super.sceneDidAppear(animated);
		
		// resume the action queue, we don't want actions to move on while we are in other views
		actionQueue.addToNode(this);
		
		// Undoes sceneWillDisappear, which hid the 3D flip layer.
		if(flipView != null) {
			flipView.setVisible(true);
		}
		if (redisplayScoresView) {
			redisplayScoresView = false;
			ScoresView.showScores(game, null);
		}
	}

	@Override
	public void sceneWillDisappear(boolean animated) {
		super.sceneWillDisappear(animated);
		if (!shouldSkipRestartingMusic) {
			MainApplication.getMainApplication().playMusic();
		}
		shouldSkipRestartingMusic = false;
		//Kill controls
		TouchEvent canceler = TouchEvent.cancelAllTouches();
		if(canceler != null) {
			canceler.dispatch(this);
		}		

		// Detaching the queue freezes the animations until sceneDidAppear reattaches it.
		actionQueue.removeFromNode();
		if(flipView != null) {
			flipView.setVisible(false);
		}
	}

	@Override
	public void sceneDidDisappear(boolean animated) {
		super.sceneDidDisappear(animated);
		sceneDisappearing = false;
	}

	@Override
	public boolean popScene() {
		gotoInGameMenu();
		return true;
	}
	
	/**
	 * sceneDisappearing is set before the queue is fast-forwarded, so the end-of-hand callback in
	 * finishedHand sees it and skips opening the scores view during the skip.
	 */
	public void gotoMainMenu() {
		sceneDisappearing = true;
		actionQueue.finishToNextBreakPoint();
		Director.popScene(new MoveToSceneTransition());
		MainApplication.getMainApplication().showInterstitial("ratePrompt", null, true);
	}
	
	/**
	 * Same order as gotoMainMenu: mark the scene as disappearing, flush to the break point, then
	 * push with a move transition.
	 */
	protected void pushScene(Scene scene) {
		sceneDisappearing = true;
		actionQueue.finishToNextBreakPoint();
		Director.pushScene(scene, new MoveToSceneTransition());
	}
	
	protected void replaceScene(Scene scene) {
		sceneDisappearing = true;
		actionQueue.finishToNextBreakPoint();
		Director.replaceScene(scene, new MoveToSceneTransition());
	}

	@Override
	public void removeAnimatedItems(boolean includeLogo) {
		lighting.setVisible(false);
		backgroundImage.setVisible(false);
	    computerHand.setVisible(false);
	    game.getPlayerHand(0).handNode().setVisible(false);
	    discardIndicator.setVisible(false);
	    for (DeadwoodNode dwNode : deadwoodPiles) dwNode.setVisible(false);
	    if(includeLogo)
	    	backgroundLogo.setVisible(false);
	}
	
	@Override
	public void addAnimatedItems() {
		lighting.setVisible(true);
		backgroundImage.setVisible(true);
		computerHand.setVisible(true);
		game.getPlayerHand(0).handNode().setVisible(true);
		discardIndicator.setVisible(true);
		backgroundLogo.setVisible(true);
	}

	@Override
	public boolean hasLogo() {
	    // this scene displays the logo
	    return true;
	}
	
	public void redisplayScoresView() {
		this.redisplayScoresView = true;
	}
	
	public void gotoInGameMenu() {
		if (game.isGameStarted()) {
			ScoresView.showScores(game, Type.Pause);
		}	
	}

	// misc
	public void startGame() {
		// Queued rather than called directly, so the game starts only after any animations already
		// in the queue have run.
		actionQueue.addRunnableAction(new Runnable(){
			@Override
			public void run() {
				game.startGame();	
			}});
	}
	
	
	/**
	 * Rebuilds the table from a restored game without animating. With quitBetweenHands true, the
	 * piles stay transparent and both hands are pushed off their edges, as after a finished hand.
	 * With 11 cards in the player's hand, the player still owes a discard, so the discard
	 * indicator is raised.
	 */
	public void resumedHand(boolean quitBetweenHands) {
		computerHand.setNumberOfCards(game.getPlayerHand(1).size(), false);
		computerHand.setPosition(computerHandPos);
		drawPile.setOpacity(quitBetweenHands ? 0f : 1f);
		discardPile.setOpacity(quitBetweenHands ? 0f : 1f);
		if (!quitBetweenHands) {
			knockBox.showDeadwood(false);
			knockBox.updateDeadwoodValue();
		}
		for (PlayerHUD hud : playerHUDs) {
			hud.showState(AvatarState.DEFAULT);
		}
		Hand playerHand = game.getPlayerHand(0);
		HandNode hn = (HandNode)playerHand.handNode();
		playerHand.setWidth(handWidth);
		// Finishes pending hand-node actions first, so a running slide cannot override the
		// position set next.
		hn.finishAllActions();
		hn.setPosition(playerHandPos);
		if (game.getPlayerHand(0).size() == 11 && !quitBetweenHands) {
			actionQueue.addAction(animateDiscardIndicator(true));
		}
		bringHandsToFront();
		if (quitBetweenHands) {
			computerHand.setY(-computerHand.getHeight());
			hn.setY(getHeight() + hn.getHeight());
		}
	}

	public void startedHand() {
		// Clears last hand's deadwood and meld cards and resets both avatars before dealing.
		GinAnalytics.handStarted();
		for (int pl = 0; pl < 2; pl++) {
			playerHUDs[pl].showState(AvatarState.DEFAULT);
			deadwoodPiles[pl].removeAllCards();
			for (int mIdx = 0; mIdx < 3; mIdx++) {
				meldPiles[pl][mIdx].removeAllCards();
			}
		}
		
		Hand hand = game.getPlayerHand(0);
		hand.setWidth(handWidth);
		HandNode hn = (HandNode)hand.handNode();
		// The animated path queues the deal, with its own break point, and then one parallel step
		// that fades in the piles, slides both hands in over 0.75 s and shows the deadwood box.
		// After that step it enables the scene.
		if (shouldAnimate()) {
			animateDeal();
			Vector<Action> actions = new Vector<Action>();
			actions.add(DistortTimeAction.easeInEaseOut(new FadeAction(drawPile, HAND_END_HIDE_FADE, 1)));
			actions.add(DistortTimeAction.easeInEaseOut(new FadeAction(discardPile, HAND_END_HIDE_FADE, 1)));
			// Running actions are removed before new moves are queued, so a leftover slide from
			// hidePiles cannot fight the new one.
			computerHand.removeAllActions();
			actions.add(new MoveAction(computerHand, 0.75f, computerHandPos));
			hn.removeAllActions();
			// The hand is placed just past the y = height edge so the queued move slides it into
			// playerHandPos.
			hn.setPosition(playerHandPos.x, getHeight() + hn.getHeight());
			actions.add(new MoveAction(hn, 0.75f, playerHandPos));
			// The deadwood value is updated before showDeadwood, so the box shows the new hand's
			// count as it appears.
			knockBox.updateDeadwoodValue();
			actions.add(knockBox.showDeadwood(true));
			actionQueue.addAction(new CompositeAction(actions));
			actionQueue.addAction(new ChangeEnabledAction(this, true));
		} else {
			computerHand.setPosition(computerHandPos);
			hn.setPosition(playerHandPos);
			drawPile.setOpacity(1f);
			discardPile.setOpacity(1f);
			knockBox.showDeadwood(false);
			knockBox.updateDeadwoodValue();
		}
	}
	
	public void hideKnockBox() {
		knockBox.disableButton();
	}
	public void showKnockBox() {
		knockBox.enableButton();
	}
	
	public void promptForPass() {
		// Offers the discard pile for selection and shows a knock-box button in PASS mode.
		discardPile.startCardSelection(false);
		actionQueue.addAction(discardPile.showIndicator());
		knockBox.showButton(KnockState.PASS);
	}
	
	public void finishPromptForPass() {
		knockBox.hideButton();
		actionQueue.addAction(discardPile.hideIndicator());
		discardPile.endCardSelection();
	}
	
	public void promptForKnock() {
		// Priority is big gin, then gin, then a plain knock, so a hand that qualifies for several
		// shows the highest one.
		KnockState state;
		if (game.getPlayer(0).hasBigGin()) {
			state = KnockState.BIG_GIN;
		} else if (game.getPlayer(0).hasGin()) {
			state = KnockState.GIN;
		} else {
			state = KnockState.KNOCK;
		}
		knockBox.showButton(state);
	}
	
	public void finishPromptForKnock() {
		knockBox.hideButton();
		game.getPlayer(0).getHand().handNode().endCardSelection();
	}
	
	public void playerPassed(int playerIdx) {
		showPlayerReaction(game.getPlayer(playerIdx), AvatarState.ANGRY);
	}
	
	public void startTurn(boolean first) {
		// Only the local player gets prompts. On the first turn only the draw pile is selectable;
		// later, both piles are, and their indicators appear together.
		if (game.currentPlayer() == 0) {
			if (first) {
				drawPile.startCardSelection(true);
				actionQueue.addAction(drawPile.showIndicator());
			} else {
				drawPile.startCardSelection(true);
				discardPile.startCardSelection(true);
				actionQueue.addAction(new CompositeAction(drawPile.showIndicator(), discardPile.showIndicator()));
			}
		}
	}
	
	public void drewCard(final Card c) {
		bringHandsToFront();
		bringNodeToFront(flipView);
		CardNode node = c.node();
		// A visible node is treated as coming from the discard pile and already on screen, so the
		// hand just reflows. A hidden draw-pile card instead flips in 3D from the draw pile's left
		// edge into the hand.
		if (game.currentPlayer() == 0) {
			if (node.isVisible()) {
				((HandNode)node.getSuperview()).moveCardsIntoPlace();
			} else {
				flipCard.setPosition(drawPile.getX() - drawPile.getWidth()/2f, drawPile.getY(), 1f);
				actionQueue.addAction(flipCard.flipThenMove(node, shouldAnimate()));
			}
			drawPile.endCardSelection();
			discardPile.endCardSelection();
			// The indicator swap runs on the scene's own actions, not on the queue, so it plays
			// alongside later queued actions instead of blocking them. The pile indicators hide
			// together, and then the discard indicator rises.
			actionQueue.addAction(new CallFunctionAction(new Runnable() {
				@Override
				public void run() {
					GameScene.this.addAction(new SequenceAction(
							new CompositeAction(new Action[] {
									drawPile.hideIndicator(),
									discardPile.hideIndicator()
							}),
							GameScene.this.animateDiscardIndicator(true)));
				}
			}));
			// Queued after the flip, so the meld particle only fires once the card has reached the
			// hand.
			actionQueue.addRunnableAction(new Runnable() {
                @Override
                public void run() {
                    if (game.getPlayer(0).getHand().isMelded(c)) {
                        showMeldParticle(c);
                    }
                }
			});
		} else {
			// For the computer, the flip starts from the discard pile's right edge when the card
			// came from there, or from the draw pile's left edge otherwise. It moves toward
			// discardPositions[1], and the fan then grows to 11 cards.
			if (node.isVisible()) {
                flipCard.setPosition(discardPile.getX() + discardPile.getWidth()/2f, discardPile.getY(), 1f);
			} else {
				flipCard.setPosition(drawPile.getX() - drawPile.getWidth()/2f, drawPile.getY(), 1f);
			}
			actionQueue.addAction(flipCard.MoveToComputer(node, discardPositions[1]));
			actionQueue.addAction(computerHand.setNumberOfCards(11, true));
		}
		// The knock button is hidden on every draw, and the deadwood value is recalculated for the
		// new hand.
		knockBox.hideButton();
		knockBox.updateDeadwoodValue();
	}
	
	public void discarded(Card c) {
		if (game.currentPlayer() == 0) {
			// The local player has discarded, so the discard indicator drops away and the hand
			// stops accepting selections.
			actionQueue.addAction(animateDiscardIndicator(false));
			game.getPlayer(0).getHand().handNode().endCardSelection();
		} else {
			CardNode node = c.node();
			node.removeAllActions();
			// The computer's discard is removed from the fanned hand at the card's index in its
			// hand.
			actionQueue.addAction(computerHand.removeCardAt(c.getHand().indexOfCard(c), shouldAnimate()));
			Point startLocation = new Point(0f, 0f);
			// The start point is the screen centre just past the y = 0 edge, converted into
			// discard pile coordinates and saved. The node is then set to the pile top, and
			// animateToLocation runs over 0.25 s through the queue.
			node.setPosition(View.convertPoint(new Point((getWidth() - node.getWidth())/2f, -node.getHeight()), this, discardPile, startLocation));
			node.saveLocation();
			node.setPosition(discardPile.getTopPos());
			node.animateToLocation(0.25f, actionQueue);
		}
	}
	
	public void playerKnocked(int playerIdx) {
		showPlayerReaction(game.getPlayer(playerIdx), AvatarState.HAPPY);
	}
	
	/**
	 * Ends a hand. The ad is hidden and canSkip is set. When the hand ended with no cards left,
	 * only the piles are hidden and the ad comes back, with no meld phase or scores here.
	 * Otherwise the queue holds the meld animation, the scores view, particle cleanup and a break
	 * point, followed by hideMeldPhase.
	 */
	public void finishedHand(final boolean isGameOver, boolean forcedBecauseNoCards) {
		if (isGameOver) {
			GinAnalytics.gameCompleted(game.getPlayer(0).getScore() > game.getPlayer(1).getScore());
		}
		hideAd();
		canSkip = true;
		if (forcedBecauseNoCards) {
			actionQueue.addAction(hidePiles());
			showAd();
		} else {
			animateMeldPhase();
			actionQueue.addAction(new CallFunctionAction(new Runnable() {
				@Override
				public void run() {
				    // Skipped when a scene change flushed the queue, so scores do not open on top
				    // of the transition.
				    if (sceneDisappearing == false) {
						if (isGameOver) {
							ScoresView.showScores(game, Type.EndGame);
						} else {
							ScoresView.showScores(game, Type.EndHand);
						}
				    }
				}
			}));
			actionQueue.addRunnableAction(new Runnable() {
				@Override
				public void run() {
					// Any failure while removing particle producers is logged and ignored, so
					// canSkip is still reset below.
					try {
						ListIterator<ParticleProducer> producerIterator = particleSystem.getProducers().listIterator();
						while (producerIterator.hasNext()) {
							particleSystem.removeProducer(producerIterator.next());
						}
					} catch (Exception ex) {
						Log.w("ginrummy", "Cannot remove particles", ex);
					}
					canSkip = false;
				}
				
			});
			// A touch during the meld phase fast-forwards only up to here, so hideMeldPhase,
			// queued next, still runs afterwards.
			actionQueue.addBreakPoint();
			hideMeldPhase();			
		}
	}
	
	/**
	 * Show moves the indicator so its bottom edge meets the screen edge, then eases it 10 px
	 * further outward. Hide eases 10 px inward first, then drops it to height + its height, fully
	 * off screen. The target x is captured when the action is built.
	 */
	private Action animateDiscardIndicator(boolean show) {
		return show ? new SequenceAction(DistortTimeAction.easeOut(new MoveAction(discardIndicator, DISCARD_INDICATOR_MOVE_TIME, new Point(discardIndicator.getX(), getHeight()))),
				DistortTimeAction.easeIn(MoveAction.createRelativeMovement(discardIndicator, DISCARD_INDICATOR_MOVE_TIME, new Point(0, 10))))
				: new SequenceAction(DistortTimeAction.easeOut(MoveAction.createRelativeMovement(discardIndicator, DISCARD_INDICATOR_MOVE_TIME, new Point(0, -10))),
						DistortTimeAction.easeIn(new MoveAction(discardIndicator, DISCARD_INDICATOR_MOVE_TIME, new Point(discardIndicator.getX(), getHeight() + discardIndicator.getHeight()))));
	}
	
	private void animateDeal() {
		// Eight half-scale card backs start at the screen centre. Even indices fly toward player
		// 0's side and odd ones toward player 1's, and each repeats its deal five times, so 4 × 5
		// = 20 cards reach each side.
		Vector<Action> actions = new Vector<Action>();
		for (int crdIdx = 0; crdIdx < 8; crdIdx++) {
			ImageView cardBack = new ImageView("cardback.ctx");
			cardBack.setAnchorPoint(0.5f, 0.5f);
			cardBack.setPosition(getWidth()/2f, getHeight()/2f);
			cardBack.setScale(0.5f);
			cardBack.setAnchorPoint(anchorPoints[crdIdx % 2]);
			// Odd indices start 0.11 s later than even ones, and indices from 2 on add 0.165 s.
			// For example, index 3 waits 0.11 + 0.165 = 0.275 s, and index 0 starts immediately.
			float waitTime = (0.11000001f * (crdIdx % 2)) + (crdIdx < 2 ? 0 : 0.165f);
			// The target is the side's discard position pushed past the edge by one card height
			// and shifted left by a sixth of the screen width. For example, on a 1280-wide screen
			// that is 213.3 px.
			Point start = new Point(discardPositions[crdIdx % 2]);
			if (crdIdx % 2 == 0) {
				start.y += cardBack.getHeight();
			} else {
				start.y -= cardBack.getHeight();
			}
			int cardsPerBatch = crdIdx < 2 ? 5 : 5;
			start.x -= Director.screenSize.width/6f;
			// Each repeat moves the target by half the screen width divided by five, so successive
			// cards land in adjacent slots, 128 px apart on a 1280-wide screen.
			final float individualCardOffset = (Director.screenSize.width/2f)/cardsPerBatch;
			Action dealMove = new SequenceAction(
			        new PlaySoundAction(crdIdx % 2 == 0 ? "card_deal.ogg" : "card_deal2.ogg"),
					new MoveAction(cardBack, 0, cardBack.getPosition()),
					new WaitAction(0.055000003f),
					new MoveAction(cardBack, 0.275f, start) {
						@Override
						public void prepareForFirstUpdate() {
							super.prepareForFirstUpdate();

						}
						@Override
						public void rewind() {
							super.rewind();
							// shift each repeated deal to the next card slot
							controlPoints[0][1] += (individualCardOffset);
						}
					});
			// Even indices do not rotate. Indices 1 and 5 turn to +π/2 and indices 3 and 7 to
			// −π/2, because the rotation action negates angle.
			float angle = 0f;
			if (crdIdx % 2 == 1) {
				if (crdIdx % 4 == 1) {
					angle = -(float)(Math.PI / 2f);
				} else {
					angle = (float)(Math.PI / 2f);
				}
			}
			Action dealRotate = new SequenceAction(
					new RotationAction(cardBack, 0f, 0f),
					new WaitAction(0.055000003f),
					new RotationAction(cardBack, 0.275f, -angle));
			Action singleDeal = new CompositeAction(dealRotate, dealMove);
			Action repeatDeal = new RepeatAction(singleDeal, cardsPerBatch);
			// Each back is removed from the scene after its fifth deal.
			Action dealAction = new SequenceAction(new WaitAction(waitTime), repeatDeal, new RemoveFromParentAction(cardBack));
			actions.add(dealAction);
			addSubview(cardBack);
		}
		bringHandsToFront();
		// Deal animations are skippable until the queued runnable clears canSkip. The break point
		// below limits a skip to the deal itself.
		canSkip = true;
		actionQueue.addAction(new CompositeAction(actions));
		actionQueue.addAction(new CallFunctionAction(new Runnable() {
			@Override
			public void run() {
				canSkip = false;
			}
		}));
		actionQueue.addBreakPoint();
	}
	
	public void showPlayerReaction(Player p, AvatarState reaction) {
		// The HUD is chosen by the player's position in the game's player list.
		int idx = game.getPlayers().indexOf(p);
		playerHUDs[idx].showState(reaction);
	}

	// hand end methods
	
	private void animateMeldPhase() {
		// Ties go to player 1, because the comparison is strictly greater.
		int winner = game.getPlayer(0).getScore() > game.getPlayer(1).getScore() ? 0 : 1;
		final int loser = (winner+1)%2;
		
		// Runs before either path, since both read the meld slots, deadwood piles and tallies it
		// fills.
		setupMeldPhase();
		
		if (shouldAnimate()) {
			actionQueue.addAction(hidePiles());
			
			actionQueue.addAction(showMelds());
	        
			actionQueue.addAction(new PlaySoundAction("gold_tally_swingout.ogg"));
	        actionQueue.addAction(new CompositeAction(playerHUDs[0].showTally(), playerHUDs[1].showTally()));
	        
	        // The layoff animation is queued only when someone laid off. Otherwise a longer pause
	        // gives the tallies time to be read.
	        if (game.getPlayer(0).getLayoffs().size() > 0 || game.getPlayer(1).getLayoffs().size() > 0) {
	            actionQueue.addAction(new WaitAction(0.2f));
	            
	            actionQueue.addAction(showLayoffs());
	        } else {
	            actionQueue.addAction(new WaitAction(0.75f));
	        }
	        
	        // The tally transfer and bonuses play only when one score is strictly higher. On a
	        // tie, both tallies are reset instead.
	        if (game.getPlayer(winner).getScore() > game.getPlayer(loser).getScore()) {
	            actionQueue.addAction(new PlaySoundAction("gold_tally_fling.ogg"));
	            actionQueue.addAction(playerHUDs[loser].sendTallyToOpponent(playerHUDs[winner]));
	            final int i = winner;
	            actionQueue.addAction(new CallFunctionAction(new Runnable(){
                    @Override
                    public void run() {
                        showPlayerReaction(game.getPlayer(i), AvatarState.HAPPY);
                        showPlayerReaction(game.getPlayer(loser), AvatarState.ANGRY);
                    }}));
	            actionQueue.addAction(playerHUDs[winner].takeOpponentDeadwood(game.getPlayer(winner).getDeadwoodBonus()));
                actionQueue.addAction(new WaitAction(0.75f));
                actionQueue.addAction(showBigBonus());
                actionQueue.addAction(new PlaySoundAction("gold_tally_exit_seismic.ogg"));
	            actionQueue.addAction(playerHUDs[winner].setScore(game.getScore(winner), true));
	        } else {
	            actionQueue.addAction(new CompositeAction(playerHUDs[0].resetTally(), playerHUDs[1].resetTally()));
	        }
		} else {
			// The no-animation path jumps straight to the final layout: hands off screen, piles
			// transparent, melds and layoffs shown at once, and the score set without animation.
			// It then holds for NO_ANIM_AFTER_HAND_WAIT_TIME before the reactions.
			Hand hand = game.getPlayerHand(0);
			HandNode hn = (HandNode)hand.handNode();
			computerHand.setY(-computerHand.getHeight());
			hn.setY(getHeight() + hn.getHeight());
			drawPile.setOpacity(0f);
			discardPile.setOpacity(0f);
			knockBox.hideDeadwood(false);
			for (int pl = 0; pl < 2; pl++) {
				for (int mIdx = 0; mIdx < 3; mIdx++) {
					meldPiles[pl][mIdx].setVisible(true);
					meldPiles[pl][mIdx].showMeldNow();
				}
				deadwoodPiles[pl].setVisible(true);
				deadwoodPiles[pl].setPosition(deadwoodPositions[pl]);
				deadwoodPiles[pl].setWidth(handWidth);
				HashMap<Card, Integer> layoffs = game.getPlayer(pl).getLayoffs();
				for (Card card : layoffs.keySet()) {
					showLayoffNow(deadwoodPiles[pl], card);
				}
			}
			playerHUDs[winner].setScore(game.getScore(winner), false);
			discardIndicator.setVisible(false);
			actionQueue.addAction(new WaitAction(NO_ANIM_AFTER_HAND_WAIT_TIME));
			final int i = winner;
			actionQueue.addAction(new CallFunctionAction(new Runnable(){
			    @Override
			    public void run() {
			        showPlayerReaction(game.getPlayer(i), AvatarState.HAPPY);
			        showPlayerReaction(game.getPlayer(loser), AvatarState.ANGRY);
			    }}));
		}
	}
	
	private void hideMeldPhase() {
		// Sequence: a short wait, then every meld slot of both players animating out together,
		// then both deadwood piles sliding off opposite edges, then both piles hidden.
		Vector<Action> actions = new Vector<Action>();
		
		actions.add(new WaitAction(HAND_END_HIDE_WAIT));
		
		Vector<Action> meldActions = new Vector<Action>();
		
		for (int meldIdx = 0; meldIdx < 3; meldIdx++) {
			meldActions.add(new CompositeAction(meldPiles[0][meldIdx].animateOut(), meldPiles[1][meldIdx].animateOut()));
		}
		
		actions.add(new CompositeAction(meldActions));
		
		Vector<Action> deadwoodActions = new Vector<Action>();
		
		deadwoodActions.add(new MoveAction(deadwoodPiles[0], HAND_END_HIDE_FADE, deadwoodPositions[0], new Point(deadwoodPositions[0].x, getHeight()+deadwoodPiles[0].getHeight())));
		deadwoodActions.add(new MoveAction(deadwoodPiles[1], HAND_END_HIDE_FADE, deadwoodPositions[1], new Point(deadwoodPositions[1].x, -deadwoodPiles[1].getHeight())));
		
		actions.add(new CompositeAction(deadwoodActions));
		
		actions.add(new CompositeAction(
		        new ChangeVisibilityAction(deadwoodPiles[0], false), 
		        new ChangeVisibilityAction(deadwoodPiles[1], false)));
		
		actionQueue.addAction(new SequenceAction(actions));
	}
	
    private void setupMeldPhase() {
        // Melds are laid out left to right around meldPositions[i] (the meld anchor x is 0, so
        // positions are left edges). Three melds shift the centre by fullMeldOffset, to the right
        // for player 0 and to the left for player 1. For example, widths 120 and 90 with a gap of
        // 22 give a total of 232; centred on 640, the first meld sits at 524 and the second at 524
        // + 120 + 22 = 666.
        for (int i = 0; i < 2; i++) {
            Player player = game.getPlayers().get(i);
            Vector<CardVector> melds = player.getHand().melds();
            CardVector cards = player.getHand().getCards();

            int x = (int) meldPositions[i].x;
            int y = (int) meldPositions[i].y;
            
            int size = melds.size();
            if (size == 3) {
                int direction = (i == 0) ? 1 : -1;
                x += fullMeldOffset*direction;
            }

            // set melds
            for (int j = 0; j < size; j++) {
                meldPiles[i][j].setCards(melds.elementAt(j));
            }

            // position melds
            int width = 0;
            for (int j = 0; j < size; j++) {
                width += meldPiles[i][j].getWidth();
            }
            width += (meldGap * (size - 1));
            for (int j = 0; j < size; j++) {
                int xPos = x - (width / 2);
                if (j > 0) {
                    xPos = (int) (meldPiles[i][j - 1].getX() + meldPiles[i][j - 1].getWidth() + meldGap);
                }
                meldPiles[i][j].setPosition(xPos, y);
            }

            // tally
            int dw = player.getDeadwoodValue();
            // For the player whose turn it is, unless they have big gin, the highest deadwood card
            // is subtracted from the tally because it is the card that gets discarded.
            if (game.currentPlayer() == i && !player.hasBigGin()) {
                // discount highest card for dumping
                Card highest = cards.getHighestDeadwood();

                if (highest != null) {
                    dw -= highest.value;
                }
            }
            playerHUDs[i].setTally(dw);

            // deadwood
            CardVector deadwood = cards.getDeadwood();
            deadwoodPiles[i].setCards(deadwood);
            
            // leave out the card that gets discarded
            if (!player.hasBigGin() && player.getHand().size() > 10) {
                deadwoodPiles[i].removeSubview(cards.getHighestDeadwood().node());
            }
        }
        // The computer's deadwood is rotated by π to face the player, like the computer hand.
        deadwoodPiles[1].setRotation((float) -Math.PI);
    }
	
	/**
	 * All steps run in parallel. The piles fade out and the discard indicator drops if it is the
	 * player's turn. The computer hand slides off over 0.75 s while the player hand jumps off
	 * instantly (duration 0), and the deadwood box hides.
	 */
	private Action hidePiles() {
	    Hand hand = game.getPlayerHand(0);
        HandNode hn = (HandNode)hand.handNode();
        
		Vector<Action> actions = new Vector<Action>();
		actions.add(DistortTimeAction.easeInEaseOut(new FadeAction(drawPile, HAND_END_HIDE_FADE, 0)));
		actions.add(DistortTimeAction.easeInEaseOut(new FadeAction(discardPile, HAND_END_HIDE_FADE, 0)));
		if (game.currentPlayer() == 0) {
			actions.add(animateDiscardIndicator(false));
		}
		computerHand.removeAllActions();
		actions.add(new MoveAction(computerHand, 0.75f, new Point(computerHand.getX(), -computerHand.getHeight())));
		hn.removeAllActions();
		actions.add(new MoveAction(hn, 0, new Point(hn.getX(), getHeight() + hn.getHeight())));
		actions.add(knockBox.hideDeadwood(true));
		
		return new CompositeAction(actions);
	}
	
	private Action showMelds() {
		Vector<Action> actions = new Vector<Action>();
		Vector<Action> deadwoodActions = new Vector<Action>();
		
		// The deadwood piles start past their edges so the moves below bring them on screen.
		deadwoodPiles[0].setPosition(deadwoodPositions[0].x, getHeight() + deadwoodPiles[0].getHeight());
		deadwoodPiles[1].setPosition(deadwoodPositions[1].x, -deadwoodPiles[1].getHeight());
		
		for (int a = 0; a < 2; a++) {
			deadwoodPiles[a].setVisible(true);
			deadwoodActions.add(DistortTimeAction.easeOut(new MoveAction(deadwoodPiles[a], 0.5f, deadwoodPositions[a], 
					new Point(deadwoodPositions[a].x, deadwoodPositions[a].y + (deadwoodPiles[a].getHeight()/10f * (a == 0 ? 1 : -1))))));
		}
		actions.add(new CompositeAction(deadwoodActions));
		
		// Meld slots are revealed in pairs, slot by slot, with player 0 and player 1 together, and
		// each pair waits for the one before it.
		for (int meldIdx = 0; meldIdx < 3; meldIdx++) {
			meldPiles[0][meldIdx].setVisible(true);
			meldPiles[1][meldIdx].setVisible(true);
		    actions.add(new CompositeAction(meldPiles[0][meldIdx].animateIn(), meldPiles[1][meldIdx].animateIn()));
		}
		return new SequenceAction(actions);
	}
	
	/**
	 * Each layoff maps a card to the index of the opponent's meld it joins. HashMap iteration
	 * order is unspecified, so layoffs within one player's hand may animate in any order.
	 */
	private Action showLayoffs() {
		Vector<Action> actions = new Vector<Action>();
		for (int plIdx = 0; plIdx < 2; plIdx++) {
			HashMap<Card, Integer> layoffs = game.getPlayer(plIdx).getLayoffs();
			for (Card card : layoffs.keySet()) {
				int meldIdx = layoffs.get(card);
				actions.add(showLayoff(deadwoodPiles[plIdx], card, meldPiles[(plIdx+1)%2][meldIdx], plIdx));
			}
		}
		return new SequenceAction(actions);
	}
	
	private Action showLayoff(DeadwoodNode deadwoodNode, Card card, MeldNode meldNode, int playerId) {
		Vector<Action> actions = new Vector<Action>();
		actions.add(new CallFunctionAction(new Runnable() {
			@Override
			public void run() {
				bringSubviewToFront(bonus);
			}
		}));
		// The deadwood card and the target meld are highlighted, the card's value pops up at the
		// meld's top centre, and the layer's tally drops by that value, all in parallel. Both
		// highlights are cleared afterwards.
		actions.add(new CompositeAction(
				deadwoodNode.highlightLayoff(card),
				meldNode.highlightLayoff(), 
				showBonusAt(Strings.getString("BONUS_LAYOFF_TEXT"), String.valueOf(card.value),
						new Point(meldNode.getX()+meldNode.getWidth()/2f, meldNode.getY()), game.getPlayer(playerId), 0.25f),
				playerHUDs[playerId].decrementTally(card.value)));
		actions.add(new CompositeAction(
				deadwoodNode.resetLayoff(card),
				meldNode.resetLayoff()));
		return new SequenceAction(actions);
	}
	
	private void showLayoffNow(DeadwoodNode deadwoodNode, Card card) {
		deadwoodNode.showLayoffNow(card);
	}
	
	private Action showBonusAt(final String text, final String value, Point pos, final Player player) {
		// Default hold time of 2 s, used for the gin, big gin and undercut bonuses.
		return showBonusAt(text, value, pos, player, 2f);
	}
	
	/**
	 * Text and value are set when the action runs, not when it is built, because a single bonus
	 * node is shared by every queued bonus. The label drifts 10 px toward y = 0 over 1 s while
	 * fading in for 0.5 s. It holds for waitTime, fades out for 0.5 s and is then hidden.
	 */
	private Action showBonusAt(final String text, final String value, Point pos, final Player player, final float waitTime) {
		Vector<Action> actions = new Vector<Action>();
		
		actions.add(new CallFunctionAction(new Runnable() {
			@Override
			public void run() {
				bonus.setText(text);
				bonus.setValue(value);
				showPlayerReaction(player, AvatarState.HAPPY);
			}
		}));
		
		actions.add(new PlaySoundAction("bonus_sound.ogg"));
		
		actions.add(new MoveAction(bonus, 0, pos));
		actions.add(new ChangeVisibilityAction(bonus, true));
		
		actions.add(new CompositeAction(
				MoveAction.createRelativeMovement(bonus, 1f, new Point(0, -10)),
				new SequenceAction(
					DistortTimeAction.easeInEaseOut(new FadeAction(bonus, 0.5f, 1f)),
					new WaitAction(waitTime),
					DistortTimeAction.easeInEaseOut(new FadeAction(bonus, 0.5f, 0f)))));
		
		actions.add(new ChangeVisibilityAction(bonus, false));
		
		return new SequenceAction(actions);
	}
	
	private Action showBigBonus() {
		Vector<Action> actions = new Vector<Action>();
		// Both players' bonuses play in turn; a player with no bonus adds only a zero-length wait.
		for (int i = 0; i < 2; i++) {
			actions.add(animateBigBonus(i));
		}
		return new SequenceAction(actions);
	}
	
	/**
	 * Uses the same centre x as setupMeldPhase, so the label sits over the player's melds. The
	 * player whose turn it is can earn big gin (a fixed constant) or gin (game.getGinBonus()). The
	 * other player can earn the undercut bonus. Each bonus adds the player's deadwood bonus to the
	 * tally and then pauses 0.25 s.
	 */
	private Action animateBigBonus(int playerId) {
		Player player = game.getPlayer(playerId);
		Vector<CardVector> melds = player.getHand().melds();
		int x = (int) meldPositions[playerId].x;
		int y = (int) meldPositions[playerId].y;
		if (melds.size() == 3) {
			int direction = (playerId == 0) ? 1 : -1;
			x += (fullMeldOffset * direction);
		}
		if (playerId == game.currentPlayer()) {
			if (player.hasBigGin()) {
				return new SequenceAction(
						new CompositeAction(
								showBonusAt(Strings.getString("BONUS_BIG_GIN_TEXT"),
										Strings.getString("BONUS_BIG_GIN_VALUE"),
										new Point(x, y), player),
								playerHUDs[playerId].incrementTally(player.getDeadwoodBonus() + GinRummyGame.BIG_GIN_BONUS)),
								new WaitAction(0.25f));
			} else if (player.hasGin()) {
				return new SequenceAction(
						new CompositeAction(
								showBonusAt(Strings.getString("BONUS_GIN_TEXT"),
										"+"+String.valueOf(game.getGinBonus()),
										new Point(x, y), player),
								playerHUDs[playerId].incrementTally(player.getDeadwoodBonus() + game.getGinBonus())),
								new WaitAction(0.25f));				
			}
		} else if (player.didUndercut()) {
			return new SequenceAction(
					new CompositeAction(
							showBonusAt(Strings.getString("BONUS_UNDERCUT_TEXT"),
									Strings.getString("BONUS_UNDERCUT_VALUE"),
									new Point(x, y), player),
							playerHUDs[playerId].incrementTally(player.getDeadwoodBonus() + GinRummyGame.UNDERCUT_BONUS)),
							new WaitAction(0.25f));			
		}
		return new WaitAction(0f);
	}
	
	public void showShadow(CardNode3D shadow, CardNode card) {
		// The shadow is added to the 3D layer before the layer is reparented, so it is drawn
		// wherever flipView ends up.
		flipView.addObject3D(shadow);
		
		// move the flipView next to the card
		View container = card.getSuperview();
		
		// The scene origin is converted into the container's coordinates before reparenting.
		// Offsetting flipView by that point keeps its content at the same screen position inside
		// the container.
		Point zeroGlobalPointInLocal = new Point();
		View.convertPoint(new Point(0, 0), this, container, zeroGlobalPointInLocal);
		
		// Inserting at the card's index places the 3D layer under the card in its container's draw
		// order. Nothing moves when the card sits directly in this scene or has no parent.
		if (container != this && container != null) {
			flipView.removeFromParent();
			int cardIdx = container.getSubviews().indexOf(card);
			container.insertSubview(flipView, cardIdx);
			flipView.setPosition(zeroGlobalPointInLocal.x, zeroGlobalPointInLocal.y);
		}
	}

	public void hideShadow(CardNode3D shadow) {
		flipView.removeObject3D(shadow);
		
		// move the flipView back to the top without changing its global position
		flipView.setPosition(0f, 0f);
		addSubview(flipView);
	}
	
	private void bringHandsToFront() {
		// Raises HUD 1, then HUD 0, then the player hand, so the player hand ends up topmost,
		// followed by HUD 0.
		for (int i = 1; i >= 0; i--) {
			bringSubviewToFront(playerHUDs[i]);
		}
		bringSubviewToFront(game.getPlayerHand(0).handNode());
	}

	public boolean isSceneDisappearing(){
		return sceneDisappearing;
	}
	
	@Override
	public boolean touchBegan(Touch t, TouchEvent e) {
	    // A skip flushes the queue to the next break point, and the touch is still passed on to
	    // the scene.
	    if (canSkip) {
	        actionQueue.finishToNextBreakPoint();
	    }
	    return super.touchBegan(t, e);
	}

	public GinRummyGame getGame() {
	    return game;
	}

	public void updatePlayerHUDAndSortCards() {
		// Only HUD 0 is reset here.
		playerHUDs[0].resetForResumeGame();
	}
	
	
	public void showParticleForTally(PlayerHUD playerHUD) {
		// The particle is placed at the HUD's tally point, converted from the tally view into
		// scene coordinates, with a fresh random seed. Any exception is logged and the particle
		// skipped.
		try {
			ParticleProducer particleProducer = new ParticleProducer("meldandtally.particle");
			particleProducer.setRandomSeed(Random.sharedRandom.nextInt());
			View.convertPoint(playerHUD.getTallyPoint(), playerHUD.getTally(), this, particleConversionPoint);
			particleProducer.setPosition(particleConversionPoint);
            particleSystem.addProducer(particleProducer);
		}catch (Exception ex) {
			Log.w("ginrummy", "Cannot start tally particle", ex);
		}
	}
	
	public void showMeldParticle(final Card c) {
		// Delayed by 0.25 s on the scene's own actions, so it does not hold up the queue.
		addAction(new SequenceAction(new WaitAction(0.25f), new CallFunctionAction(new Runnable() {
			@Override
			public void run() {
				doShowMeldParticle(c);
			}
		})));
	}
	
    private void doShowMeldParticle(final Card c) {
        try {
            ParticleProducer particleProducer = new ParticleProducer("meldandtally.particle");
            particleProducer.setRandomSeed(Random.sharedRandom.nextInt());
            // The node writes its local meld-particle point into the scratch point, and the next
            // line converts it in place into scene coordinates.
            c.node().meldParticlePosition(particleConversionPoint);
            
            View.convertPoint(particleConversionPoint, c.node(), this, particleConversionPoint);
            particleProducer.setPosition(particleConversionPoint);
            particleSystem.addProducer(particleProducer);
        } catch (Exception ex) {
            Log.w("ginrummy", "Cannot start meld particle", ex);
        }
    }
    
	public void newGameSkipMusic(){
		// Makes the next sceneWillDisappear skip restarting the menu music.
		shouldSkipRestartingMusic = true;
	}

	@Override
	public void adClicked(AdPoint arg0) {
		
	}

	@Override
	public void adDidHideModalView(AdPoint arg0) {
		
	}

	@Override
	public void adDidReceiveAd(AdPoint arg0) {
		
	}

	@Override
	public void adDidShowModalView(AdPoint arg0) {
		
	}

	/**
	 * Always asks the ad system to keep retrying after a failed request; the other delegate
	 * callbacks do nothing.
	 */
	@Override
	public boolean adShouldKeepTryingToGetAdAfterDelay(AdPoint arg0,
			float[] arg1) {
		return true;
	}

	@Override
	public void adWillHideModalView(AdPoint arg0) {
		
	}

	@Override
	public void adWillShowModalView(AdPoint arg0) {
		
	}
}
