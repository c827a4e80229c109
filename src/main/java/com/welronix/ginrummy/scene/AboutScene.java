/*
 * Builds the about screen: a dialog window whose scroll view holds one content view, filled top to
 * bottom with a version line, a statistics table, a shuffled credits list in a box sized to fit,
 * and a music credit. A running y coordinate threads through the constructor and the addHeader and
 * addStat helpers, which add labels to the shared view field and return the next free y. The
 * content view's final height is that y. Two hidden triggers sit on the logo: an invisible overlay
 * toggles the developer console, and popScene can open CheatScene instead of leaving.
 */
package com.welronix.ginrummy.scene;

import com.welronix.ginrummy.MainApplication;
import com.welronix.ginrummy.Statistics;
import com.welronix.ginrummy.Strings;
import com.welronix.ginrummy.node.DevConsole;
import com.welronix.system.layout.Layout;
import com.welronix.ui.Director;
import com.welronix.ui.View;
import com.welronix.ui.control.Button;
import com.welronix.ui.control.DialogView;
import com.welronix.ui.control.ScrollView;
import com.welronix.ui.event.Touch;
import com.welronix.ui.event.TouchEvent;
import com.welronix.ui.view.ImageView;
import com.welronix.ui.view.Label;
import com.welronix.util.Insets;
import com.welronix.util.Size;

import java.util.Collections;
import java.util.List;

public class AboutScene extends BackgroundScene {

	private ScrollView scrollView;
	/**
	 * Content view of the scroll view; addHeader and addStat add their labels to it, so it must be
	 * assigned before they run.
	 */
	private LayoutView view;
	/**
	 * Kept so popScene can read and reset the logo's count.
	 */
	private LayoutView.SecretSprite csLogo;

	private static final int CHEAT_CLICK_COUNT = 9;

	public AboutScene() {
		super(null, true, 0, -1);
		LayoutView dialogWindow = new LayoutView(
				"app.DialogWindow");
		Label title = (Label) dialogWindow.getView("Title");
		title.setText(Strings.getString("ABOUT_TITLE"));
		title.sizeToFit();

		addSubview(dialogWindow);
		LayoutView scrollContent = (LayoutView) dialogWindow
				.getView("ScrollContent");
		scrollView = (ScrollView) scrollContent.getView("Container");
		scrollContent.setClippingEnabled(true);
		
		
		view = new LayoutView("app.AboutView");
		csLogo = (LayoutView.SecretSprite) view.getView("ConcreteLogo");
		// Invisible view laid over the logo that counts touches; it returns false for every touch.
		View consoleEnabler = new View() {
			private int touchCount;
			
			@Override
			public boolean touchBegan(Touch touch, TouchEvent event) {
				touchCount++;
				// At the tenth touch the counter goes back to zero and the console flips state, so
				// touches 10, 20, 30 and so on each toggle it.
				if (touchCount == 10) {
					touchCount = 0;
					if (!DevConsole.isConsoleEnabled()) {
						DevConsole.enableConsole();
						DialogView.showDialog(DialogView.DialogType.OK, Strings.getString("CONSOLE_ENABLED"));						
					} else {
						DevConsole.disableConsole();
						DialogView.showDialog(DialogView.DialogType.OK, Strings.getString("CONSOLE_DISABLED"));
					}
				}
				return false;
			}
		};
		// Same rect, in the logo's own parent, so the overlay covers exactly the logo.
		consoleEnabler.setRect(csLogo.getRect());
		csLogo.getSuperview().addSubview(consoleEnabler);

		Label version = (Label) view.getView("Version");
		// After the layout's label text come the version name, the build's buildversion string and
		// the build letters; the letters follow the build string with no space between them.
		version.setText(version.getText().toString() + " " + MainApplication.getMainApplication().getVersionName() + " "+ Layout.getBuild().getString("buildversion") + MainApplication.getMainApplication().getBuildLetters());
		version.sizeToFit();

		int w = (int) view.getWidth();
		Label creditsTitle = (Label) view.getView("Credits");
		
		// x is the centre column. Labels start statsWidth/2 left of it and values end statsWidth/2
		// right of it, so w 600 and StatsWidth 400 give lblX 100 and valX 500.
		int x = w / 2;
		int statsWidth = view.getLayoutDictionary().getInt("StatsWidth");
		int margin = view.getLayoutDictionary().getInt("Margin");
		int lblX = x - statsWidth / 2;
		int valX = x + statsWidth / 2;
		int statsStart = (int) creditsTitle.getY();
		int y = statsStart;
		y = addHeader(x, y, "Statistics");

		y = addStat(lblX, valX, y, "Gins:", Statistics.gins, "%d");
		y = addStat(lblX, valX, y, "Big Gins:", Statistics.bigGins, "%d");
		y = addStat(lblX, valX, y, "Undercuts:", Statistics.undercuts, "%d");
		y = addStat(lblX, valX, y, "Shutouts:", Statistics.shutouts, "%d");

		y += margin / 2;

		y = addStat(lblX, valX, y, "Hands played:", Statistics.handsCompleted, "%d");
		y = addStat(lblX, valX, y, "Hands won:", Statistics.handsWon, "%d");
		// Guarded so an empty record shows no percentage row instead of dividing by zero; 3 of 4
		// hands gives 0.75, shown as 75.00%.
		if (Statistics.handsCompleted > 0) {
			y = addStat(lblX, valX, y, "Hands won %:", (double) Statistics.handsWon / Statistics.handsCompleted, "%.2f");
		}
		y = addStat(lblX, valX, y, "Average Hand Score:", Statistics.avgHandScore, "%.2f");
		y = addStat(lblX, valX, y, "Highest Hand Score:", Statistics.highHandScore, "%d");

		y += margin / 2;

		y = addStat(lblX, valX, y, "Games played:", Statistics.gamesCompleted, "%d");
		y = addStat(lblX, valX, y, "Games won:", Statistics.gamesWon, "%d");
		if (Statistics.gamesCompleted > 0) {
			y = addStat(lblX, valX, y, "Games won %:", (double) Statistics.gamesWon / Statistics.gamesCompleted, "%.2f");
		}
		y = addStat(lblX, valX, y, "Average Total Score:", Statistics.avgGameScore, "%.2f");
		y = addStat(lblX, valX, y, "Highest Total Score:", Statistics.highTotalScore, "%d");

		y += margin / 2;

		// Streaks under 2 use the literal format "None", which String.format prints with the
		// number ignored, so a streak of 1 reads None and 5 reads 5 Wins.
		String pluralWin = Statistics.longestWinningStreak < 2 ? "None" : "%d Wins";
		String pluralLose = Statistics.longestLosingStreak < 2 ? "None" : "%d Losses";

		y = addStat(lblX, valX, y, "Longest Winning Streak", Statistics.longestWinningStreak, pluralWin);
		y = addStat(lblX, valX, y, "Longest Losing Streak", Statistics.longestLosingStreak, pluralLose);
		int curStreak = Statistics.currentStreak;
		String pluralCur = "None";
		// currentStreak is signed: positive counts wins and negative counts losses, and only its
		// magnitude is shown, so -3 reads 3 Losses.
		if (Math.abs(curStreak) < 2)
			pluralCur = "None";
		else {
			if (curStreak > 0)
				pluralCur = "%d Wins";
			else
				pluralCur = "%d Losses";
		}
		y = addStat(lblX, valX, y, "Current Streak", Math.abs(curStreak), pluralCur);

		// Turns y into the table's height plus one margin: statsStart 100, y 400 and margin 20
		// give 320, and the title and both credits boxes move down by that much.
		y += margin - statsStart;
		
		// Now that we know how large the stats label is, offset the credits stats down by that amount.
		creditsTitle.setY(creditsTitle.getY() + y);
		
		List<String> credits = Strings.getStringArray("CREDITS_TEXT");
		// Shuffled on every construction, so the credits order changes on each visit.
		Collections.shuffle(credits);
		
		ImageView creditsBoxFront = (ImageView) view.getView("CreditsBoxFront");
		creditsBoxFront.setY(creditsBoxFront.getY() + y);
		ImageView creditsBoxBack = (ImageView) view.getView("CreditsBoxBack");
		creditsBoxBack.setY(creditsBoxBack.getY() + y);
		
		int maxWidth = 0;
		Insets insets = view.getLayoutDictionary().getInsets("CreditsBoxInsets");
		y = (int) (creditsBoxFront.getY() + insets.top);

		for(int i=0; i<credits.size(); i++){
			Label lblCredit = createLabel(credits.get(i));
			lblCredit.setPosition((w - lblCredit.getWidth()) / 2.0f, y);
			maxWidth = (int) Math.max(maxWidth, lblCredit.getWidth());
			view.addSubview(lblCredit);
			// Each label is centred across w. With three 20-high lines, y grows by 25, 25, then
			// 20, and maxWidth keeps the widest line for the box width.
			float lineHeight = lblCredit.getHeight();
			// The last bit of spacing is inserted by the final insets.bottom.
			// However, if we add that spacing now, the box won't
			// close all the way.
			y += lineHeight * (i == credits.size() - 1 ? 1 : 1.25f);
		}
		y += insets.bottom;
		
		// The left edge is read before resizing and written back after, so both boxes keep the x
		// the layout gave the front box.
		x = (int) creditsBoxFront.getX();
		creditsBoxFront.setSize(maxWidth + insets.left + insets.right, y - creditsBoxFront.getY());
		creditsBoxFront.setX(x);
		creditsBoxBack.setSize(maxWidth + insets.left + insets.right, y - creditsBoxBack.getY());
		creditsBoxBack.setX(x);
		y += insets.bottom;
		
		Label musicCredit = (Label) view.getView("MusicCredit");
		musicCredit.setWidth(scrollContent.getWidth());
		musicCredit.sizeToFit();
		musicCredit.setY(y);
		// After this step, y is the total content height used for the view's size below: the
		// credit's own height, then four bottom insets.
		y += musicCredit.getHeight() + insets.bottom * 4.0f;
		
		Button backButton = (Button) view.getView("BackButton");
		// Taken out of the scrolling content. It is added to the scene, fixed at 2% from the left
		// and 98% down, only when either MainApplication device or build check is true; otherwise
		// it stays detached with its listener.
		backButton.removeFromParent();
		if (MainApplication.getMainApplication().isNookDevice() || MainApplication.getMainApplication().isAmazonBuild()) {
			addSubview(backButton);
		}
		backButton.setPosition(Director.screenSize.width * 0.02f, Director.screenSize.height * 0.98f);
		backButton.addListener(new Button.Listener() {
			
			@Override
			public void buttonClicked(Button button) {
				popScene();
			}
		});

		// The explicit size after sizeToFit sets the content to width w and height y, which sets
		// how far the scroll view can scroll.
		view.sizeToFit();
		view.setSize(w, y);
		Size size = new Size(scrollContent.getWidth(), scrollContent.getHeight());
		scrollView.setSize(size);
		scrollView.setContentView(view);
	}

	private Label createLabel(String text) {
		Label ret = new Label();
		ret.setText(text);
		ret.sizeToFit();
		return ret;
	}

	/**
	 * Opens CheatScene instead of leaving when the logo count equals CHEAT_CLICK_COUNT exactly,
	 * resetting the count first; any other count pops this scene.
	 */
	@Override
	public boolean popScene() {
		boolean handled = false;
		if(csLogo.getCount() == CHEAT_CLICK_COUNT){
			csLogo.resetCount();
			Director.pushScene(new CheatScene(), new MoveToSceneTransition());
			handled = true;
		} else {
			handled = super.popScene();
		}
		return handled;
	}

	/**
	 * Centres a heading on x one label height below y and returns y plus twice that height; y 100
	 * and height 30 put the label at 130 and return 160.
	 */
	private int addHeader(int x, int y, String text) {

		Label lbl = new Label("ui.Label.Headings");
		lbl.setText(text);
		lbl.setAnchorPoint(0.5f, 0);
		lbl.sizeToFit();

		lbl.setPosition(x, y + lbl.getHeight());

		view.addSubview(lbl);

		return (int) (y + lbl.getHeight() * 2);
	}

	/**
	 * Double variant: for the two percentage labels, matched by exact text, the value is
	 * multiplied by 100 before formatting and a % sign is appended.
	 */
	private int addStat(int lblX, int valX, int y, String text, double val, String dispF) {
		Label lbl = new Label();
		lbl.setText(text);
		lbl.setPosition(lblX, y);
		lbl.sizeToFit();
		view.addSubview(lbl);

		Label lbl2 = new Label("ui.Label.Bold");
		lbl2.setText(String.format(dispF, text.equals("Games won %:") || text.equals("Hands won %:") ? val * 100.0 : val));
		if (text.equals("Games won %:") || text.equals("Hands won %:")) {
			lbl2.setText(lbl2.getText() + "%");
		}
		lbl2.setAnchorPoint(1, 0);
		lbl2.setPosition(valX, y);
		lbl2.sizeToFit();
		view.addSubview(lbl2);
		return (int) (y + lbl2.getHeight());
	}

	/**
	 * Int variant: the text label starts at lblX and the bold value is right-aligned to valX
	 * through anchor (1, 0); returns y advanced by the value's height.
	 */
	private int addStat(int lblX, int valX, int y, String text, int val, String dispF) {
		Label lbl = new Label();
		lbl.setText(text);
		lbl.setPosition(lblX, y);
		lbl.sizeToFit();
		view.addSubview(lbl);

		Label lbl2 = new Label("ui.Label.Bold");
		lbl2.setText(String.format(dispF, val));
		lbl2.setAnchorPoint(1, 0);
		lbl2.setPosition(valX, y);
		lbl2.sizeToFit();
		view.addSubview(lbl2);
		return (int) (y + lbl2.getHeight());
	}
}
