/*
 * Boots the engine on the main menu, restores the saved statistics and any game in progress, and
 * saves both again before each pause. beginGame and resumeGame set currentGame and bring in a game
 * scene. gameOver records the result, clears currentGame and writes an empty save, which loadGame
 * reads back as no game. While Remove Ads is unpaid, interstitial ad points are built from the
 * Sauron config at startup, and showInterstitial gates them by timing measured from startTime.
 * showNativeDialog wraps an Android AlertDialog and passes button presses back through the engine
 * thread.
 */
package com.welronix.ginrummy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.widget.EditText;

import com.welronix.ginrummy.game.GinRummyGame;
import com.welronix.ginrummy.game.Player;
import com.welronix.ginrummy.game.players.EasyPlayer;
import com.welronix.ginrummy.game.players.HardPlayer;
import com.welronix.ginrummy.game.players.HumanPlayer;
import com.welronix.ginrummy.game.players.MediumPlayer;
import com.welronix.ginrummy.node.DevConsole;
import com.welronix.ginrummy.node.GinDialog;
import com.welronix.ginrummy.scene.GameScene;
import com.welronix.ginrummy.scene.LayoutView;
import com.welronix.ginrummy.scene.MainScene;
import com.welronix.ginrummy.scene.MoveToSceneTransition;
import com.welronix.ginrummy.scene.ScoresView;
import com.welronix.sauron.Sauron;
import com.welronix.sauron.ads.AdPoint;
import com.welronix.system.ConcreteApplication;
import com.welronix.system.Preferences;
import com.welronix.system.billing.Billing;
import com.welronix.system.layout.Layout;
import com.welronix.system.saving.StateSaverException;
import com.welronix.system.saving.Store;
import com.welronix.system.saving.propertylist.PLStateLoader;
import com.welronix.system.saving.propertylist.PLStateSaver;
import com.welronix.system.sound.Sound;
import com.welronix.ui.Director;
import com.welronix.ui.Image;
import com.welronix.ui.control.DialogView;
import com.welronix.ui.view.Scene;
import com.welronix.util.Dictionary;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The activity that starts the game: the engine on the main menu, the statistics and the saved game.
 */
public class MainApplication extends ConcreteApplication implements GinRummyGame.GameOverListener {
	private static final String TAG = "MainApplication";
	private static final String SAVED_GAME = "savedGame";
	private static final String MUSIC = "music.ogg";
	private static final String REMOVE_ADS = "remove_ads";
	/**
	 * Only these names get an AdPoint and timing info in loadInterstitials. A name not listed here
	 * finds no point in showInterstitial, which then just runs done.
	 */
	private static final String[] INTERSTITIALS = { "betweenHands_interstitial", "endOfGame_interstitial", "ratePrompt" };
	/**
	 * Opened by gotoMCG through gotoURL as an ACTION_VIEW intent.
	 */
	private static final String MCG_URL = "http://www.studio.example/redir/ginrummy_android_moregames.html";

	/**
	 * Answers a native dialog: which is the DialogInterface button, value the text typed (or null).
	 */
	public interface NativeDialogListener {
		void buttonClicked(DialogInterface dialog, int which, String value);
	}

	/**
	 * Null when no game is loaded or running; saveGame then writes a zero-length save.
	 */
	private GinRummyGame currentGame;
	private MainScene mainScene;
	/**
	 * SystemClock.elapsedRealtime in milliseconds at startup; isInterstitialDue measures
	 * startAppTimeInterval and firstTimeInterval from this moment.
	 */
	private long startTime;
	/**
	 * All three maps are keyed by ad point or group name. They stay empty when ads are off at
	 * startup, because loadInterstitials then never runs.
	 */
	private final HashMap<String, AdPoint> interstitials = new HashMap<String, AdPoint>();
	private final HashMap<String, InterstitialAdPointInfo> interstitialInfos = new HashMap<String, InterstitialAdPointInfo>();
	private final HashMap<String, InterstitialGroupInfo> interstitialGroups = new HashMap<String, InterstitialGroupInfo>();

	public static MainApplication getMainApplication() {
		return (MainApplication) getConcreteApplication();
	}

	@Override
	protected Scene createFirstScene() {
		Image.initStatics();
		LayoutView.init();
		DialogView.setDialogViewFactory(GinDialog.FACTORY);
		// The console itself stays behind About's ten logo taps.
		DevConsole.enableConsoleInput();
		// A failed statistics load is only logged, and startup goes on with whatever Statistics
		// already holds.
		try {
			Statistics.load();
		} catch (StateSaverException e) {
			Log.w(TAG, "Statistics not loaded", e);
		}
		// The saved game is restored before MainScene is built, so getCurrentGame already answers
		// while the menu is set up.
		currentGame = loadGame();
		startTime = SystemClock.elapsedRealtime();
		// Ad points are built only while Remove Ads is unpaid. After a later purchase the maps
		// keep their entries, but shouldShowAds stops every interstitial.
		if (shouldShowAds())
			loadInterstitials();
		// Both the game in progress and the statistics are written before each pause.
		runBeforePause(new Runnable() {
			public void run() {
				saveGame();
				Statistics.save();
			}
		});
		runBeforeShutdown(GinAnalytics.saveVarsBeforeExiting);
		mainScene = new MainScene();
		if (!shouldShowAds())
			mainScene.removeRemoveAdsButton();
		playMusic();
		return mainScene;
	}

	/**
	 * Returns null for a missing or zero-length save (what saveGame writes when no game is
	 * running), and also for any load failure, which is logged. A restored game has this
	 * application set again as its game-over listener.
	 */
	private GinRummyGame loadGame() {
		byte[] data = Store.readData(SAVED_GAME);
		if (data == null || data.length == 0)
			return null;
		try {
			GinRummyGame game = (GinRummyGame) new PLStateLoader(data).getSavable("game");
			game.setGameOverListener(this);
			return game;
		} catch (Exception e) {
			Log.w(TAG, "Saved game not loaded", e);
			return null;
		}
	}

	/** Writes the game in progress; with none, the save is emptied. */
	private void saveGame() {
		// Zero bytes is the "no game" save. The early return below leaves the previous save
		// untouched when serialising fails.
		byte[] data = new byte[0];
		if (currentGame != null) {
			try {
				PLStateSaver saver = new PLStateSaver();
				saver.putSavable("game", currentGame);
				data = saver.getData();
			} catch (StateSaverException e) {
				Log.w(TAG, "Game not saved", e);
				return;
			}
		}
		Store.writeData(data, SAVED_GAME);
	}

	public GinRummyGame getCurrentGame() {
		return currentGame;
	}

	/** A new game from the settings: the human first, then the computer at the chosen level. */
	public void beginGame() {
		Preferences prefs = Preferences.getSharedPreferences();
		ArrayList<Player> players = new ArrayList<Player>();
		players.add(new HumanPlayer());
		Player computer;
		// 0 gives an easy computer and 1 a medium one; any other value, such as 2, gives a hard
		// one.
		switch (prefs.getInt("difficulty")) {
		case 0:
			computer = new EasyPlayer();
			break;
		case 1:
			computer = new MediumPlayer();
			break;
		default:
			computer = new HardPlayer();
			break;
		}
		computer.setup();
		players.add(computer);
		// The win score comes from the "win_score" setting, with the default gin bonus.
		currentGame = new GinRummyGame(players, prefs.getInt("win_score"), GinRummyGame.DEFAULT_GIN_BONUS, true, true);
		currentGame.setGameOverListener(this);
		// startGame is called only after the new scene has been pushed or replaced in.
		GameScene scene = showGameScene();
		scene.startGame();
	}

	/** Shows the game scene of the loaded game and continues it. */
	public void resumeGame() {
		// Requires a currentGame that is not null, as set by loadGame; with none, resumeSavedGame
		// throws.
		showGameScene();
		currentGame.resumeSavedGame();
	}

	private GameScene showGameScene() {
		GameScene scene = new GameScene(currentGame);
		// Over the main menu the game scene is pushed on top of it; from any other scene it
		// replaces that scene.
		if (Director.getCurrentScene() == mainScene)
			Director.pushScene(scene, new MoveToSceneTransition());
		else
			Director.replaceScene(scene, new MoveToSceneTransition());
		return scene;
	}

	public void gameOver(boolean isPlayerTheWinner, boolean isShutout) {
		// The statistics are the human's (player 0); GameScene.finishedHand already logs "Game Completed".
		Statistics.gameOver(isPlayerTheWinner, isShutout, currentGame.getTotalScore(0), currentGame.getComputerDifficulty());
		Statistics.save();
		// currentGame is cleared before saveGame, so the save becomes empty and loadGame returns
		// null at the next launch.
		currentGame = null;
		saveGame();
	}

	public boolean shouldShowAds() {
		return !Billing.isPurchased(this, REMOVE_ADS);
	}

	/** The Remove Ads purchase; once paid, the Remove Ads buttons go. */
	public void gotoBuyNow() {
		Billing.purchase(this, REMOVE_ADS, new Billing.Listener() {
			public void purchaseFinished(String product, boolean paid) {
				if (paid) {
					// The view changes are posted to the engine thread instead of being made
					// inside the billing callback.
					Director.runOnMainThread(new Runnable() {
						public void run() {
							mainScene.removeRemoveAdsButton();
							ScoresView.removeRemoveAdsButton();
						}
					});
				}
			}
		});
	}

	/** The interstitial ad points and their timing, from the Sauron config. */
	private void loadInterstitials() {
		Dictionary config = Sauron.getConfig();
		// Each group's four timing values default to 0 or false when missing from the config.
		Dictionary groups = config.getDictionary("interstitialGroups", true);
		for (String name : groups.keySet()) {
			Dictionary g = groups.getDictionary(name, true);
			interstitialGroups.put(name, new InterstitialGroupInfo(g.getInt("firstTimeInterval", 0), g.getInt("startAppTimeInterval", 0),
					g.getInt("timeInterval", 0), g.getBoolean("globalTimingEnabled", false)));
		}
		for (String name : INTERSTITIALS) {
			Dictionary p = config.getDictionary("adPoints", true).getDictionary(name, true);
			String group = p.getString("group");
			// An ad point with a "group" string takes its timing from that group, and its own
			// values are left at 0. A point without one keeps its own four values.
			interstitialInfos.put(name, group != null ? new InterstitialAdPointInfo(group, false, 0)
					: new InterstitialAdPointInfo(p.getBoolean("globalTimingEnabled", false), p.getInt("firstTimeInterval", 0),
							p.getInt("startAppTimeInterval", 0), p.getInt("timeInterval", 0), false, 0));
			interstitials.put(name, new AdPoint(name));
		}
	}

	public void showInterstitial(String name, Runnable done) {
		showInterstitial(name, done, false);
	}

	/**
	 * Shows the named interstitial when ads are on and its timing allows (or disregardTiming); done runs once it has
	 * closed, or at once when none shows.
	 */
	public void showInterstitial(String name, Runnable done, boolean disregardTiming) {
		// Both maps are filled in the same loop, so info is non-null whenever point is. That is
		// why info is read only after point has been checked.
		AdPoint point = interstitials.get(name);
		InterstitialAdPointInfo info = interstitialInfos.get(name);
		if (shouldShowAds() && point != null && (disregardTiming || info.getDisregardTiming() || isInterstitialDue(info))) {
			// The display time is stamped only when an adapter holds a loaded ad, so a request
			// with nothing to show does not restart the interval.
			if (point.getLoadedAdapter() != null)
				info.setLastInterstitialDisplayedTime(SystemClock.elapsedRealtime());
			point.showInterstitial(done);
		} else if (done != null) {
			done.run();
		}
	}

	/**
	 * An interstitial is due once the app has run startAppTimeInterval seconds, and then firstTimeInterval seconds
	 * for the first one, or timeInterval seconds since the last one shown by this ad point, its group or (with global
	 * timing) any ad point.
	 */
	private boolean isInterstitialDue(InterstitialAdPointInfo info) {
		// Group values override the ad point's own. Example with startApp 60, first 120 and
		// interval 180: at 100 s after start, 100 ≥ 60 but nothing has shown yet and 100 < 120, so
		// it returns false. At 130 s it returns true. After a show at 130 s, a request at 190 s
		// fails (60 < 180) and one at 315 s passes (185 ≥ 180).
		InterstitialGroupInfo group = info.getGroupName() == null ? null : interstitialGroups.get(info.getGroupName());
		int first = group != null ? group.getFirstTimeInterval() : info.getFirstTimeInterval();
		int startApp = group != null ? group.getStartAppTimeInterval() : info.getStartAppTimeInterval();
		int interval = group != null ? group.getTimeInterval() : info.getTimeInterval();
		boolean global = group != null ? group.isGlobalTimingEnabled() : info.isGlobalTimingEnabled();
		long last = 0;
		// last becomes the newest display time among the points that share timing with this one:
		// every point under global timing, otherwise this point and the members of its group. It
		// stays 0 when none of them has shown.
		for (InterstitialAdPointInfo other : interstitialInfos.values()) {
			if (global || other == info || (info.getGroupName() != null && info.getGroupName().equals(other.getGroupName())))
				last = Math.max(last, other.getLastInterstitialDisplayedTime());
		}
		long now = SystemClock.elapsedRealtime();
		// The intervals are seconds, multiplied by 1000L so the product is computed as a long.
		if (now - startTime < startApp * 1000L)
			return false;
		if (last == 0)
			return now - startTime >= first * 1000L;
		return now - last >= interval * 1000L;
	}

	public void playMusic() {
		Sound.playMusic(MUSIC);
	}

	public void stopMusic() {
		Sound.stopMusic();
	}

	public void gotoURL(String url) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public void gotoMCG() {
		gotoURL(MCG_URL);
	}

	public boolean hasMCG() {
		return !isAmazonBuild() && !isNookDevice() && !isSuperclean();
	}

	public boolean hasSauron() {
		return true;
	}

	public boolean isSuperclean() {
		// Build flags come from Layout's build dictionary; "superclean" is false when absent.
		return Layout.getBuild().getBoolean("superclean", false);
	}

	public boolean isAmazonBuild() {
		return "amazon".equals(Layout.getBuild().getString("store"));
	}

	public boolean isNookDevice() {
		// The manufacturer string is compared ignoring case.
		return "barnesandnoble".equalsIgnoreCase(Build.MANUFACTURER);
	}

	public String getBuildLetters() {
		return Layout.getBuild().getString("buildLetters", "");
	}

	/**
	 * Shows a native Android dialog; call on the UI thread. The listener is answered on the engine thread.
	 */
	public static void showNativeDialog(String title, String message, String positiveButton, String neutralButton,
			String negativeButton, final NativeDialogListener listener, DialogInterface.OnCancelListener cancelListener,
			String hint, boolean hasTextField, String text, int maxLength, boolean numeric, boolean password) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getMainApplication());
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setOnCancelListener(cancelListener);
		// field is final so the click listener can read it. Without a text field, value is always
		// null.
		final EditText field = hasTextField ? new EditText(getMainApplication()) : null;
		if (field != null) {
			field.setSingleLine(true);
			field.setHint(hint);
			// A maxLength of 0 or less adds no length filter.
			if (maxLength > 0)
				field.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
			field.setInputType(numeric ? InputType.TYPE_CLASS_NUMBER
					: InputType.TYPE_CLASS_TEXT | (password ? InputType.TYPE_TEXT_VARIATION_PASSWORD : 0));
			field.setText(text);
			builder.setView(field);
		}
		DialogInterface.OnClickListener clicked = new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int which) {
				// Only the positive button passes the typed text, read here on the UI thread
				// before the hop to the engine thread. Neutral and negative buttons, or no field,
				// give null.
				final String value = field == null || which != DialogInterface.BUTTON_POSITIVE ? null : field.getText().toString();
				if (listener != null) {
					// The listener is called through Director.runOnMainThread, the same route
					// gotoBuyNow uses for its scene changes.
					Director.runOnMainThread(new Runnable() {
						public void run() {
							listener.buttonClicked(dialog, which, value);
						}
					});
				}
			}
		};
		// Only captions that are not null become buttons. All of them share one click listener and
		// are told apart by which.
		if (positiveButton != null)
			builder.setPositiveButton(positiveButton, clicked);
		if (neutralButton != null)
			builder.setNeutralButton(neutralButton, clicked);
		if (negativeButton != null)
			builder.setNegativeButton(negativeButton, clicked);
		builder.show();
	}
}
