/*
 * Shows a scrolling list of labelled buttons, each tagged with one of the int constants, and keeps
 * a set of static flags exposed by the static getters. Every click clears all eleven flags, then
 * sets the one matching the button's tag, so at most one flag is on at a time. The Reset tag
 * matches no case and leaves all flags off. Because the flags are static, they outlive this scene
 * and keep their values until the next click in any CheatScene.
 */
package com.welronix.ginrummy.scene;

import com.welronix.ginrummy.MainApplication;
import com.welronix.ui.Director;
import com.welronix.ui.control.Button;
import com.welronix.ui.control.ScrollView;
import com.welronix.ui.view.Label;

public class CheatScene extends BackgroundScene implements Button.Listener {

	private ScrollView scrollView;
	private LayoutView view;

	/**
	 * Button tags read back in buttonClicked; RESET has no case of its own and falls to default.
	 */
	private static final int WIN_HANDS = 1;
	private static final int LOSE_HANDS = 2;
	private static final int WIN_GAME = 3;
	private static final int LOSE_GAME = 4;
	private static final int VOID_HAND = 5;
	private static final int GIN_LAYOFF = 6;
	private static final int GIN_UNDERCUT = 7;
	private static final int CHECK_MELDS = 8;
	private static final int CHECK_THRASHING_MELDS = 9;
	private static final int RULES_POPUP_MORE = 10;
	private static final int COMPUTER_DRAW_DISCARD = 11;
	private static final int RESET = 20;
	
	/**
	 * Static so other code can query them through the getters without holding a scene; at most one
	 * is true at a time.
	 */
	private static boolean winHands = false;
	private static boolean loseHands = false;
	private static boolean winGame = false;
	private static boolean loseGame = false;
	private static boolean voidHand = false;
	private static boolean ginLayoff = false;
	private static boolean ginUndercut = false;
	private static boolean checkMelds = false;
	private static boolean checkThrashingMelds = false;
	private static boolean rulesPopupMore = false;
	private static boolean computerDrawDiscard = false;

	public CheatScene() {
		super(null, true, -1, -1);
		LayoutView dialogWindow = new LayoutView(
				"app.DialogWindow");
		Label title = (Label) dialogWindow.getView("Title");
		title.setText("Cheater!");
		title.sizeToFit();

		addSubview(dialogWindow);
		LayoutView scrollContent = (LayoutView) dialogWindow
				.getView("ScrollContent");
		scrollView = (ScrollView) scrollContent.getView("Container");
		scrollView.setSize(scrollContent.getSize());
		scrollContent.setClippingEnabled(true);
		
		
		view = new LayoutView("app.CheatScene");

		// The content width; the content view's height comes from yOff.
		int w = (int) scrollContent.getWidth();
		
		// Running top of the next row, starting after 20 of padding. Each row adds its button's
		// height, so twelve 40-high buttons end at 20 + 480 + 20 = 520.
		int yOff = 20;

		Button cheat1Button = setupButton("Cheat1Button", "Win Hands", WIN_HANDS, view, yOff);
		yOff += cheat1Button.getHeight();

		Button cheat2Button = setupButton("Cheat2Button", "Lose Hands", LOSE_HANDS, view, yOff);
		yOff += cheat2Button.getHeight();
		
		Button cheat3Button = setupButton("Cheat3Button", "Win Game", WIN_GAME, view, yOff);
		yOff += cheat3Button.getHeight();
		
		Button cheat4Button = setupButton("Cheat4Button", "Lose Game", LOSE_GAME, view, yOff);
		yOff += cheat4Button.getHeight();

		Button cheat5Button = setupButton("Cheat5Button", "Void Hand", VOID_HAND, view, yOff);
		yOff += cheat5Button.getHeight();

		Button cheat6Button = setupButton("Cheat6Button", "Gin Layoff", GIN_LAYOFF, view, yOff);
		yOff += cheat6Button.getHeight();

		Button cheat7Button = setupButton("Cheat7Button", "Gin Undercut", GIN_UNDERCUT, view, yOff);
		yOff += cheat7Button.getHeight();

		Button cheat8Button = setupButton("Cheat8Button", "Check Melds", CHECK_MELDS, view, yOff);
		yOff += cheat8Button.getHeight();

		Button cheat9Button = setupButton("Cheat9Button", "Check Thrashing", CHECK_THRASHING_MELDS, view, yOff);
		yOff += cheat9Button.getHeight();
		
		Button cheat10Button = setupButton("Cheat10Button", "Rules Dialog", RULES_POPUP_MORE, view, yOff);
		yOff += cheat10Button.getHeight();
		
		Button cheat11Button = setupButton("Cheat11Button", "Computer Crash", COMPUTER_DRAW_DISCARD, view, yOff);
		yOff += cheat11Button.getHeight();

		Button resetButton = setupButton("ResetButton", "Reset", RESET, view, yOff);
		yOff += resetButton.getHeight();

		yOff += 20;

		// Same handling as in AboutScene: taken out of the list and shown on the scene only when
		// either MainApplication check is true.
		Button backButton = (Button) view.getView("BackButton");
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


		// The explicit size after sizeToFit sets the scrollable area to w by yOff.
		view.sizeToFit();
		view.setSize(w, yOff);
		scrollView.setContentView(view);
	}

	/**
	 * Looks up the named button in the layout and stores tagNum in its tag for buttonClicked. It
	 * then adds a text label at x 20, moves the button to x 120 on the same row, and registers
	 * this scene as the button's listener.
	 */
	private Button setupButton(String buttonName, String buttonText, int tagNum, LayoutView view, int y){
		Button button = (Button) view.getView(buttonName);
		button.tag = tagNum;

		Label label = new Label();
		label.setText(buttonText);
		label.sizeToFit();
		view.addSubview(label);

		label.setPosition(20, y);
		button.setPosition(120, y);

		button.addListener(this);
		return button;
	}


	/**
	 * Clearing every flag first keeps the flags mutually exclusive; an unknown tag or RESET leaves
	 * them all false.
	 */
	public void buttonClicked(Button button) {
		computerDrawDiscard = false;
		rulesPopupMore = false;
		checkThrashingMelds = false;
		checkMelds = false;
		ginUndercut = false;
		ginLayoff = false;
		voidHand = false;
		loseGame = false;
		winGame = false;
		loseHands = false;
		winHands = false;
		switch(button.tag) {
		case WIN_HANDS:	winHands = true;				break;
		case LOSE_HANDS: loseHands = true;				break;
		case WIN_GAME: winGame = true;					break;
		case LOSE_GAME: loseGame = true;				break;
		case VOID_HAND: voidHand = true;				break;
		case GIN_LAYOFF: ginLayoff = true;				break;
		case GIN_UNDERCUT: ginUndercut = true;			break;
		case CHECK_MELDS: checkMelds = true;			break;
		case CHECK_THRASHING_MELDS: checkThrashingMelds = true;	break;
		case RULES_POPUP_MORE: rulesPopupMore = true;	break;
		case COMPUTER_DRAW_DISCARD: computerDrawDiscard = true;	break;
		default:										break;
		}
	}

	/**
	 * Reads the static flag set by buttonClicked; it stays false until a matching button is
	 * clicked.
	 */
	public static boolean isWinHandsOn() {
		return winHands;
	}

	public static boolean isLoseHandsOn() {
		return loseHands;
	}

	public static boolean isWinGameOn() {
		return winGame;
	}

	public static boolean isLoseGameOn() {
		return loseGame;
	}

	public static boolean isVoidHandOn() {
		return voidHand;
	}

	public static boolean isGinLayoffOn() {
		return ginLayoff;
	}

	public static boolean isGinUndercutOn() {
		return ginUndercut;
	}

	public static boolean isCheckMeldsOn() {
		return checkMelds;
	}

	public static boolean isThrashingMeldsOn() {
		return checkThrashingMelds;
	}

	public static boolean isRulesPopupAlwaysOn() {
		return rulesPopupMore;
	}

	public static boolean isComputerDrawDiscardOn() {
		return computerDrawDiscard;
	}
}
