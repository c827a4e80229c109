/*
 * Root menu scene that hosts MainMenuView and refreshes its play and sound buttons each time it
 * appears. The first time it appears, it shows a setup message once and pushes the setup scene.
 * The back action is intercepted with an exit confirmation.
 */
package com.welronix.ginrummy.scene;

import com.welronix.ginrummy.GinAnalytics;
import com.welronix.ginrummy.Strings;
import com.welronix.system.Preferences;
import com.welronix.ui.Director;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.control.DialogView;

public class MainScene extends BackgroundScene {
	/**
	 * Set true and saved before the first-run dialog, so the setup flow runs only once.
	 */
	public final static String SETUP_CHAR_PREFERENCE = "FirstTimeSetupCharacterKey";

	private final MainMenuView mainView = new MainMenuView();
	
	public MainScene() {
		super("app.MainScene", true, 1, 0);
		addSubview(mainView);
	}
	
	@Override
	public void sceneWillAppear(boolean animated) {
		super.sceneWillAppear(animated);
		
		mainView.updatePlayButton();
		mainView.updateSoundButton();
	}
	@Override
	public void sceneDidAppear(boolean animated) {
		super.sceneDidAppear(animated);
		
		// Queued as an action, so the check runs from the scene's action processing and not inside
		// sceneDidAppear itself.
		addAction(new CallFunctionAction(new Runnable() {
			public void run () {
				if (!Preferences.getSharedPreferences().getBoolean(SETUP_CHAR_PREFERENCE)) {
					Preferences.getSharedPreferences().set(SETUP_CHAR_PREFERENCE, true);
					Preferences.getSharedPreferences().savePreferences();
					DialogView.createDialog(DialogView.DialogType.OK, Strings.getString("FIRST_SETUP_STR")).showModal();
					// Pushes setup with true; the Settings button uses false.
					Director.pushScene(new GameSetupScene(1, 1, true), new MoveToSceneTransition());
				}
			}
		}));
	}
	@Override
	public boolean popScene() {
		GinAnalytics.showView("Exit Prompt");

		DialogView dv = DialogView.createDialog(DialogView.DialogType.YES_NO, Strings.getString("CONFIRM_EXIT")).showModal();
		DialogView.DialogResult r = dv.getResult();
		if ( r == DialogView.DialogResult.YES )
			return super.popScene();
		return true;
	}
	/**
	 * Hides the view named RemoveAds in the hosted menu.
	 */
	public void removeRemoveAdsButton()
	{
		mainView.getView("RemoveAds").setVisible(false);
	}
}
