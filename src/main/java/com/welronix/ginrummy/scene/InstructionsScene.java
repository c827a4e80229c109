/*
 * Builds the help screen inside a dialog window: an objective heading and body, followed by a
 * column of collapsible sections inside a scroll view. One instance is created lazily and reused;
 * getSharedTutorialsScene then only updates whether leaving should start a game and where the
 * background comes from. setupNode restacks the sections from ctvStart using each one's current
 * height and resizes the scroll content. popScene either begins a game or pops the scene normally.
 */
package com.welronix.ginrummy.scene;

import com.welronix.ginrummy.MainApplication;
import com.welronix.ginrummy.Strings;
import com.welronix.ginrummy.node.CollapsibleTextView;
import com.welronix.ui.Director;
import com.welronix.ui.control.Button;
import com.welronix.ui.control.ScrollView;
import com.welronix.ui.view.Label;

import java.util.ArrayList;

public class InstructionsScene extends BackgroundScene implements Button.Listener {

	/**
	 * Created on first request and kept; the constructor builds all the text only once.
	 */
	private static InstructionsScene instance;
	/**
	 * Top y that setupNode uses for the first collapsible section: the end of the objective body
	 * plus one paragraph margin.
	 */
	private int ctvStart;
	private LayoutView view;
	private ScrollView scrollView;
	private boolean startGameAfter;
	private ArrayList<CollapsibleTextView> paragraphs = new ArrayList<CollapsibleTextView>();

	
	private InstructionsScene() {
		super(null, true, 0, -1);
		
		LayoutView dialogWindow = new LayoutView("app.DialogWindow");
		Label title = (Label) dialogWindow.getView("Title");
		title.setText(Strings.getString("HELP_TITLE"));
		title.sizeToFit();
		addSubview(dialogWindow);
		LayoutView scrollContent = (LayoutView) dialogWindow.getView("ScrollContent");
		scrollView = (ScrollView) scrollContent.getView("Container");
		scrollContent.setClippingEnabled(true);
		scrollView.setSize(scrollContent.getWidth(), scrollContent.getHeight());

		view = new LayoutView("app.TutorialsView");
		int width = view.getLayoutDictionary().getInt("TextWidth");
		int margin = view.getLayoutDictionary().getInt("TextMargin");
		int paragraphMargin = view.getLayoutDictionary().getInt("ParagraphMargin");
		int y = 0;

		y = addHeader(margin, y, Strings.getInstructionsString("OBJECTIVE_TITLE"));
		y = addBody(margin, y, width, Strings.getInstructionsString("OBJECTIVE_BODY"));
		
		ctvStart = y + paragraphMargin;

		// Each call returns the y below the new section; these positions are provisional, because
		// setupNode later sets each section's y from ctvStart. The x offset is the paragraph
		// margin.
		y = addCollapsibleText(paragraphMargin, y, Strings.getInstructionsString("MELDS_DEADWOOD_TITLE"), Strings.getInstructionsString("MELDS_DEADWOOD_BODY"), "meldsDeadwood");
		y += paragraphMargin;
		y = addCollapsibleText(paragraphMargin, y, Strings.getInstructionsString("DEAL_TITLE"), Strings.getInstructionsString("DEAL_BODY"), "Deal");
		y += paragraphMargin;
		y = addCollapsibleText(paragraphMargin, y, Strings.getInstructionsString("GAMEPLAY_TITLE"), Strings.getInstructionsString("GAMEPLAY_BODY"), "Gameplay");
		y += paragraphMargin;
		y = addCollapsibleText(paragraphMargin, y, Strings.getInstructionsString("KNOCKING_TITLE"), Strings.getInstructionsString("KNOCKING_BODY"), "Knocking");
		y += paragraphMargin;		
		y = addCollapsibleText(paragraphMargin, y, Strings.getInstructionsString("GIN_TITLE"), Strings.getInstructionsString("GIN_BODY"), "Gin");
		y += paragraphMargin;
		y = addCollapsibleText(paragraphMargin, y, Strings.getInstructionsString("HAND_SCORING_TITLE"), Strings.getInstructionsString("HAND_SCORING_BODY"), "handScoring");
		y += paragraphMargin;
		y = addCollapsibleText(paragraphMargin, y, Strings.getInstructionsString("LAYOFFS_TITLE"), Strings.getInstructionsString("LAYOFFS_BODY"), "Layoffs");
		y += paragraphMargin;
		y = addCollapsibleText(paragraphMargin, y, Strings.getInstructionsString("UNDERCUT_TITLE"), Strings.getInstructionsString("UNDERCUT_BODY"), "Undercut");
		y += paragraphMargin;
		y = addCollapsibleText(paragraphMargin, y, Strings.getInstructionsString("MATCH_SCORING_TITLE"), Strings.getInstructionsString("MATCH_SCORING_BODY"), "gameScoring");
		y += paragraphMargin;

		
		Button backButton = (Button) view.getView("BackButton");

		// The back button is detached from the layout and shown on the scene only when either
		// device or build check passes.
		backButton.removeFromParent();
		if (MainApplication.getMainApplication().isNookDevice()
			|| MainApplication.getMainApplication().isAmazonBuild()) {
			addSubview(backButton);
		}
		backButton.setPosition(Director.screenSize.width * 0.02f, Director.screenSize.height * 0.98f);
		backButton.addListener(new Button.Listener() {
			public void buttonClicked(Button button) {
				popScene();
			}
		});


		setupNode();
	}
	
	/**
	 * Every call, including the first, sets startGameAfter and refreshes the background from the
	 * given origin.
	 */
	public static InstructionsScene getSharedTutorialsScene(boolean beginGame, int fromX, int fromY) {
		if (instance == null) {
			instance = new InstructionsScene();
		}
		instance.startGameAfter = beginGame;
		instance.setupBackground(fromX, fromY);
		return instance;
	}
	
	/**
	 * With ctvStart 120, section heights 40 and 60, and margin 10, the sections land at 120 and
	 * 170, and the content height becomes 240.
	 */
	public void setupNode() {
		int y = ctvStart;
		int paragraphMargin = view.getLayoutDictionary().getInt("ParagraphMargin");
		for (CollapsibleTextView ctv : paragraphs) {
			ctv.setY(y);
			y += ctv.getHeight() + paragraphMargin;
		}
		
		int w = (int)scrollView.getWidth();
		view.sizeToFit();
		view.setSize(w, y);
		scrollView.setContentView(view);
		// Resets the scroll size after the content height changes.
		scrollView.resetScrollSize();
	}
	

	public void buttonClicked(Button button) {
		popScene();
	}
	
	/**
	 * When startGameAfter is set, the scene is not popped here: a game begins and true is
	 * returned.
	 */
	public boolean popScene() {
		boolean retVal = false;
		if (startGameAfter) {
			MainApplication.getMainApplication().beginGame();
			retVal = true;
		} else {
			retVal = super.popScene();
		}
		return retVal;
	}
	
	/**
	 * The label is drawn one line-height below y and twice its height is reserved; at y 0 with
	 * height 30, it sits at 30 and the next y is 60.
	 */
	private int addHeader(int labelX, int y, String text) {
		Label lbl = new Label("ui.Label.Headings");
		lbl.setText(text);
		lbl.setAnchorPoint(0, 0);
		lbl.sizeToFit();
		lbl.setPosition(labelX, y + lbl.getHeight());
		view.addSubview(lbl);
		return (int) (y + (2 * lbl.getHeight()));
	}
	
	/**
	 * Wraps the text to the given width, so the returned y reflects the wrapped height.
	 */
	private int addBody(int labelX, int y, int width, String text) {
		Label lbl = new Label("ui.Label");
		lbl.setText(text);
		lbl.setPosition(labelX, y);
		lbl.setWidth(width);
		lbl.setWraps(true);
		lbl.sizeToFit();
		view.addSubview(lbl);
		return (int) (y + (lbl.getHeight()));
	}
	
	private int addCollapsibleText(int labelX, int y, String header, String body) {
		return addCollapsibleText(labelX, y, header, body, null);
	}
	
	private int addCollapsibleText(int labelX, int y, String header, String body, String anchor) {
		CollapsibleTextView ctv;
		if (anchor != null) {
			ctv = new CollapsibleTextView(header, body, anchor);
		} else {
			ctv = new CollapsibleTextView(header, body);
		}
		ctv.setPosition(labelX, y);
		view.addSubview(ctv);
		// Recorded so setupNode can restack the sections.
		paragraphs.add(ctv);
		return (int) (y + (ctv.getHeight()));
	}
}
