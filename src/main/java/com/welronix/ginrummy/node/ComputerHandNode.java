/*
 * Draws the computer player's hand as face-down card backs fanned around a pivot point below the
 * node. setNumberOfCards adds or removes backs from the end and then calls setCardPositions, which
 * works out the fan's size, angle step and anchor step. Those values go either to an immediate
 * layout or to move-and-rotate actions. removeCardAt slides one card to the fan's centre point,
 * removes it and lays out the rest again.
 */
package com.welronix.ginrummy.node;

import android.util.FloatMath;

import com.welronix.ui.View;
import com.welronix.ui.action.Action;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.action.CompositeAction;
import com.welronix.ui.action.MoveAction;
import com.welronix.ui.action.RotationAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.action.WaitAction;
import com.welronix.ui.view.ImageView;
import com.welronix.util.Point;

import java.util.Vector;

public class ComputerHandNode extends View {
	/**
	 * Duration used for every animated move and rotation in this node; passing 0 to
	 * setCardPositions means no animation.
	 */
	private static final float QUICK_ANIMATION_SPEED = 0.25f;
	private float radius;
	private float angleSpread;
	private float maxAngle;
	private boolean reverseStack;

	public ComputerHandNode(float radius, float angleSpread) {
		this.radius = radius;
		this.angleSpread = angleSpread;
		// Largest angle allowed between neighbouring cards, so small hands stay tight instead of
		// filling the whole spread.
		this.maxAngle = angleSpread/6.0f;
	}
	
	public void setAngleSpread(float angleSpread) {
		this.angleSpread = angleSpread;
	}
	
	public void setReverseStack(boolean reverse) {
		reverseStack = reverse;
	}
	
	// Returns an action if animate is true; otherwise, sets the size and positions immediately and returns null.
	public Action setNumberOfCards(int numCards, boolean animate) {
		int diff = numCards - getNumberOfChildren();
		if (diff > 0) {
			float x = Float.NaN;
			for (int i = 0; i < diff; i++) {
				ImageView card = new ImageView("cardback.ctx");

				if (Float.isNaN(x)) {
					// Every new back starts at the same point, taken from the first new card's
					// height.
					x = FloatMath.sin(angleSpread/2) * card.getHeight() * (1+radius);
				}
				card.setPosition(x, card.getHeight() * 2);
				addSubview(card);
			}
		} else if (diff < 0) {
			for (int i = 0; i < -diff; i++) {
				removeNodeAt(getNumberOfChildren() - 1);
			}
		}
		// Returns null when the hand ends up empty, even if animate is true.
		return setCardPositions(animate ? QUICK_ANIMATION_SPEED : 0);
	}

	private Action setCardPositions(final float animationSpeed) {
		int numCards = getNumberOfChildren();
		if (numCards == 0) return null;

		View card = getNodeAtIndex(0);
		// Distance from the pivot to the card tops: the scaled card height times (1 + radius).
		float centerY = card.getHeight() * card.getScaleY() * (1+radius);
		// Width is the chord across the spread at that distance; height runs from the chord's
		// lowest point at the inner radius up to the top.
		float width = 2 * FloatMath.sin(angleSpread/2) * centerY;
		float centerX = width/2;
		float innerRadius = card.getHeight() * card.getScaleY() * radius;
		float distFromCenter = innerRadius * FloatMath.cos(angleSpread/2);
		float height = centerY - distFromCenter;
		setSize(width, height);
		final int maxIdx = numCards-1;
		// With one card maxIdx is 0, so the float division gives infinity and the clamp branch
		// below is taken.
		float angleDiff = angleSpread/maxIdx;
		float angle = -angleSpread/2;
		float anchorDiff;
		float anchorX = 0;
		// Example: a spread of 1.2 gives maxAngle 0.2. Four cards give 1.2/3 = 0.4, which is
		// clamped to 0.2, so the fan runs from -0.3 to 0.3 and anchors start at 1/5 in steps of
		// 1/5. Ten cards give 0.133, which is kept, with anchors stepping 1/9 from 0.
		if (angleDiff > maxAngle) {
			angleDiff = maxAngle;
			angle = -(maxAngle * maxIdx)/2;
			anchorDiff = 1.0f/(numCards+1);
			anchorX = anchorDiff;
		} else {
			anchorDiff = 1.0f/maxIdx;
		}

		// Mirrors the fan so cards stack from the other side, with angles and anchor steps negated
		// and anchors starting from the right.
		if (reverseStack) {
			angle = -angle;
			angleDiff = -angleDiff;
			anchorX = 1 - anchorX;
			anchorDiff = -anchorDiff;
		}

		if (animationSpeed > 0) {
			return animateCardPositionsInternal(numCards, anchorX, anchorDiff, angle, angleDiff, centerY, centerX,
			        animationSpeed);
		} else {
			setCardPositionsInternal(numCards, anchorX, anchorDiff, angle, angleDiff, centerY, centerX);
			return null;
		}
	}

	private void setCardPositionsInternal(int numCards, float anchorX, final float anchorDiff, float angle,
	        float angleDiff, float centerY, float centerX) {
		for (int i = 0; i < numCards; i++) {
			View card = getNodeAtIndex(i);
			// Puts the anchor on the fan's pivot, places that at the centre and rotates, then
			// resets the anchor to (0,0) for later moves.
			card.setAnchorPoint(anchorX, 1 + radius);
			card.setPosition(centerX, centerY);
			card.setRotation(-angle);
			card.setAnchorPoint(0, 0);
			angle += angleDiff;
			anchorX += anchorDiff;
		}
	}

	private Action animateCardPositionsInternal(int numCards, float anchorX, final float anchorDiff, float angle,
	        float angleDiff, float centerY, float centerX, float animationSpeed) {
		Vector<Action> actions = new Vector<Action>();
		for (int i = 0; i < numCards; i++) {
			View card = getNodeAtIndex(i);
			Point startPos = card.getPosition();
			float rot = card.getRotation();
			// Lowers the pivot by a little more as the angle grows: at 0.3 it is 0.0225 + 0.009 =
			// 0.0315 card heights.
			float distanceDown = .25f * angle * angle + .03f * Math.abs(angle);
			card.setAnchorPoint(anchorX, 1 + radius - distanceDown);
			card.setPosition(centerX, centerY);
			card.setRotation(-angle);
			card.setAnchorPoint(0,  0);
			actions.add(new MoveAction(card, animationSpeed, card.getPosition()));
			actions.add(new RotationAction(card, animationSpeed, rot, card.getRotation()));
			// The layout was applied only to read the target position, so the card goes back to
			// where it was and the MoveAction carries it there.
			card.setPosition(startPos);
			angle += angleDiff;
			anchorX += anchorDiff;
		}
		return new CompositeAction(actions);
	}

	public Action removeCardAt(final int index, final boolean animate) {
		ImageView card = (ImageView) getNodeAtIndex(index);
		if (card == null) {
			// An index with no card still yields a non-null, instant action.
			return new WaitAction(0);
		}
		Vector<Action> actions = new Vector<Action>();
		float centerY = card.getHeight() * card.getScaleY() * (1+radius);
		float width = 2 * FloatMath.sin(angleSpread/2) * centerY;
		float centerX = width/2;

		actions.add(new CompositeAction(new MoveAction(card, animate ? QUICK_ANIMATION_SPEED : 0, new Point(centerX, centerY))));
		actions.add(new CallFunctionAction(new Runnable() {
			public void run() {
				removeNodeAt(index);
				if (animate) {
					// The relayout runs only after the card is gone, so the remaining cards close
					// the gap.
					addAction(setCardPositions(QUICK_ANIMATION_SPEED));
				} else {
					setCardPositions(0);
				}
			}
		}));
		return new SequenceAction(actions);
	}

}
