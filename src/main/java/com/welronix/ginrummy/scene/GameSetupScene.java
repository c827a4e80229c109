/*
 * Builds the settings screen: a dialog window whose scroll view holds a panel with a horizontally
 * paged avatar picker, a name row with an edit button, and two notch sliders for difficulty and
 * winning score. The constructor creates every control, then setupNode stacks them vertically and
 * loadSettings pushes stored preferences into them; popScene calls saveSettings to write them
 * back. Scrolling the avatar strip updates currentScrollLocation, which drives the highlight and
 * happy/idle animations and is saved as the avatar index. Slider moves made outside loadSettings
 * make popScene show a notice dialog.
 */
package com.welronix.ginrummy.scene;

import android.content.DialogInterface;

import com.welronix.ginrummy.GinAnalytics;
import com.welronix.ginrummy.MainApplication;
import com.welronix.ginrummy.Strings;
import com.welronix.ginrummy.Util;
import com.welronix.ginrummy.game.Player;
import com.welronix.ginrummy.node.NotchSlider;
import com.welronix.system.Preferences;
import com.welronix.system.layout.Layout;
import com.welronix.ui.Director;
import com.welronix.ui.Font;
import com.welronix.ui.View;
import com.welronix.ui.action.Action;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.action.ColorAction;
import com.welronix.ui.action.CompositeAction;
import com.welronix.ui.action.DistortTimeAction;
import com.welronix.ui.action.FadeAction;
import com.welronix.ui.action.RepeatForeverAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.action.WaitAction;
import com.welronix.ui.control.Button;
import com.welronix.ui.control.DialogView;
import com.welronix.ui.control.ScrollView;
import com.welronix.ui.view.ImageView;
import com.welronix.ui.view.Label;
import com.welronix.util.Dictionary;
import com.welronix.util.RGBAColor;

import java.util.Vector;

public class GameSetupScene extends BackgroundScene implements NotchSlider.Listener {
	private static final float COLOR_TRANSITION_TIME = 0.2f;
	private LayoutView view;
	private ScrollView scrollView;
	private Button editNameButton;
	private Label nameLabel;
	private NotchSlider difficultySelector;
	private NotchSlider winScoreSelector;
	private LayoutView avatarChooser;
	private ScrollView avatarImagesContainer;
	private Vector<ImageView> avatarImageViews;
	private ImageView avatarAnimation;
	/**
	 * Holds the rounded x last passed to the avatar strip's setScrollLocation; the code compares
	 * it with avatar indices and saves it as avatar_index, so it acts as the selected avatar.
	 */
	private int currentScrollLocation;
	private int startAvatarWidth, startAvatarX;
	
	/**
	 * Index, in both avatar arrays, of the one avatar whose animations use separate eyes and light
	 * overlay images instead of a single frame swap; it also keeps idle overlays while unselected.
	 */
	public static final int GUS_INDEX = 5;

	/**
	 * Selector images, one page per avatar; the same index picks the entry in AVATAR_IMAGE_NAMES
	 * and is what gets stored as avatar_index, so both arrays must stay in the same order.
	 */
	private static final String[] AVATAR_CREATION_NAMES = new String[] {
		"character_barnaby_1_selectorVersion.ctx",
		"character_betsy.ctx",
		"character_claude.ctx",
		"character_eudora.ctx",
		"character_gordon.ctx",
		"character_gus.ctx",
		"character_kristof.ctx",
		"character_lihua.ctx",
		"character_melba.ctx",
		"character_porkins.ctx",
		"character_suzette_1_selectorVersion.ctx",
	};
	
	/**
	 * Base names; animation frames are built by appending suffixes such as _idle.ctx, _happy.ctx
	 * or _idle_eyes_blink.ctx.
	 */
	private static final String[] AVATAR_IMAGE_NAMES = new String[] {
		"character_barnaby",
		"character_betsy",
		"character_claude",
		"character_eudora",
		"character_gordon",
		"character_gus",
		"character_kristof",
		"character_lihua",
		"character_melba",
		"character_porkins",
		"character_suzette",
	};
	
	/**
	 * Win-score slider notches in order; preferences store the score value, not the notch, so
	 * notch 2 saves 250 and loadSettings searches this array to map back.
	 */
	public static final int[] WIN_SCORE = {100, 150, 250, 300};
	
	private static final float BLACK_ADDITION = .75f;
	private static final RGBAColor HIGHLIGHT_COLOR = new RGBAColor(1f, 1f, 1f, 1f);
	/**
	 * Unselected avatars are tinted to 75% grey at 0.8 alpha; HIGHLIGHT_COLOR returns the selected
	 * one to full white.
	 */
	private static final RGBAColor DARKEN_COLOR = new RGBAColor(BLACK_ADDITION, BLACK_ADDITION, BLACK_ADDITION, .8f);
	
	private static final float PARTIALLY_TRANSPARENT = .8f;
	
	/**
	 * When set, the scene asks for a name as soon as it appears and starts the music when it
	 * leaves.
	 */
	private boolean firstTime;
	private boolean inLoadSettings; //sliderChanged is called while loadSettings sets the sliders, but those changes shouldn't trigger the popup
	/**
	 * Set by sliderChanged and read only by popScene; it is never cleared, so moving a slider back
	 * to its old value still shows the notice.
	 */
	private boolean showDifficultyOrScorePopup;
	
	public GameSetupScene(int x, int y, boolean firstTime) {
		super(null, true, x, y);
		
		this.firstTime = firstTime;
		inLoadSettings = false;
		showDifficultyOrScorePopup = false;
		
		// adds the notchslider creator to the layout view
		LayoutView.LayoutItemCreator sliderMaker = new LayoutView.LayoutItemCreator() {
			public View createItem(String cls, Dictionary item, LayoutView containingView) {
				if (cls.equals("slider")) {
					Object optionsObj = item.get("options");
					String[] options;
					if (optionsObj instanceof String) {
						options = Strings.getStringArray(item.getString("options")).toArray(new String[0]);
					} else {
						options = item.getList("options").toArray(new String[0]);
					}
					NotchSlider slider = new NotchSlider(options, Strings
							.getString(item.getString("header")));
					slider.setListener(GameSetupScene.this);
					return slider;
				}
				return null;
			}

		};
		
		LayoutView dialogWindow = new LayoutView("app.DialogWindow");
		Label title = (Label) dialogWindow.getView("Title");
		title.setText(Strings.getString("SETTINGS_TITLE"));
		title.sizeToFit();
		addSubview(dialogWindow);
		LayoutView scrollContent = (LayoutView) dialogWindow
				.getView("ScrollContent");
		scrollView = (ScrollView) scrollContent.getView("Container");
		scrollView.setSize(scrollContent.getSize());
		
		// The creator is registered only while app.GameSetupView is built, so only that layout's
		// sliders get this scene as their listener.
		LayoutView.addItemCreator(sliderMaker, "slider");
		view = new LayoutView("app.GameSetupView");
		LayoutView.removeItemCreator("slider");
		
		editNameButton = (Button) view.getView("EditNameButton");
		editNameButton.addListener(new Button.Listener() {
			public void buttonClicked(Button button) {
				getUserName();
			}
		});
		
		nameLabel = (Label) view.getView("Name");
		
		Button backButton = (Button) view.getView("BackButton");

		// The back button is detached from the panel and re-added to the scene only when either
		// device or build check passes; otherwise it stays detached.
		backButton.removeFromParent();
		if (MainApplication.getMainApplication().isNookDevice() 
			|| MainApplication.getMainApplication().isAmazonBuild()) {
			addSubview(backButton);
		}
		backButton.setPosition(Director.screenSize.width * 0.02f, Director.screenSize.height * 0.98f);
		backButton.logEventOnTap("SaveButton");
		backButton.addListener(new Button.Listener() {
			public void buttonClicked(Button button) {
				popScene();
			}
		});
		
		avatarChooser = (LayoutView) view.getView("ChangeAvatar");
		final LayoutView scrollContainer = (LayoutView) avatarChooser.getView("ScrollContent");
		
		avatarChooser.sizeToFit();
		Dictionary dict = scrollContainer.getLayoutDictionary().getChildDictionary("Avatars", false);
		// Rounds the scroll x, so 2.4 gives 2 and 2.6 gives 3, and restarts the highlight
		// animations only when that rounded value changes, not on every scroll step.
		avatarImagesContainer = new ScrollView() {
			@Override
			public void setScrollLocation(float x, float y) {
				if (currentScrollLocation != (int) (x + .5f)) {
					currentScrollLocation = (int) (x + .5f);
					setupAnimationsForCurrentSelection();
				}
				
				super.setScrollLocation(x, y);
			}
		};
		avatarImagesContainer.setClippingEnabled(true);
		avatarImagesContainer.setSize(dict.getSize("size"));
		avatarImageViews = new Vector<ImageView>();
		// A single overlay view shared by all pages; only the selected avatar hosts it at any
		// time, and the happy/idle loop runs on it.
		avatarAnimation = new ImageView();
		float imageScale = dict.getFloat("imageScale");
		startAvatarX = dict.getInt("startX");
		int pageWidth = dict.getInt("pageWidth");
		// Places avatar i at startAvatarX + i * pageWidth; with startX 40 and pageWidth 200,
		// avatar 3 sits at x 640. The stored avatar gets the overlay and the happy/idle loop; the
		// rest are darkened, and the GUS_INDEX page also receives its static idle overlays.
		for (int i = 0; i < AVATAR_CREATION_NAMES.length; i++) {
			ImageView view = new ImageView(AVATAR_CREATION_NAMES[i]);
			avatarImagesContainer.getContentView().addSubview(view);
			view.setPosition(startAvatarX + i * pageWidth, 0);
			view.setScale(imageScale);
			if (startAvatarWidth == 0) {
				startAvatarWidth = (int) (view.getWidth() * imageScale);
			}
			if (i != Preferences.getSharedPreferences().getInt("avatar_index")){
				view.setColor(DARKEN_COLOR);
				if (i == GUS_INDEX) {
					getIdleAnimation(view, i, true);
				}
			} else {
				view.addSubview(avatarAnimation);
				view.addAction(getHappyAnimation(avatarAnimation, i));
				setupHappyIdleLoop(view, i);
			}
			avatarImageViews.add(view);
		}
		scrollContainer.addSubview(avatarImagesContainer);
		avatarImagesContainer.getContentView().sizeToFit();
		// The page width matches the spacing used above, so each page holds exactly one avatar.
		avatarImagesContainer.setPageWidth(pageWidth);
		
		difficultySelector = (NotchSlider) view.getView("Difficulty");
		difficultySelector.setAnchorPoint(.5f, 0);
		winScoreSelector = (NotchSlider) view.getView("WinScore");
		winScoreSelector.setAnchorPoint(.5f, 0);
		
		// Layout must precede loadSettings, and loadSettings must run last so the slider changes
		// it makes happen while inLoadSettings is set.
		setupNode();
		loadSettings();
	}
	
	public void sceneDidAppear(boolean animated) {
		super.sceneDidAppear(animated);
		if (firstTime) {
			getUserName();
		}
	}
	
	public void sceneWillDisappear(boolean animated) {
		super.sceneWillDisappear(animated);
		if (firstTime) {
			MainApplication.getMainApplication().playMusic();
		}
	}
	
	/**
	 * A stored name longer than 12 characters is cut to 12 before editing. The dialog is built
	 * inside runOnUiThread, since Android creates dialogs on the UI thread. A null or empty reply
	 * keeps the old name; a new name reruns setupNode because the label width moves the edit
	 * button.
	 */
	private void getUserName() {
		String startingName = Preferences.getSharedPreferences().getString("username");
		if (startingName.length() > 12) {
			Preferences.getSharedPreferences().set("username", startingName.substring(0, 12));
		}
		MainApplication.getMainApplication().runOnUiThread(new Runnable() {
			public void run() {
				MainApplication.showNativeDialog(
					Strings.getString("EDIT_NAME"),
					null,
					Strings.getString("OK_STR"),
					null,
					Strings.getString("CANCEL_STR"),
					new MainApplication.NativeDialogListener() {
						public void buttonClicked(DialogInterface dialog, int which, String value) {
							if (value == null || value.length() == 0) {
								// nothing
							} else {
								Preferences.getSharedPreferences().set("username", value);
								setupNode();
							}
						}
					},
					null,
					null,
					true,
					Preferences.getSharedPreferences().getString("username"),
					12,
					false,
					false);
			}
		});
		
	}
	
	/**
	 * Stacks the panel top-down, with y advancing by each control's height plus the margin, and
	 * sets the final y as the panel height. With margin 10 and a 200-high avatar chooser, the name
	 * row sits at y 220. The edit button adds only half its height before the sliders start.
	 */
	public void setupNode() {
		Dictionary dict = Layout.getDefaultProperties().getChildDictionary("app.GameSetupView", true);
		// Margin defaults to 10 when the layout lacks it.
		int margin = dict.getInt("Margin", 10);
		int w = (int) view.getWidth();
		int x = w / 2;
		int y = margin;
		
		view.sizeToFit();
		avatarChooser.setY(y);
		y += avatarChooser.getHeight() + margin;
		
		
		String userName = Preferences.getSharedPreferences().getString("username");
		if (userName.length() > 12) {
			userName = userName.substring(0, 12);
		}
		nameLabel.setText(userName);
		nameLabel.setFont(Font.getFont("calistomt_bold_black", dict.getInt("NameFontSize")));
		nameLabel.sizeToFit();
		nameLabel.setAnchorPoint(.5f, 0);
		nameLabel.setPosition(x, y);
		
		editNameButton.setPosition(x + nameLabel.getWidth() / 2 + margin, y);
		y += editNameButton.getHeight() / 2 + margin;
		
		
		difficultySelector.setPosition(x, y);
		y += difficultySelector.getHeight() + margin;

		winScoreSelector.setPosition(x, y);
		y += winScoreSelector.getHeight() + margin;
		
		view.setSize(w, y);
		// The panel is set as content again so the scroll view picks up its new size.
		scrollView.setContentView(view);
	}

	public void sliderChanged(NotchSlider slider) {
		if (!inLoadSettings) {
			if (slider == winScoreSelector) {
				showDifficultyOrScorePopup = true;
			} else if (slider == difficultySelector) {
				showDifficultyOrScorePopup = true;
			}
		}
	}
	
	/**
	 * Difficulty is stored as a notch index but the win score as the WIN_SCORE value.
	 */
	private void saveSettings() {
		Preferences prefs = Preferences.getSharedPreferences();
		prefs.set("difficulty", difficultySelector.getSelectedItemIndex());
		prefs.set("win_score", WIN_SCORE[winScoreSelector.getSelectedItemIndex()]);
		prefs.set("avatar_index", currentScrollLocation);
	}

	private void loadSettings() {
		inLoadSettings = true;
		Preferences prefs = Preferences.getSharedPreferences();
		difficultySelector.setSelectedItemIndex(prefs.getInt("difficulty"));
		// If the stored score matches no WIN_SCORE entry, the slider keeps whatever notch it had.
		int winScore = prefs.getInt("win_score");
		for (int i = 0; i < WIN_SCORE.length; i++) {
			if (winScore == WIN_SCORE[i]) {
				winScoreSelector.setSelectedItemIndex(i);
				break;
			}
		}
		currentScrollLocation = prefs.getInt("avatar_index");
		// Scrolls to the stored avatar without animation.
		avatarImagesContainer.scrollToPage(currentScrollLocation, 0, false);
		inLoadSettings = false;
	}

	public boolean popScene() {
		// Settings are saved before the notice dialog and before the scene is popped.
		saveSettings();
		if (showDifficultyOrScorePopup) {
			GinAnalytics.showView("Confirm Settings Change Prompt");
			DialogView.createDialog(DialogView.DialogType.OK, Strings.getString("SETTINGS_ON_NEXT_NEW_GAME")).showModal();
		}
		return super.popScene();
	}
	
	/**
	 * The selected page is faded to full white and opacity, takes the shared overlay (cleared of
	 * the previous avatar's frame and loop), and starts the happy animation and idle loop. Every
	 * other page is darkened to 0.8 opacity and loses its overlays; the GUS_INDEX page then gets
	 * its static idle overlays back.
	 */
	private void setupAnimationsForCurrentSelection() {
		for (int i = 0; i < avatarImageViews.size(); i++) {
			ImageView view = avatarImageViews.elementAt(i);
			if (i == currentScrollLocation) {
				view.removeAllActions();
				view.addAction(new ColorAction(view, COLOR_TRANSITION_TIME, HIGHLIGHT_COLOR));
				view.addAction(new FadeAction(view, COLOR_TRANSITION_TIME, 1f));
				view.removeAllSubviews();
				avatarAnimation.setImage(null);
				avatarAnimation.removeAllActions();
				view.addSubview(avatarAnimation);
				view.addAction(getHappyAnimation(avatarAnimation, i));
				setupHappyIdleLoop(view, i);
			} else {
				view.removeAllActions();
				view.addAction(new ColorAction(view, COLOR_TRANSITION_TIME, DARKEN_COLOR));
				view.addAction(new FadeAction(view, COLOR_TRANSITION_TIME, PARTIALLY_TRANSPARENT));
				view.removeAllSubviews();

				if (i == GUS_INDEX) {
					getIdleAnimation(view, i, true);
				}
			}
		}
	}
	
	/**
	 * After 2.5 s the loop repeats: idle, wait 3.5–6 s, happy, wait 1.5–3 s. It runs on the shared
	 * overlay, so the removeAllActions calls in changeToIdle and changeToHappy, which clear only
	 * the page's actions, leave it running; clearing the overlay's actions stops it.
	 */
	private void setupHappyIdleLoop(final ImageView view, final int i) {
		Action action = new SequenceAction(new CallFunctionAction(new Runnable() {
			public void run() {
				changeToIdle(view, i);
			}
		}), new Util.RandomWaitAction(3.5f, 6f), new CallFunctionAction(new Runnable() {
			public void run() {
				changeToHappy(view, i);
			}
		}), new Util.RandomWaitAction(1.5f, 3f));
		avatarAnimation.addAction(new SequenceAction(new WaitAction(2.5f), new RepeatForeverAction(action)));
	}
	
	/**
	 * Replaces the page's running actions with an idle animation for the overlay; non-setup mode
	 * is used, so an action is always returned.
	 */
	private void changeToIdle(ImageView view, int i) {
		view.removeAllActions();
		view.addAction(getIdleAnimation(avatarAnimation, i, false));
	}
	
	private void changeToHappy(ImageView view, int i) {
		view.removeAllActions();
		view.addAction(getHappyAnimation(avatarAnimation, i));
	}

	/**
	 * Removes the view's children first. For GUS_INDEX with setup, it only adds static eyes and
	 * light overlays and returns null. For GUS_INDEX without setup, it loops an eye blink (blink
	 * frame 0.1–0.2 s, open eyes 1/8–2 s) alongside a light fading in and out over 0.75 s each
	 * way. Every other avatar loops: wait 1/8–2 s, show the _idle frame for 0.1–0.2 s, then clear
	 * the frame.
	 */
	public static Action getIdleAnimation(ImageView view, int i, boolean setup) {
		
		if (view.getNumberOfChildren() > 0) {
			view.removeAllSubviews();
		}
		
		String imageName = AVATAR_IMAGE_NAMES[i];
		Action idleAction = null;
		if (i == GUS_INDEX && setup) {
			final ImageView eyes = new ImageView(imageName + "_idle_eyes.ctx");
			view.addSubview(eyes);
			final ImageView light = new ImageView(imageName + "_idle_light.ctx");
			view.addSubview(light);
		} else if (i == GUS_INDEX) {
			Action blinkIdle = new Player.BlinkAction(new SequenceAction(new Util.SetFrameAction(view, imageName +"_idle_eyes_blink.ctx"), new Util.RandomWaitAction(0.1f, 0.2f), new Util.SetFrameAction(view, imageName +"_idle_eyes.ctx"), new Util.RandomWaitAction(1f / 8f, 2f)));
			
			Action blink = new RepeatForeverAction(blinkIdle);
			
			final ImageView light = new ImageView(imageName + "_idle_light.ctx");
			view.addSubview(light);
			light.setOpacity(0f);
			
			Action fullGlow = DistortTimeAction.easeInEaseOut(new FadeAction(light, .75f, 1f));
			Action darkGlow = DistortTimeAction.easeInEaseOut(new FadeAction(light, .75f, 0f));
			
			Action action = new RepeatForeverAction(new SequenceAction(fullGlow, darkGlow));
			idleAction = new CompositeAction(blink, action);
		} else {
			idleAction = new RepeatForeverAction(new Player.BlinkAction(new SequenceAction(new Util.RandomWaitAction(1/8f, 2f), new Util.SetFrameAction(view, imageName +"_idle.ctx"), new Util.RandomWaitAction(0.1f, 0.2f), new Util.SetFrameAction(view, (String)  null)))); 
		}
		
		return idleAction;
	}
	
	/**
	 * Removes the view's children first. GUS_INDEX shows the happy eyes frame alongside a light
	 * that fades in and out over 0.75 s each way; every other avatar gets a single change to its
	 * _happy frame.
	 */
	public static Action getHappyAnimation(ImageView view, int i) {
		if (view.getNumberOfChildren() > 0) {
			view.removeAllSubviews();
		}
		
		String imageName = AVATAR_IMAGE_NAMES[i];
		Action happyAction = null;
		
		if (i == GUS_INDEX) {
			final ImageView light = new ImageView(imageName + "_happy_light.ctx");
			view.addSubview(light);
			light.setOpacity(0f);
		
			Action fullGlow = DistortTimeAction.easeInEaseOut(new FadeAction(light, .75f, 1f));
			Action darkGlow = DistortTimeAction.easeInEaseOut(new FadeAction(light, .75f, 0f));
			Action action = new RepeatForeverAction(new SequenceAction(fullGlow, darkGlow));
			happyAction = new CompositeAction(new Util.SetFrameAction(view, imageName + "_happy_eyes.ctx"), action);
		} else {

			happyAction = new Util.SetFrameAction(view, imageName + "_happy.ctx");
		}

		return happyAction;
	}
}
