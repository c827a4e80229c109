/*
 * Shows the scorecard overlay for pause, end of hand and end of game, reusing one static
 * ScoresView instance across showings. showScores sets the isShowing flag, resets the shared view
 * for the given game and type, and builds a fresh dimming background. It then adds both as
 * overlays, either at once or through the game scene's action queue. reset fills the labels,
 * rebuilds the hand rows through addScores, and queues the highlight animation plus, for end of
 * game, the bonus animations. Button taps and escape go through resume, which slides the card away
 * and ends in removeScoresView; that clears isShowing and resumes the game scene.
 */
package com.welronix.ginrummy.scene;

import com.welronix.ginrummy.GinAnalytics;
import com.welronix.ginrummy.MainApplication;
import com.welronix.ginrummy.Strings;
import com.welronix.ginrummy.Util;
import com.welronix.ginrummy.game.GinRummyGame;
import com.welronix.ginrummy.node.BonusNode;
import com.welronix.ginrummy.node.ScoresBox;
import com.welronix.system.layout.Layout;
import com.welronix.system.sound.Sound;
import com.welronix.system.sound.SoundEffect;
import com.welronix.ui.Director;
import com.welronix.ui.Font;
import com.welronix.ui.Image;
import com.welronix.ui.View;
import com.welronix.ui.action.Action;
import com.welronix.ui.action.AnimationAction;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.action.CommonAction;
import com.welronix.ui.action.CompositeAction;
import com.welronix.ui.action.DistortTimeAction;
import com.welronix.ui.action.FadeAction;
import com.welronix.ui.action.MoveAction;
import com.welronix.ui.action.RepeatForeverAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.action.WaitAction;
import com.welronix.ui.control.AbstractButton;
import com.welronix.ui.control.Button;
import com.welronix.ui.control.DialogView;
import com.welronix.ui.control.ScrollView;
import com.welronix.ui.event.KeyEvent;
import com.welronix.ui.view.ImageView;
import com.welronix.ui.view.Label;
import com.welronix.ui.view.Scene;
import com.welronix.util.Dictionary;
import com.welronix.util.Point;
import com.welronix.util.RGBAColor;
import com.welronix.util.Rect;
import com.welronix.util.Size;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Each button is registered with one of the *_ID tags, and buttonClicked switches on b.tag to
 * handle it.
 */
public class ScoresView extends LayoutView implements Button.Listener {
	/**
	 * Chooses the title image, which buttons are visible, whether the highlight scrolls first, and
	 * whether end-of-game bonuses play.
	 */
	public enum Type {
		Pause, EndHand, EndGame
	};

	private static final int HELP_ID = 1;
	private static final int MENU_ID = 2;
	private static final int CONTINUE_ID = 3;
	private static final int RESUME_ID = 4;
	private static final int SETTINGS_ID = 5;
	private static final int NEW_ID = 6;
	private static final int SOUND_ID = 7;
	private static final int REMOVE_ADS_ID = 8;
	/**
	 * Seconds waited after each game-bonus popup and after the group of line-bonus popups in
	 * showLineBonus.
	 */
	private static final float WAIT_BETWEEN_END_BONUS_TIME = 0.5f;
	
	private Button newGame;
	private Button sound;
	private Button resume;
	private Button continueGame;
	private Button settings;
	private Button removeAds;
	private ImageView title;

	private GinRummyGame game;
	private ArrayList<ScoresBox> scoreBox = new ArrayList<ScoresBox>();
	private ScrollView scoreContainer;
	private ImageView highlight;
	private Rect highlightRect;
	private Label player0Name;
	private Label player1Name;
	private Label player0Total;
	private Label player1Total;
	private Label totalLabel;
	private Type viewType;
	/**
	 * True from showScores until removeScoresView. It is static because it describes the single
	 * shared view.
	 */
	private static boolean isShowing;
	/**
	 * Created on the first showScores and reused afterwards; the static methods, and resume, act
	 * on this instance.
	 */
	private static ScoresView savedScoresView;
	/**
	 * Replaced on every showScores with a half-transparent black full-screen view, added as an
	 * overlay under the card; it also parents the optional remove-ads button.
	 */
	private View background;
	private Font scoreFont;
	private Font winnerFont;	
	private BonusNode bonusNode0;
	private BonusNode bonusNode1;

	/**
	 * Set by gotoTutorials, possibly from a background thread; the write there and the pusher's
	 * reads are synchronized on this view.
	 */
	private InstructionsScene tutorials;

	/**
	 * Private, so instances come only from showScores. It pulls named subviews from the
	 * app.ScoresView layout, sizes the scroll container to its clipping parent and builds the
	 * highlight bar.
	 */
	private ScoresView() {
		super("app.ScoresView");

		newGame = (Button)getView("New");
		sound = (Button)getView("Sound");
		resume = (Button)getView("Resume");
		continueGame = (Button)getView("Continue");
		settings = (Button)getView("Settings");
		scoreBox = new ArrayList<ScoresBox>();
		title = (ImageView)getView("Title");

		LayoutView scrollContent = (LayoutView)getView("ScrollContent");
		scoreContainer = (ScrollView)scrollContent.getView("Container");
		scrollContent.setClippingEnabled(true);
		scoreContainer.setSize(scrollContent.getWidth(),scrollContent.getHeight());
		highlight = new ImageView();

		Image image = Image.getImage("scorecard_highlight.ctx");
		highlight.setImage(image);
		highlight.setDrawMode(ImageView.DrawMode.STRETCH);
		highlight.setSize(scoreContainer.getWidth(), image.getHeight());
		// highlightRect is the highlight's slide target. Its y is set later by addScores, and its
		// height adds the bottom buffer to the bar height.
		highlightRect = new Rect(0, -highlight.getHeight(), highlight.getWidth(), highlight.getHeight() + getVerticalBottomBuffer());

		// The sound switch mirrors master audio; showScores syncs it again each time because the
		// view is reused.
		sound.setSelected(Sound.getMasterAudioEnabled());
		sound.setBehavior(AbstractButton.Behavior.SWITCH);

		LayoutView header = (LayoutView)getView("Header");
		player0Name = (Label)header.getView("Player0Name");
		player1Name = (Label)header.getView("Player1Name");
		LayoutView footer = (LayoutView)getView("Footer");
		player0Total = (Label)footer.getView("Player0Total");
		player1Total = (Label)footer.getView("Player1Total");
		totalLabel = (Label)footer.getView("Hand");

		addButtonListener("Help", this, HELP_ID);
		addButtonListener("Menu", this, MENU_ID);
		addButtonListener("Continue", this, CONTINUE_ID);
		((Button)getView("Continue")).logEventOnTap("ContinueButton");
		addButtonListener("Resume", this, RESUME_ID);
		addButtonListener("Settings", this, SETTINGS_ID);

		((Button)getView("New")).logEventOnTap("NewButton");
		addButtonListener("New", this, NEW_ID);
		addButtonListener("Sound", this, SOUND_ID);

		// Normal and winner fonts; reset swaps them between the two players' name and total
		// labels.
		scoreFont = Layout.getDefaultProperties().getChildDictionary("ui.Label.Scorecard", false).getFont("font");
		winnerFont = Layout.getDefaultProperties().getChildDictionary("ui.Label.ScorecardWinner", false).getFont("font");
		// Bonus popups at 60% scale; reset hides them, and the end-game bonus actions show them.
		bonusNode0 = new BonusNode();
		addSubview(bonusNode0);
		bonusNode0.setScale(.6f);
		bonusNode1 = new BonusNode();
		addSubview(bonusNode1);
		bonusNode1.setScale(.6f);
	}

	public static boolean isShowing() {
		return isShowing;
	}

	public static void showScores(final GinRummyGame game, final Type type) {
		// Only one scorecard can be up at a time; removeScoresView clears this flag. One left in the
		// window of an activity since recreated (same process) is not up.
		if (isShowing && (savedScoresView.getWindow() == null || savedScoresView.getWindow() == Director.getKeyWindow())) {
			return;
		}
		// Set before anything else, so a second call made before removal returns at the check
		// above.
		isShowing = true;
		// Every non-Pause type, EndGame included, is logged under the end-of-hand name.
		if (type == Type.Pause) {
			GinAnalytics.showView("Pause Menu");
		} else {
			GinAnalytics.showView("End of Hand Score screen");
		}
		if (savedScoresView == null) {
			savedScoresView = new ScoresView();
		}
		final ScoresView view = savedScoresView;
		view.sound.setSelected(Sound.getMasterAudioEnabled());
		// A null type skips reset, which keeps the previous game, labels and rows.
		if (type != null) {
			view.reset(game, type);
		}

		// The background from a previous showing is detached before a new one replaces it.
		if (view.background != null && view.background.getParentNode() != null) {
			view.background.removeFromParent();
		}
		view.background = new View();
		view.background.setSize(new Size(Director.screenSize));
		view.background.setBackgroundColor(new RGBAColor(0, 0, 0, .5f));

		if (MainApplication.getMainApplication().shouldShowAds()) {
			view.removeAds = new Button();
			view.removeAds.setBackgroundForState(0, Image.getImage("button_removeAds.ctx"));
			view.removeAds.sizeToFit();
			view.removeAds.setAnchorPoint(.5f, .5f);
			// The button is centred horizontally. Vertically it sits halfway between the screen
			// height and 90% of the card height; for a 1000 high screen and a 600 high card, that
			// is (1000 + 540) / 2 = 770.
			view.removeAds.setPosition(view.background.getWidth()/2f, (view.background.getHeight() + view.getHeight()*9f/10f)/2f);
			view.background.addSubview(view.removeAds);
			view.addButtonListener(view.removeAds, view, REMOVE_ADS_ID);
		}

		GameScene gameScene = game.getGameScene();
		// The card is shown at once only when the game scene is current and not leaving; otherwise
		// display waits in the game scene's action queue.
		if (Director.getCurrentScene() == gameScene && !gameScene.isSceneDisappearing()) {
			showScoresInternal(view, type);
		} else {
			gameScene.actionQueue.addRunnableAction(new Runnable() {
				public void run() {
					showScoresInternal(view, type);
				}
			});
		}
	}

	/**
	 * Brings the card in, animated or placed directly, then adds both overlays, pauses the game
	 * scene if it is current and turns on key events for the card.
	 */
	private static void showScoresInternal(final ScoresView view, final Type type) {
		if (GameScene.shouldAnimate()) {
			view.background.setOpacity(0);
			view.background.addAction(new FadeAction(view.background, 1, 1));

			// The card starts fully above the screen. The move's points run from -height through
			// height/10 to -height/10, so a 600 high card goes -600, 60, -60.
			view.setY(-view.getHeight());
			SoundEffect.getSoundEffectNamed("scoreboard_down.ogg").play();
			view.addAction(DistortTimeAction.easeOut(new MoveAction(view, 0.5f,
					new Point(view.getX(), -view.getHeight()), new Point(view.getX(), view.getHeight() / 10f),
					new Point(view.getX(), -view.getHeight() / 10f))));
		} else {
			view.background.setOpacity(1);
			view.setY(0);
		}

		// Interstitials appear only for end of hand and end of game. Game-scene input is off
		// before the modal input handler starts and back on after the call returns; the
		// interstitial's callback stops the handler.
		if (type != Type.Pause && MainApplication.getMainApplication().shouldShowAds()) {
			view.game.getGameScene().setInteractionEnabled(false);
			Director.startRunningModalInputHandler(new Runnable() {

				@Override
				public void run() {
					MainApplication.getMainApplication().showInterstitial(
						(type == Type.EndGame) ? "endOfGame_interstitial" : "betweenHands_interstitial", new Runnable() {
							public void run() {
								Director.stopRunningModalInputHandler();
							}
						});
				}
			});
			view.game.getGameScene().setInteractionEnabled(true);
		}

		// The background is added first so the card lies on top of it.
		Director.addOverlayView(view.background);
		Director.addOverlayView(view);

		if (Director.getCurrentScene() instanceof GameScene) {
			view.game.getGameScene().pauseGame();
			view.game.getGameScene().hideAd();
		}

		// removeScoresView turns this off again when the card is dismissed.
		Director.getKeyWindow().setSendKeyEvents(view, true);
	}

	/**
	 * Prepares the reused view for one showing. It stops leftover actions, sets the title and
	 * button layout for the type, fills names and totals, rebuilds rows, and queues the highlight
	 * and bonus actions.
	 */
	private void reset(GinRummyGame game, Type type) {
		Dictionary newDict = Layout.getDefaultProperties().getChildDictionary("app.ScoresView.New", true);
		this.game = game;
		viewType = type;
		this.setAnchorPoint(.5f, 0.0f);
		this.setX(Director.screenSize.width/2f);
		bonusNode0.setVisible(false);
		bonusNode1.setVisible(false);
		// Clears actions from a previous showing, such as the endless win animation, before new
		// ones are added.
		finishAllActions();
		// A tie counts as a win for player 0, both for the title and for which labels get the
		// winner font.
		boolean humanWin = (game.getScore(0) >= game.getScore(1));
		if (type == Type.EndGame) {
			if (humanWin) {
				title.setImageName("scorecard_text_youwin_1.ctx");
				SoundEffect.getSoundEffectNamed("game_win.ogg").play();
				
				addAction(createWinAnimation());
			} else {
				title.setImageName("scorecard_text_lose.ctx");
				SoundEffect.getSoundEffectNamed("game_lose.ogg").play();
			}
			// At end of game, New takes the absolute overposition. In pause, position is scaled by
			// the card size, so (0.5, 0.8) on a 400x600 card gives (200, 480).
			newGame.setAnchorPoint(newDict.getPoint("overanchor"));
			newGame.setPosition(newDict.getPoint("overposition"));
		} else if (type == Type.EndHand) {
			title.setImageName("scorecard_text_score.ctx");
		} else {
			title.setImageName("scorecard_text_paused.ctx");
			newGame.setAnchorPoint(newDict.getPoint("anchor"));
			Point position = newDict.getPoint("position");
			newGame.setPosition(getWidth()*position.x, getHeight()*position.y);
		}

		// EndHand shows only Continue, Pause shows New, Sound and Resume, and EndGame shows New
		// and Settings.
		newGame.setVisible(type != Type.EndHand);
		settings.setVisible(type == Type.EndGame);
		continueGame.setVisible(type == Type.EndHand);
		sound.setVisible(type == Type.Pause);
		resume.setVisible(type == Type.Pause);

		player0Name.setText(game.getPlayer(0).getName());
		player1Name.setText(game.getPlayer(1).getName());
		player0Total.setText(Integer.toString(game.getScore(0)));
		player1Total.setText(Integer.toString(game.getScore(1)));
		if (humanWin) {
			player0Name.setFont(winnerFont);
			player1Name.setFont(scoreFont);
			player0Total.setFont(winnerFont);
			player1Total.setFont(scoreFont);
		} else {
			player0Name.setFont(scoreFont);
			player1Name.setFont(winnerFont);
			player0Total.setFont(scoreFont);
			player1Total.setFont(winnerFont);
		}
		// The footer shows the game-to string followed by the target score.
		totalLabel.setText(Strings.getString("GAME_TO_STR") + game.getWinScore());
		totalLabel.sizeToFit();

		
		addScores(type);
		
		// At end of game the bonus sequence scrolls to the first row and the highlight slides
		// without scrolling; other types scroll to the bottom first.
		if (type == Type.EndGame) {
			addAction(showLineBonus());
			addAction(showHighlight(false));
		} else {
			addAction(showHighlight(true));
		}
	}

	private int getVerticalBottomBuffer() {
		return getLayoutDictionary().getInt("verticalBottomBuffer");
	}

	private int getVerticalTopBuffer(){
		return getLayoutDictionary().getInt("verticalTopBuffer");
	}

	/**
	 * Rebuilds the scorecard rows and returns the content height: top buffer, rows, border and
	 * bottom buffer. It always draws at least four rows, or one per hand played when there are
	 * more. The highlight is re-added first so that it lies beneath the rows.
	 */
	private int addScores(Type type) {
		int y = getVerticalTopBuffer();
		int scoreRows = game.getPlayer(0).getHandsPlayed();

		scoreContainer.getContentView().removeAllSubviews();
		scoreContainer.getContentView().addSubview(highlight);
		scoreBox.clear();

		for (int i=0; i<Math.max(4, scoreRows); i++) {
			// The row whose index equals the hand count becomes the highlight target, and the bar
			// is put back above the top so showHighlight slides it in. If the hand count is past
			// the last row, highlightRect keeps its old y.
			if (i == game.getHandCount()) {
				highlight.setY(-highlight.getHeight());	
				highlightRect.y = y;
			}

			// Played hands are filled in; when paused, the hand in progress is shown too
			ScoresBox row;
			if (i < scoreRows || type == Type.Pause && i == scoreRows) {
				row = new ScoresBox(Integer.toString(i+1), Integer.toString(game.getPlayer(0).getScoreForHand(i)),
					Integer.toString(game.getPlayer(1).getScoreForHand(i)), (i%2 == 0));
			} else {
				// With 2 hands played, Pause fills rows 0 to 2 and EndHand fills only rows 0 and
				// 1; row 3 is blank either way. Shading alternates by even index.
				row = new ScoresBox("", "", "", (i%2 == 0));
			}
			scoreBox.add(row);
			// Each row is centred horizontally and stacked below the previous one by that row's
			// height.
			row.setPosition((scoreContainer.getWidth() - row.getWidth())/2f, y);
			scoreContainer.getContentView().addSubview(row);
			y += row.getHeight();
		}

		ImageView bottomBorder = new ImageView("scorecard_rows_border.ctx");
		bottomBorder.setPosition((scoreContainer.getWidth()-bottomBorder.getWidth())/2f, y);
		scoreContainer.getContentView().addSubview(bottomBorder);
		scoreContainer.getContentView().sizeToFit();
		// The content grows by three border heights beyond its fitted size before the scroll
		// extents are reset.
		scoreContainer.getContentView().setHeight(scoreContainer.getContentView().getHeight() + bottomBorder.getHeight()*3);
		scoreContainer.resetScrollSize();
		y += bottomBorder.getHeight();
		return y+getVerticalBottomBuffer();
	}

	/**
	 * Returns an action that slides the highlight to highlightRect's position over half a second.
	 * The optional scroll happens when this method is called, not when the action runs.
	 */
	private Action showHighlight(boolean moveToHighlight) {
		if (moveToHighlight) {
			// Scrolls to the bottom page. With content 700 high, a 400 high container and 22 px pages,
			// the 300 px offset is page 14 (rounded up).
			scoreContainer.scrollToPage(0, (int)Math.ceil((scoreContainer.getContentView().getHeight()-scoreContainer.getHeight())/scoreContainer.getPageHeight()),false);	
		}
		return DistortTimeAction.easeIn(new MoveAction(highlight, .5f, highlightRect.getPosition()));
	}

	@Override
	public final void buttonClicked(Button b) {
		boolean forceScoresRedisplay = false;
		switch (b.tag) {
		case HELP_ID:
			resume();
			gotoTutorials();
			forceScoresRedisplay = true;
			break;
		case MENU_ID:
			resume();
			gotoMainMenu();
			break;
		case CONTINUE_ID:
		case RESUME_ID:
			resume();
			break;
		case SETTINGS_ID:
			resume();
			game.getGameScene().pushScene(new GameSetupScene(0, 1, false));
			forceScoresRedisplay = true;
			break;
		// A forfeit is confirmed only while a current game exists; any answer but Yes returns and
		// leaves the card up.
		case NEW_ID:
			if (MainApplication.getMainApplication().getCurrentGame() != null) {
				GinAnalytics.showView("Forfeit Prompt");
				DialogView dlg = DialogView.createDialog(DialogView.DialogType.YES_NO, Strings.getString("FORFEIT_PROMPT"));
			
			if (dlg.showModal().getResult() != DialogView.DialogResult.YES) {
				return;
			}
			}
			
			startNewGame();
			break;
		case SOUND_ID:
			// The switch's selected state after the tap becomes the master audio setting.
			Sound.setMasterAudioEnabled(b.getSelected());
			break;
		case REMOVE_ADS_ID:
			MainApplication.getMainApplication().gotoBuyNow();
			break;
		}

		if (forceScoresRedisplay) {
			game.getGameScene().redisplayScoresView();
		}
	}

	/**
	 * Does nothing once game is null, so a repeated call cannot start twice. Otherwise it starts
	 * fresh on the game scene, clears the reference and dismisses the card. It then moves to a
	 * non-interactive background scene whose action calls beginGame.
	 */
	private void startNewGame() {
		if (game != null) {
			game.getGameScene().newGameSkipMusic();
			game = null;
			final Scene scene = new BackgroundScene(null, true, 0, 0);
			MoveToSceneTransition moveToSceneTransition = new MoveToSceneTransition();
			moveToSceneTransition.setAnimateDirection(0, 1);
			scene.setInteractionEnabled(false);
			resume();
			Director.replaceScene(scene, moveToSceneTransition);
			scene.addAction(new CallFunctionAction(new Runnable() {
				@Override
				public void run() {
					MainApplication mainApplication = MainApplication.getMainApplication();
					mainApplication.beginGame();
				}
				
			}));
			GinAnalytics.gameStarted();
		}
	}

	/**
	 * Works on the static shared view. When animating, input is turned off during the half-second
	 * slide, the background fades, and removeScoresView runs after the move; otherwise removal
	 * happens at once.
	 */
	private void resume() {
		if (GameScene.shouldAnimate()) {
			SoundEffect.getSoundEffectNamed("scoreboard_down.ogg").play();
			savedScoresView.setInteractionEnabled(false);
			background.addAction(new FadeAction(background, .5f, 0f));
			// The path runs from the current position down to height/10, then fully off the top to
			// -height.
			savedScoresView.addAction(new SequenceAction(DistortTimeAction.easeIn(new MoveAction(savedScoresView, .5f,
					new Point(savedScoresView.getX(), savedScoresView.getY()), new Point(savedScoresView.getX(),
							savedScoresView.getHeight() / 10f), new Point(savedScoresView.getX(),
							-savedScoresView.getHeight()))), new CallFunctionAction(new Runnable() {
				@Override
				public void run() {
					removeScoresView();
				}
			})));
		} else {
			removeScoresView();
		}
	}
	
	/**
	 * When animating, this waits half a second, the length of resume's slide, before the game
	 * scene goes to the main menu.
	 */
	public void gotoMainMenu() {

		if (GameScene.shouldAnimate()) {
			this.addAction(new SequenceAction(new WaitAction(0.5f), new CallFunctionAction(new Runnable() {
				@Override
				public void run() {
					game.getGameScene().gotoMainMenu();
				}
			})));
		} else {
			game.getGameScene().gotoMainMenu();
		}
	}

	/**
	 * When animating, a new thread fetches the shared tutorials scene while the card slides away.
	 * After half a second, tutorialPusher polls under the lock every 100 ms until the scene is
	 * set, then pushes it. Without animation, the fetch and push run inline.
	 */
	public void gotoTutorials() {
		Runnable tutorialPusher = new Runnable() {
			@Override
			public void run() {
				synchronized (ScoresView.this) {
					// Wait for the background thread to finish loading the tutorials scene; wait()
					// lets go of the lock that the loading thread takes.
					while (tutorials == null) {
						try {
							ScoresView.this.wait(100);

						} catch (InterruptedException e) {
							// An interrupt stops the wait and the push, as there is no scene to push.
							return;
						}
					}

					tutorials.setupBackground(0, -1);
					game.getGameScene().pushScene(tutorials);
				}
			}
		};

		// Cleared first, so the pusher waits for this call's fetch rather than using a scene from
		// an earlier tap.
		tutorials = null;

		if (GameScene.shouldAnimate()) {
			new Thread() {
				public void run() {
					synchronized (ScoresView.this) {
						tutorials = InstructionsScene.getSharedTutorialsScene(false, 0, -1);
					}

				}
			}.start();

			this.addAction(new SequenceAction(new WaitAction(0.5f), new CallFunctionAction(tutorialPusher)));
		} else {
			tutorials = InstructionsScene.getSharedTutorialsScene(false, 0, -1);
			tutorialPusher.run();
		}
	}

	/**
	 * Escape dismisses the card like Resume, and at end of game it also goes to the main menu.
	 * Always returns true.
	 */
	@Override
	public boolean escapePressed(KeyEvent e) {
		resume();
		if (viewType == Type.EndGame) {
			gotoMainMenu();
		}
		return true;
	}

	/**
	 * Last step of dismissal. It resumes the game scene and shows its ad if it is current, removes
	 * both overlays, stops key events, and clears isShowing so showScores can run again.
	 * Interaction is restored because resume turned it off for the slide.
	 */
	private static void removeScoresView() {
		if (savedScoresView.viewType == Type.Pause) {
			GinAnalytics.hideView("Pause Menu");
		}
		if (Director.getCurrentScene() instanceof GameScene) {
			GameScene gameScene = (GameScene)Director.getCurrentScene();
			gameScene.resumeGame();
			gameScene.showAd();
		}

		Director.removeOverlayView(savedScoresView);
		Director.removeOverlayView(savedScoresView.background);
		
		Director.getKeyWindow().setSendKeyEvents(savedScoresView, false);
		isShowing = false;

		savedScoresView.setInteractionEnabled(true);
	}

	/**
	 * Animates title frames youwin_1 to youwin_13, with half a second before and three seconds
	 * after, and repeats forever. reset calls finishAllActions before adding new actions on the
	 * next showing.
	 */
	private Action createWinAnimation() {
		Vector<String> names = new Vector<String>();
		for (int i=1; i<14; i++) {
			names.add("scorecard_text_youwin_" + i + ".ctx");
		}

		return new RepeatForeverAction(new SequenceAction(new WaitAction(.5f), new AnimationAction(title, 20, names.toArray(new String[0])), 
				new WaitAction(3f)));
	}

	/**
	 * Scrolls to the page holding the first row, which always exists because addScores makes at
	 * least four. It then builds a sequence: a one-second wait, each nonzero game bonus in player
	 * order with a pause after it, all nonzero line bonuses grouped with a pause after, then each
	 * nonzero shutout bonus.
	 */
	private Action showLineBonus() {
		scoreContainer.scrollToPage((int)(scoreBox.get(0).getRect().x/scoreContainer.getPageWidth()), 
				(int)(scoreBox.get(0).getRect().y/scoreContainer.getPageHeight()), false);
		Vector<Action> actions = new Vector<Action>();
		actions.add(new WaitAction(1f));
		for (int i=0; i<2; i++) {
			if (game.getGameBonus(i) != 0) {
				actions.add(showEndGameBonus(i, game.getGameBonus(i), Strings.getString("BONUS_GAME_TEXT")));
				actions.add(new WaitAction(WAIT_BETWEEN_END_BONUS_TIME));
			}
		}

		Vector<Action> lineBonuses = new Vector<Action>();
		for (int i=0; i<2; i++) {
			if (game.getLineBonus(i) != 0) {
				lineBonuses.add(showEndGameBonus(i, game.getLineBonus(i), Strings.getString("BONUS_LINE_TEXT")));
			}
		}
		// An empty line-bonus list still adds an empty composite and the wait after it.
		actions.add(new CompositeAction(lineBonuses));
		actions.add(new WaitAction(WAIT_BETWEEN_END_BONUS_TIME));
		for (int i=0; i<2; i++) {
			if (game.getShutoutBonus(i) != 0) {
				actions.add(showEndGameBonus(i, game.getShutoutBonus(i), Strings.getString("BONUS_SHUTOUT_TEXT")));
			}
		}

		return new SequenceAction(actions);
	}

	/**
	 * Groups three actions in a CompositeAction: bringing the player's popup to the front, showing
	 * it at that player's shutout position, and, after 0.25 s, adding the amount to the total
	 * label. For a total of 120 and a bonus of 25, the popup shows +25 and the label becomes 145.
	 */
	private Action showEndGameBonus(final int playerId, final int bonusAmount, final String bonusName) {
		final BonusNode bonusNode = (playerId == 0) ? bonusNode0 : bonusNode1;
		Vector<Action> actions = new Vector<Action>();

		actions.add(new CallFunctionAction(new Runnable() {
			@Override
			public void run() {
				bringSubviewToFront(bonusNode);
			}
		}));

		actions.add(showBonusAt(bonusNode, bonusName, "+" + (Integer.toString(bonusAmount)), getShutoutPos(playerId)));
		actions.add(new SequenceAction(new WaitAction(.25f), new CallFunctionAction(new Runnable() {
			public void run() {
				if (playerId== 0) {
					// The current label text is parsed, so each bonus adds onto totals already
					// raised by earlier bonuses.
					int total = Integer.parseInt(player0Total.getText().toString()) + bonusAmount;					
					player0Total.setText(Integer.toString(total));
				} else {
					int total = Integer.parseInt(player1Total.getText().toString()) + bonusAmount;					
					player1Total.setText(Integer.toString(total));
				}
			}
		})));
		return new CompositeAction(actions);
	}

	/**
	 * Sets the popup text and value, plays the bonus sound, jumps the popup to pos in zero time
	 * and makes it visible. It then moves the popup by (0, -10) over one second, alongside a 0.5 s
	 * fade in, 1 s hold and 0.5 s fade out, and finally hides it.
	 */
	private Action showBonusAt(final BonusNode bonusNode, final String text, final String value, Point pos) {
		Vector<Action> actions = new Vector<Action>();
		actions.add(new CallFunctionAction(new Runnable() {
			@Override
			public void run() {
				bonusNode.setText(text);
				bonusNode.setValue(value);
			}
		}));
		actions.add(new Util.PlaySoundAction("bonus_sound.ogg"));
		actions.add(new MoveAction(bonusNode, 0f, pos));
		actions.add(new CommonAction.ChangeVisibilityAction(bonusNode, true));
		float fadeTime = .5f;
		actions.add(new CompositeAction(MoveAction.createRelativeMovement(bonusNode, 1f, new Point(0, -10)), 
				new SequenceAction(DistortTimeAction.easeInEaseOut(new FadeAction(bonusNode, fadeTime, 1f)),
				new WaitAction(1f),
				DistortTimeAction.easeInEaseOut(new FadeAction(bonusNode, fadeTime, 0f)))));
		actions.add(new CommonAction.ChangeVisibilityAction(bonusNode, false));
		return new SequenceAction(actions);
	}

	/**
	 * Both positions are read from this view's layout dictionary.
	 */
	private Point getShutoutPos(int playerId) {
		return (playerId == 0) ? getLayoutDictionary().getPoint("player0ShutoutPos") : getLayoutDictionary().getPoint("player1ShutoutPos");
	}
	
	/**
	 * Hides the button only on the current shared view; the next showScores creates a new button
	 * only if shouldShowAds is true.
	 */
	public static void removeRemoveAdsButton() {
		if (savedScoresView != null && savedScoresView.removeAds != null) {
			savedScoresView.removeAds.setVisible(false);
		}
	}

}
