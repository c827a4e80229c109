/*
 * Builds the main menu from buttons named in the layout, sends every tap through the one
 * buttonClicked switch keyed by the tag constants, and keeps the play and sound buttons in step
 * with application state. The constructor hides the social and inbox buttons on the superclean
 * build. The inbox button with its badge animation is set up only on KitKat or older; otherwise it
 * is hidden and its neighbours close the gap. updatePlayButton and updateSoundButton are public so
 * the owning scene can refresh them. Starting a game always goes through newGame, which can show a
 * one-time tutorial prompt and then a forfeit prompt before beginGame.
 */
package com.welronix.ginrummy.scene;

import android.os.Build;

import com.welronix.ginrummy.GinAnalytics;
import com.welronix.ginrummy.MainApplication;
import com.welronix.ginrummy.Strings;
import com.welronix.sauron.inbox.InboxManager;
import com.welronix.system.Preferences;
import com.welronix.system.layout.Layout;
import com.welronix.system.sound.Sound;
import com.welronix.ui.Director;
import com.welronix.ui.animation.AnimatedViewInfo;
import com.welronix.ui.animation.Animation;
import com.welronix.ui.animation.AnimationSequence;
import com.welronix.ui.animation.AnimationView;
import com.welronix.ui.control.AbstractButton;
import com.welronix.ui.control.Button;
import com.welronix.ui.control.DialogView;
import com.welronix.util.Dictionary;

public class MainMenuView extends LayoutView implements Button.Listener {
	/**
	 * Preference key; once it is set true the tutorial prompt in newGame is skipped from then on.
	 */
	private static final String DID_SHOW_TUTORIAL_PROMPT = "DidShowTutorialPrompt";
	/**
	 * Button tags; each must be distinct because buttonClicked dispatches on them, and each is
	 * passed to setupButton with its layout name.
	 */
	private static final int PLAY_IDX = 1;
	private static final int NEW_GAME_IDX = 3;
	private static final int RESUME_GAME_IDX = 2;
	private static final int REMOVE_ADS_IDX = 18;
	private static final int SETTINGS_IDX = 4;
	private static final int ABOUT_IDX = 14;
	private static final int SOUND_IDX = 10;
	private static final int FACEBOOK_IDX = 11;
	private static final int TWITTER_IDX = 12;
	private static final int CONCRETE_IDX = 13;
	private static final int HELP_IDX = 16;
	private static final int MORE_IDX = 17;

	/**
	 * Only one mode shows at a time: playGame alone, or newGame with resumeGame, as chosen in
	 * updatePlayButton.
	 */
	private Button playGame;
	private Button newGame;
	private Button resumeGame;
	private Button soundButton;
	/**
	 * Created only in the KitKat-or-older branch of the constructor and left null otherwise.
	 */
	private AnimationView inboxAnimationView;
	private Animation inboxAnimation;
	
	public MainMenuView() {
		super("app.MainMenuView");

		// Read only for the optional inboxScale override below.
		Dictionary dict = Layout.getDefaultProperties().getChildDictionary("app.MainMenuView", true);
		playGame = setupButton("PlayGame", PLAY_IDX);
		newGame = setupButton("NewGame", NEW_GAME_IDX);
		resumeGame = setupButton("ResumeGame", RESUME_GAME_IDX);
		boolean isCleanBuild = MainApplication.getMainApplication().isSuperclean();
		setupButton("Settings", SETTINGS_IDX);
		final Button facebookButton = setupButton("Facebook", FACEBOOK_IDX);
		facebookButton.logEventOnTap();
		facebookButton.setVisible(!isCleanBuild);
		final Button twitterButton = setupButton("Twitter", TWITTER_IDX);
		twitterButton.logEventOnTap();
		twitterButton.setVisible(!isCleanBuild );
		Button concreteButton = setupButton("Concrete", CONCRETE_IDX);
		// On KitKat or older the inbox button stays and gets an animated badge; on newer versions
		// it is hidden.
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
		{
			concreteButton.logEventOnTap("Main Screen - Inbox");
			
			//See if we're a clean build or not
			concreteButton.setVisible(!isCleanBuild);
			
			inboxAnimationView=new AnimationView();
			inboxAnimation=Animation.load("inbox.animation");
			inboxAnimationView.sizeToFit();
			// Uses the layout's inboxScale if given, else 0.19 scaled by button width over 83; a
			// button 166 wide gives 0.38.
			inboxAnimationView.setScale(dict.getFloat("inboxScale", 0.19f * (concreteButton.getWidth() / 83f)));
			inboxAnimationView.setPosition(concreteButton.getWidth() / 2f, concreteButton.getHeight() / 2f);
			inboxAnimationView.setAnchorPoint(0.5f, 0.5f);

			// Must follow Animation.load, since it reads the messageNumber view and the alert
			// sequence from inboxAnimation.
			configureAnimationForInbox();

			concreteButton.addSubview(inboxAnimationView);
			// The badge overlay is not a touch target itself, so it does not take the button's
			// taps.
			inboxAnimationView.setInteractionEnabled(false);
		}
		else
		{
			// Moves Facebook right and Twitter left by half the hidden inbox button's width each.
			facebookButton.setPosition(facebookButton.getX()+concreteButton.getWidth()/2f, facebookButton.getY());
			twitterButton.setPosition(twitterButton.getX()-concreteButton.getWidth()/2f, twitterButton.getY());

			concreteButton.setVisible(false);
		}

		setupButton("Help", HELP_IDX);
		setupButton("About", ABOUT_IDX);
        Button moreGames = setupButton("MoreGames", MORE_IDX);
        moreGames.logEventOnTap();

		soundButton = setupButton("Sound", SOUND_IDX);
		// Starts from the current master audio state; SWITCH behaviour keeps a selected state that
		// buttonClicked reads.
		soundButton.setSelected(Sound.getMasterAudioEnabled());
		soundButton.setBehavior(AbstractButton.Behavior.SWITCH);
		soundButton.logEventOnTap();

		Button removeAds = setupButton("RemoveAds", REMOVE_ADS_IDX);
        removeAds.logEventOnTap();

		// MoreGames is hidden when hasMCG reports false.
		if(!MainApplication.getMainApplication().hasMCG())
		{
			getView("MoreGames").setVisible(false);
		}
		
		// Chooses the initial play mode from whether a game is in progress.
		updatePlayButton();
		
		// MainScene.removeRemoveAdsButton can hide this again later.
		getView("RemoveAds").setVisible(MainApplication.getMainApplication().shouldShowAds());
	}
	
	/**
	 * Registers this view as the listener under the given tag and returns the named view; the cast
	 * throws ClassCastException if that view is not a Button.
	 */
	private Button setupButton(String buttonName, int tag) {
		addButtonListener(buttonName, this, tag);
		return (Button) getView(buttonName);
	}
	
	/**
	 * A game in progress shows New and Resume; no game shows Play alone.
	 */
	public void updatePlayButton() {
		if (MainApplication.getMainApplication().getCurrentGame() != null) {
			switchToResume();
		} else {
			switchToNew();
		}		
	}
	
	public void updateSoundButton() {
		soundButton.setSelected(Sound.getMasterAudioEnabled());
	}
	
	private void switchToResume() {
		newGame.setVisible(true);
		resumeGame.setVisible(true);
		playGame.setVisible(false);
	}
	private void switchToNew() {
		newGame.setVisible(false);
		resumeGame.setVisible(false);
		playGame.setVisible(true);
	}
	private void configureAnimationForInbox()
	{
		configureAnimationForInbox(false);
	}
	/**
	 * Writes the unread count into the messageNumber text of the alert sequence at the first
	 * existing text key frame, searching from -1 so a frame at 0 is found, or at 0 if none exists.
	 * It then picks inboxOpen when unread is above zero and not forced closed; for example 3
	 * unread gives "3" and inboxOpen, while 0 gives inboxClosed.
	 */
	private void configureAnimationForInbox(boolean forceClosedForAnimationOn)
	{
		//The inbox is only used when sauron is present, and never on the super-clean build
		if(MainApplication.getMainApplication().hasSauron() && !MainApplication.getMainApplication().isSuperclean())
		{
			int unreadCount=InboxManager.getSharedManager().getUnreadCount();
			AnimatedViewInfo viewInfo = inboxAnimation.getView("messageNumber");
			AnimationSequence sequence=inboxAnimation.getSequence("alert");
			float time = sequence.getNextKeyFrame(viewInfo, AnimationSequence.Property.TEXT, -1 );
			//No key frame found: put the count at the start
			if (time == Float.POSITIVE_INFINITY)
				time = 0;
			sequence.addKeyFrame(viewInfo, AnimationSequence.Property.TEXT, time, String.valueOf(unreadCount));
			String selectedSequence=unreadCount>0 && !forceClosedForAnimationOn ? "inboxOpen" : "inboxClosed";
			inboxAnimationView.setSequence(inboxAnimation.getSequence(selectedSequence));
		}
	}
	/**
	 * Tags with no case are ignored.
	 */
	public void buttonClicked(Button button) {
		switch (button.tag) {
		case PLAY_IDX:
			newGame(true);
			break;
		case NEW_GAME_IDX:
			newGame(false);
			break;
		case RESUME_GAME_IDX:
			MainApplication.getMainApplication().resumeGame();
			break;
		case SETTINGS_IDX:
			// Settings opens setup with false; MainScene's first-run flow passes true.
			Director.pushScene(new GameSetupScene(1, 1, false), new MoveToSceneTransition());
			break;
		case ABOUT_IDX:
			Director.pushScene(new AboutScene(), new MoveToSceneTransition());
			break;
		case HELP_IDX:
			Director.pushScene(InstructionsScene.getSharedTutorialsScene(false, 1, -1), new MoveToSceneTransition());
			break;
		case SOUND_IDX:
			// Master audio follows the switch state, and music is restarted only when sound is
			// turned on.
			Sound.setMasterAudioEnabled(button.getSelected());
			if (button.getSelected())
				MainApplication.getMainApplication().playMusic();
			break;
		case FACEBOOK_IDX:
			MainApplication.getMainApplication().gotoURL("http://www.studio.example/redir/ginrummy_android_facebook.html");
			break;
		case TWITTER_IDX:
			MainApplication.getMainApplication().gotoURL("http://www.studio.example/redir/ginrummy_android_twitter.html");
			break;
		case CONCRETE_IDX:
			// Refreshes the badge from the unread count after the inbox is shown.
			InboxManager.getSharedManager().showInbox();
			configureAnimationForInbox();
			break;
		case MORE_IDX:
			MainApplication.getMainApplication().gotoMCG();
			break;
		case REMOVE_ADS_IDX:
			MainApplication.getMainApplication().gotoBuyNow();
			break;
		}
	}
	/**
	 * Order: record the start, show the one-time tutorial prompt, confirm forfeit if a game
	 * exists, then begin.
	 */
	private void newGame(boolean firstGame)
	{
		GinAnalytics.gameStarted();
		boolean didShowTutorialPrompt = Preferences.getSharedPreferences().getBoolean(DID_SHOW_TUTORIAL_PROMPT);
		if(!didShowTutorialPrompt) {
			GinAnalytics.showView("Refresher Prompt");
			// The result is read from the returned dialog right after showModal.
			DialogView dv =DialogView.createDialog(DialogView.DialogType.YES_NO, Strings.getString("TUTORIAL_PROMPT")).showModal();

			// The flag is stored before the answer is checked, so the prompt appears once
			// whichever answer is given.
			Preferences.getSharedPreferences().set(DID_SHOW_TUTORIAL_PROMPT, true);
			if(dv.getResult() == DialogView.DialogResult.YES) {
				// Yes opens the tutorial and returns without starting a game.
				Director.pushScene(InstructionsScene.getSharedTutorialsScene(true, 1, -1), new MoveToSceneTransition());
				return;
			}
		}
		
		// An existing game must be forfeited; any answer other than YES cancels the new game.
		if (MainApplication.getMainApplication().getCurrentGame() != null) {
			GinAnalytics.showView("Forfeit Prompt");

			DialogView dv = DialogView.createDialog(DialogView.DialogType.YES_NO, Strings.getString("FORFEIT_PROMPT")).showModal();
			if (dv.getResult() != DialogView.DialogResult.YES) {
				return;
			}
		}
		
		MainApplication.getMainApplication().beginGame();
	}
}
