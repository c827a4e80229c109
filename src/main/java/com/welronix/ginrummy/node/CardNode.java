/*
 * A single playing card built from atlas sprites. Its images are chosen by the card's suit and
 * face and placed from the "app.Card" layout properties. It can show a coloured meld marker, and
 * it hands its touches to the hand node that holds it. It can move between a hand node and the
 * scene without shifting on screen, and it animates back from a saved scene position after being
 * laid out again. Call saveLocation before the card is moved or relaid, then animateToLocation,
 * which slides it from the saved spot to its new position and clears the saved spot.
 */
package com.welronix.ginrummy.node;

import com.welronix.ginrummy.game.Card;
import com.welronix.ginrummy.scene.GameScene;
import com.welronix.system.layout.Layout;
import com.welronix.ui.View;
import com.welronix.ui.action.Action;
import com.welronix.ui.action.ActionRunner;
import com.welronix.ui.action.MoveAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.action.WaitAction;
import com.welronix.ui.event.Touch;
import com.welronix.ui.event.TouchEvent;
import com.welronix.ui.view.AtlasSprite;
import com.welronix.ui.view.AtlasSpriteGroup;
import com.welronix.ui.view.Scene;
import com.welronix.util.Dictionary;
import com.welronix.util.Insets;
import com.welronix.util.Point;
import com.welronix.util.Rect;

import java.util.ArrayList;

public class CardNode extends AtlasSpriteGroup
{
	public enum CardSide
	{
		Front, Back;
	}

	public final Card card;
	private String suit;
	private String color;
	private String face;
	private String meld = null;
	private AtlasSprite meldIndicator;

	/**
	 * Shared by every card and overwritten on each hitTest, so it holds no state between calls.
	 */
	private static Rect tempRect = new Rect();

	/**
	 * Read once when the class loads; when false, animateToLocation moves cards with a zero-length
	 * MoveAction, so they jump straight to their place.
	 */
	private static boolean animate = GameScene.shouldAnimate();
	/**
	 * Non-null only between saveLocation and the next animateToLocation, which sets it back to
	 * null.
	 */
	Point savedLocationInScene;
	Action animateToLocationAction;
	private static final Point tmpPoint = new Point(0, 0);

	public CardNode(Card card)
	{
		super("card.atlas");

		this.card = card;
		// Must run before setScale, because setupNode sets the node's size from the background
		// sprite and getWidth reads that size.
		setupNode();
		setScale(Card.handCardWidth / getWidth());
	}

	@Override
	public View hitTest(float x, float y)
	{
		// Negated padding is passed to inset, so a positive padding makes the touchable area
		// larger than the card's own rect; a disabled card never reports a hit.
		tempRect = getRect();
		if (getTouchAreaPadding() != null)
			tempRect.inset(-getTouchAreaPadding().top, -getTouchAreaPadding().left, -getTouchAreaPadding().bottom, -getTouchAreaPadding().right);

		return isInteractionEnabled() && tempRect.contains(x, y) ? this : null;
	}

	public void setMeld(int meld)
	{
		String newMeld;
		// Meld indices 0, 1 and 2 map to colour names that fill the "$1" slot of the indicator
		// image name; any other value clears the marker.
		switch (meld)
		{
		case 0:
			newMeld = "green";
			break;
		case 1:
			newMeld = "orange";
			break;
		case 2:
			newMeld = "blue";
			break;
		default:
			newMeld = null;
		}

		// Rebuilds only when the meld really changes, compared without regard to case; calling
		// setMeld(1) twice leaves the second call with nothing to do.
		if ((this.meld == null && newMeld != null) || (this.meld != null && !this.meld.equalsIgnoreCase(newMeld)))
		{
			this.meld = newMeld;
			if (meldIndicator != null)
				removeSprite(meldIndicator);
			meldIndicator = null;

			if (this.meld != null)
			{
				Dictionary dict = Layout.getDefaultProperties().getChildDictionary("app.Card", true);

				Dictionary meldDict = dict.getDictionary("meldIndicator");
				Insets cardInsets = dict.getInsets("cardInsets");

				float xPct = meldDict.getFloat("x");
				float yPct = meldDict.getFloat("y");
				String imageName = meldDict.getString("image");

				imageName = imageName.replace("$1", this.meld);

				AtlasSprite sprite = new AtlasSprite(imageName, this);
				// Fractions are taken inside the inset area: with width 100, left and right insets
				// of 10 and x 0.5, the marker lands at 80*0.5+10 = 50.
				sprite.setPosition((getWidth() - cardInsets.left - cardInsets.right) * xPct + cardInsets.left, (getHeight() - cardInsets.top - cardInsets.bottom)
						* yPct + cardInsets.top);
				this.meldIndicator = sprite;
			}
		}
	}

	private void createSprite(Dictionary dict, Insets cardPos)
	{
		float xPct = dict.getFloat("x");
		float yPct = dict.getFloat("y");
		String imageName = dict.getString("image");
		boolean flipped = dict.getBoolean("flipped");

		// The layout image name is a template where "$1" is the suit, "$2" the face and "$3" the
		// colour, so "$2_$3" for the queen of hearts becomes "q_red".
		imageName = imageName.replace("$1", suit).replace("$2", face).replace("$3", color);
		AtlasSprite sprite = new AtlasSprite(imageName, this);
		sprite.setAnchorPoint(0.5f, 0.5f);

		if (flipped)
			sprite.setRotation((float) -Math.PI);

		sprite.setPosition((getWidth() - cardPos.left - cardPos.right) * xPct + cardPos.left, (getHeight() - cardPos.top - cardPos.bottom) * yPct + cardPos.top);
	}

	private void setupNode()
	{
		Dictionary dict = Layout.getDefaultProperties().getChildDictionary("app.Card", true);

		AtlasSprite background = new AtlasSprite("cardface.png", this);
		// The card takes the background image's size, and every later sprite position is measured
		// against it.
		setSize(background.getWidth(), background.getHeight());

		switch (card.suit)
		{
		case Card.SUIT_HEART:
			suit = "heart";
			color = "red";
			break;
		case Card.SUIT_DIAMOND:
			suit = "diamond";
			color = "red";
			break;
		case Card.SUIT_SPADE:
			suit = "spade";
			color = "black";
			break;
		// Any suit that is not heart, diamond or spade is drawn as a black club.
		default:
			suit = "club";
			color = "black";
			break;
		}

		switch (card.face)
		{
		case Card.FACE_ACE:
			face = "a";
			break;
		case Card.FACE_JACK:
			face = "j";
			break;
		case Card.FACE_QUEEN:
			face = "q";
			break;
		case Card.FACE_KING:
			face = "k";
			break;
		// Faces other than ace, jack, queen and king use their number as text, so a 7 gives "7".
		default:
			face = String.valueOf(card.face);
			break;
		}

		Insets cardInsets = dict.getInsets("cardInsets");
		createSprite(dict.getDictionary("charTop"), cardInsets);
		createSprite(dict.getDictionary("charBottom"), cardInsets);
		createSprite(dict.getDictionary("numTop"), cardInsets);
		createSprite(dict.getDictionary("numBottom"), cardInsets);

		// The icons list is indexed by face minus one, so it needs one entry for each face value
		// counting from 1; each entry is a list of sprite dictionaries for that face's pips.
		ArrayList<?> icons = (ArrayList<?>) dict.getList("icons").get(card.face - 1);
		for (Object iconObj : icons)
		{
			Dictionary iconDict = (Dictionary) iconObj;
			createSprite(iconDict, cardInsets);
		}
	}

	@Override
	public void setRect(float x, float y, float width, float height)
	{
		// Cuts the rect values to whole numbers, so a card always sits on whole-pixel positions
		// and sizes.
		super.setRect((int) x, (int) y, (int) width, (int) height);
	}

	@Override
	public boolean touchEvent(Touch[] touches, TouchEvent event)
	{
		// Only a hand node handles a card's touches; a card anywhere else lets the event pass.
		if (getParentNode() instanceof HandNodeInterface)
			return getParentNode().touchEvent(touches, event);

		return false;
	}

	@Override
	public boolean equals(Object obj)
	{
		// Lets a node be compared directly with a Card, so searching for a Card among card nodes
		// finds the node that wraps it.
		if (obj instanceof Card)
			return card.equals(obj);
		else
			return super.equals(obj);
	}

	public void removeFromHandNode()
	{
		Scene scene = getScene();
		if (scene != null)
			setPosition(View.convertPoint(tmpPoint.set(0, 0), this, scene, tmpPoint));
		removeFromParent();
		if (scene != null)
			scene.addSubview(this);
	}

	public void addToHandNode(HandNodeInterface handNode, int idx)
	{
		View parent = getSuperview();
		if (parent != null)
		{
			// The position is turned into the hand node's coordinates while the card still has its
			// old parent; after removal that conversion would no longer be possible.
			setPosition(View.convertPoint(new Point(), this, handNode, tmpPoint));
			this.removeFromParent();
		}

		handNode.insertSubview(this, idx);
	}

	public void saveLocation()
	{
		// Only the first call records a position; later calls do nothing until animateToLocation
		// has used it and cleared it.
		if (savedLocationInScene == null)
		{
			savedLocationInScene = new Point(0, 0);
			View.convertPoint(savedLocationInScene, this, getScene(), savedLocationInScene);
		}
	}

	public void popupHint(int idx)
	{
		finishAllActions();
		// Hints are staggered by index: the card at index 3 waits 0.375 s, then rises by half its
		// height over one second.
		animateToLocationAction = new SequenceAction(new WaitAction(idx * 0.125f), MoveAction.createRelativeMovement(this, 1f, new Point(0, -getHeight() / 2f),
				new Point()));
		addAction(animateToLocationAction);
	}

	public void animateToLocation(float animationSpeed)
	{
		if (savedLocationInScene != null)
		{
			// The end point is where layout has just placed the card; the card is then set back to
			// the saved spot and animated forward from there.
			Point endLocation = getPosition();
			// An earlier move that has not finished is dropped so two moves don't fight over the
			// position.
			if (animateToLocationAction != null && !animateToLocationAction.isDone())
				removeAction(animateToLocationAction);

			Point startLocation = new Point(0, 0);
			View.convertPoint(savedLocationInScene, getScene(), getSuperview(), startLocation);

			// If the saved and current positions match, no action is made, but the saved location
			// is still cleared.
			if (!startLocation.equals(endLocation))
			{
				setPosition(startLocation);
				animateToLocationAction = new MoveAction(this, !animate ? 0f : animationSpeed, endLocation);
				addAction(animateToLocationAction);
			}

			savedLocationInScene = null;
		}
	}

	/**
	 * Same as the single-argument form, except that the move goes onto the given runner rather
	 * than the card, so the caller decides when it plays.
	 */
	public void animateToLocation(float animationSpeed, ActionRunner actionQueue)
	{
		if (savedLocationInScene != null)
		{
			Point endLocation = getPosition();
			if (animateToLocationAction != null && !animateToLocationAction.isDone())
				removeAction(animateToLocationAction);

			Point startLocation = new Point(0, 0);
			View.convertPoint(savedLocationInScene, getScene(), getSuperview(), startLocation);

			if (!startLocation.equals(endLocation))
			{
				setPosition(startLocation);
				animateToLocationAction = new MoveAction(this, !animate ? 0f : animationSpeed, endLocation);
				actionQueue.addAction(animateToLocationAction);
			}

			savedLocationInScene = null;
		}
	}

	public void meldParticlePosition(Point p)
	{
		if (meldIndicator != null)
		{
			// Leaves p as it was when there is no meld marker; otherwise it gives the marker's
			// horizontal centre and a point one sixteenth of its height down from its top.
			p.set(meldIndicator.getX() + meldIndicator.getWidth() / 2f, meldIndicator.getY() + meldIndicator.getHeight() / 16f);
		}
	}
}
