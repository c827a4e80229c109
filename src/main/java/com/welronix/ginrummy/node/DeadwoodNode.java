/*
 * Shows a player's deadwood cards in a row and highlights a card laid off onto them. Offsets and
 * glow scale come from the layout properties. highlightLayoff and resetLayoff are a pair: the
 * first inserts a glow image under the card and lifts both, and the second lowers them, fades the
 * glow and removes it.
 */
package com.welronix.ginrummy.node;

import com.welronix.ginrummy.game.Card;
import com.welronix.ginrummy.game.CardVector;
import com.welronix.system.layout.Layout;
import com.welronix.ui.View;
import com.welronix.ui.action.Action;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.action.CompositeAction;
import com.welronix.ui.action.DistortTimeAction;
import com.welronix.ui.action.FadeAction;
import com.welronix.ui.action.MoveAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.view.ImageView;
import com.welronix.util.Dictionary;
import com.welronix.util.Point;

import java.util.Vector;

public class DeadwoodNode extends View {
	private ImageView layoffGlow;
	
	private int cardXOffset;
	private int glowOffset;
	private float glowScale;
	
	public DeadwoodNode() {
		super();
		setInteractionEnabled(false);
		layoffGlow = new ImageView("card_layoff_glow.ctx");
		setupNode();
	}

	private void setupNode() {
        Dictionary dict = Layout.getDefaultProperties().getChildDictionary("app.GameScene.DeadwoodNode", true);
		cardXOffset = dict.getInt("CardXOffset");
		glowOffset = dict.getInt("GlowOffset");
		glowScale = dict.getFloat("GlowScale");
    }

	public void setCards(CardVector cards) {
		// Card nodes are taken from the cards and reset to a flat pose, because they may come from
		// another view with a different anchor, rotation or meld.
		removeAllNodes();
		int offset = 0;
		for (Card card: cards) {
			CardNode node = card.node();
			node.setVisible(true);
			node.setAnchorPoint(0, 0);
			node.setRotation(0);
			node.setPosition(0, 0);
			node.setX(offset);
			node.setMeld(Card.NO_MELD);
			// Each card sits cardXOffset to the right of the one before, so cards overlap when
			// that offset is smaller than a card's width.
			offset += cardXOffset;
			addSubview(node);
		}
		sizeToFit();
	}
	
	public void removeAllCards() {
		// Hides this node as well as clearing it.
		setVisible(false);
		removeAllNodes();
	}
	
	/**
	 * A quarter of the card height; a 100-unit card is lifted by 25.
	 */
	private static final float HALFSIES = 1/4f;
	
	public Action highlightLayoff(final Card card) {
		final CardNode cn = card.node();
		layoffGlow.setAnchorPoint(cn.getAnchorX(), cn.getAnchorY() );
		layoffGlow.setOpacity(0);
		layoffGlow.setScale(glowScale);
		Point point = new Point(0, -cn.getHeight() * HALFSIES);
		Vector<Action> actions = new Vector<Action>();
		actions.add(new MoveAction(layoffGlow, 0, new Point(cn.getX()-glowOffset, cn.getY() -  glowOffset)));
		actions.add(new CallFunctionAction(new Runnable() {
			public void run() {
				// Inserting at the card's index places the glow just before the card among the
				// children.
				insertSubview(layoffGlow, indexOfNode(cn));
			}
		}));
		actions.add(MoveAction.createRelativeMovement(cn, .25f, point));
		actions.add(MoveAction.createRelativeMovement(layoffGlow, .25f, point));
		actions.add(DistortTimeAction.easeInEaseOut(new FadeAction(layoffGlow, .25f, 1)));
		return new CompositeAction(actions);
	}
	
	public void showLayoffNow(Card card) {
		CardNode cn = card.node();
		// Same lift as highlightLayoff, applied at once and without the glow.
		cn.setY(  cn.getY() - (cn.getHeight() * HALFSIES));
	}
	
	public Action resetLayoff(Card card) {
		final CardNode cn = card.node();
		Point point = new Point(0,  cn.getHeight() * HALFSIES);
		Vector<Action> actions = new Vector<Action>();
		actions.add(MoveAction.createRelativeMovement(cn, .25f, point));
		actions.add(MoveAction.createRelativeMovement(layoffGlow, .25f, point));
		actions.add(DistortTimeAction.easeInEaseOut(new FadeAction(layoffGlow, .25f, 0)));
		// The glow is removed only after the fade and move back have finished.
		return new SequenceAction(new CompositeAction(actions), new CallFunctionAction(new Runnable() {
			public void run() {
				removeNode(layoffGlow);
			}
		}));
	}
}
