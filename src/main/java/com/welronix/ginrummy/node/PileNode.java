package com.welronix.ginrummy.node;

import com.welronix.ginrummy.game.Card;
import com.welronix.ginrummy.game.CardVector;
import com.welronix.ginrummy.game.Hand;
import com.welronix.ginrummy.game.Pile;
import com.welronix.ginrummy.scene.GameScene;
import com.welronix.system.layout.Layout;
import com.welronix.system.sound.SoundEffect;
import com.welronix.ui.action.Action;
import com.welronix.ui.action.DistortTimeAction;
import com.welronix.ui.action.ScaleAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.action.WaitAction;
import com.welronix.ui.event.Touch;
import com.welronix.ui.event.TouchEvent;
import com.welronix.ui.view.ImageView;
import com.welronix.ui.view.Label;
import com.welronix.util.AnchorAlignment;
import com.welronix.util.Dictionary;
import com.welronix.util.Point;

/**
 * Shows the draw or discard pile. All cards are stacked at one offset, so the front-most card is
 * the top one. Only the draw pile has a count badge and a background chosen by size.
 */
public class PileNode extends HandNodeInterface {
	/**
	 * Pile cards are drawn at 63% of the hand card width.
	 */
	public static final float SCALE = .63f;
	public static enum PileStyle { DRAW, DISCARD };
	private PileStyle pileStyle;
	private ImageView holder;
	private ImageView background;
	
	private Point cardOffset;
	
	private int drawBG;
	private static final float HIDE_INDICATOR_FADE_TIME = .25f;
	private final Point tmpPoint = new Point(0,0);
	
	private ImageView drawCountImage;
	private Label drawCountLabel;
	private Point drawCountPoint, offsetForLeast;
	
	/**
	 * Constructor for PileNode
	 * 
	 * @param hand The hand that this node represents. Should be a Pile (subclass of Hand)
	 * @param pileStyle The pile style that this node represents. Certain things (like image source) need to be set up differently
	 * 	based on which style (draw or discard) this node represents.
	 */
	public PileNode(Hand hand, PileStyle pileStyle) {
		super(hand);
		setInteractionEnabled(false);
		this.pileStyle = pileStyle;
		holder = new ImageView("card_draw_highlight.ctx");
		addSubview(holder);
		if (pileStyle == PileStyle.DISCARD){
			background = new ImageView("discard_empty.ctx");
		} else {
			// Matches the initial draw_pile_8 image, so setDrawBG swaps the image only when the
			// size bucket changes.
			drawBG = 8;
			background = new ImageView("draw_pile_8.ctx");
			
			drawCountImage = new ImageView("avatar_container_tally.ctx");
			drawCountLabel = new Label("ui.Label.DeadwoodCount");
			drawCountLabel.setText(Integer.toString(hand.getCards().size()));
			drawCountLabel.setAlignment(AnchorAlignment.MIDDLE_CENTER);
			drawCountLabel.sizeToFit();
		}
		addSubview(background);
		if (pileStyle == PileStyle.DRAW){
			addSubview(drawCountImage);
			drawCountImage.addSubview(drawCountLabel);
		}
		// setupNode centers its images on this node's size, so sizing must come first.
		sizeToFit();
		setupNode();
	}
	/** 
	 * Pulls the necessary numbers from the layout properties so rendering can be easily tweaked as necessary
	 */
	private void setupNode(){
		Dictionary dict = Layout.getDefaultProperties().getChildDictionary("app.GameScene.PileNode", true);
		cardOffset = dict.getPoint("CardOffset", new Point(17,23));
		background.setAnchorPoint(.5f, .5f);
		background.setPosition(getWidth()/2, getHeight()/2);
		holder.setAnchorPoint(.5f, .5f);
		holder.setPosition(getWidth()/2, getHeight()/2);
		holder.setScale(0);
		// The count badge exists only for the draw pile.
		if (drawCountImage != null) {
			drawCountImage.setAnchorPoint(dict.getPoint("countImageAnchor"));
			drawCountPoint = dict.getPoint("countImagePosition");
			offsetForLeast = dict.getPoint("countImageOffsetForLeast");
			drawCountImage.setPosition(drawCountPoint.x * background.getWidth(), drawCountPoint.y * background.getHeight());
			
			drawCountLabel.setAnchorPoint(dict.getPoint("countLabelAnchor"));
			Point pos = dict.getPoint("countLabelPosition");
			drawCountLabel.setPosition(pos.x, pos.y);
		}
	}
	
	/**
	 * Called when this node is going to be notified of interactions. Pile node only allows interactions during card
	 * selection 
	 */
	@Override
	public void startCardSelection(boolean discarding, CardVector selectableCards) {
		setInteractionEnabled(true);
	}
	
	/**
	 * Returns an action that scales up the indicator around this node.
	 * @return an action that scales up the indicator around this node.
	 */
	public Action showIndicator(){
		// Grows the highlight from 0 to 1.08, then settles it at 1, taking 0.25 s per step.
		return new SequenceAction(
				DistortTimeAction.easeOut(new ScaleAction(holder, HIDE_INDICATOR_FADE_TIME, 0, 1.08f)),
				DistortTimeAction.easeIn(new ScaleAction(holder, HIDE_INDICATOR_FADE_TIME,1.08f, 1f)));
	}
	
	/**
	 * Pile doesn't move the cards (its a pile) so things become much easier
	 */
	@Override
	public void moveCardsIntoPlace() {}
	
	/**
	 * Called when this node should stop allowing interactions. Pile node only allows interaction during card selection.
	 */
	@Override
	public void endCardSelection() {
		setInteractionEnabled(false);
	}
	
	/**
	 * Returns an action that hides the image used to indicate this pile node.
	 * @return an action that hides the image used to indicate this pile node.
	 */
	public Action hideIndicator(){
		// Only an indicator fully shown at scale 1 is animated away. Otherwise an empty wait is
		// returned, so callers can always run the result.
		return holder.getScaleX() == 1f ? 
				new SequenceAction(
						DistortTimeAction.easeOut(new ScaleAction(holder, HIDE_INDICATOR_FADE_TIME, 1f, 1.08f)),
						DistortTimeAction.easeIn(new ScaleAction(holder, HIDE_INDICATOR_FADE_TIME,1.08f,0)) ) : 
						new WaitAction(0);
	}
	
	/**
	 * Pile node doesn't do a lot during touch. If a touch comes in, the top card is selected.
	 */
	@Override
	public boolean touchEvent(Touch[] touches, TouchEvent event) {
		boolean handled = false;
		// Only the first touch counts. Touches arrive only while interaction is enabled during
		// card selection.
		Touch t = touches[0];
		if (t.getPhase() == TouchEvent.TouchPhase.DOWN){
			Card card = hand.getCards().lastElement();
			((Pile)hand).selectCard(card);
			handled = true;
		}
		return handled;
	}
	
	/**
	 * Called when a card is added. The new card is placed face up on top of the pile.
	 */
	@Override
	public void cardAdded(Card card) {
		super.cardAdded(card);
		CardNode cn = card.node();
		// -1 detaches the card from any meld before it joins the pile.
		cn.setMeld(-1);
		addCard(cn, GameScene.shouldAnimate() ? 1f/6f : 0f, true, false, hand.indexOfCard(card));
	}
	
	/**
	 * Called when multiple cards are added. The cards are added face down.
	 */
	@Override
	public void cardsAdded(CardVector cards) {
		// Multiple added cards default to face down.
		cardsAdded(cards, true);
	}
	
	/**
	 * Places the added cards on the pile and updates the draw pile image.
	 * @param cards the cards that were added
	 * @param facedown whether the cards should be hidden
	 */
	public void cardsAdded(CardVector cards, boolean facedown){
		super.cardsAdded(cards);
		for (int i = 0; i < cards.size(); i++){
			addCard(cards.elementAt(i).node(), 0, true, facedown, i);
		}
		// Only the draw pile has the count label and the size-based image.
		if (pileStyle == PileStyle.DRAW) {
			setDrawBG();
		}
	}

	/** 
	 * Called when a card is removed from this pile. Updates the draw pile image and plays a sound.
	 */
	@Override
	public void cardRemoved(Card card) {
		super.cardRemoved(card);
		if (pileStyle == PileStyle.DRAW) {
			setDrawBG();
		}
		SoundEffect.getSoundEffectNamed("replace_cards.ogg").play();
	}
	
	/**
	 * a centralized way for handling adding of new cards. Brings the card to the front, sets its scale and rotation
	 * and places it on top of the pile
	 * @param cn the card that needs to be added
	 * @param animationSpeed not used
	 * @param playSound not used
	 * @param faceDown should this card be hidden
	 * @param index not used
	 */
	private void addCard(CardNode cn, float animationSpeed, boolean playSound, boolean faceDown, int index){
		cn.getSuperview().bringSubviewToFront(cn);
		// Scales every card to the same width: SCALE times the hand card width.
		cn.setScale((Card.handCardWidth / cn.getWidth()) * SCALE);
		cn.setRotation(0);
		
		
		tmpPoint.set(cardOffset.x, cardOffset.y);
		cn.setVisible(true);
		cn.setPosition(tmpPoint);
		if(faceDown) {
			// Face-down cards are hidden, not flipped.
			cn.setVisible(false);
		}
	}
	
	/**
	 * Returns the shared tmpPoint, which the next addCard or getTopPos overwrites. Callers must
	 * copy it to keep it.
	 */
	public Point getTopPos() {
		tmpPoint.set(cardOffset.x, cardOffset.y);
		return tmpPoint;
	}
	
	private void setDrawBG() {
		int handSize = hand.getCards().size();
		// Four cards per image step, from 1 up to a cap of 8. For example, 21 cards gives 21/4 + 1
		// = 6, so draw_pile_6; 32 or more cards gives 8.
		int newBG = handSize / 4;
		newBG += 1;
		if (newBG >= 9) {
			newBG = 8;
		}
		if (handSize != 0) {
			if (newBG != drawBG) {
				drawBG = newBG;
				background.setImageName(String.format("draw_pile_%d.ctx", drawBG));
			}
		} else {
			background.setImageName("discard_empty.ctx");
			// The next card brings a pile image back, whatever its step.
			drawBG = 0;
		}
		
		drawCountLabel.setText(Integer.toString(handSize));
		drawCountLabel.sizeToFit();
		// The badge shifts by offsetForLeast times (8 - bucket)/7. That is the full offset at
		// bucket 1, which includes an empty pile, and none at bucket 8.
		drawCountImage.setPosition((drawCountPoint.x * background.getWidth()) + (offsetForLeast.x * (8 - newBG) / 7), 
				drawCountPoint.y * background.getHeight() + (offsetForLeast.y * (8 - newBG) / 7));
	}
}
