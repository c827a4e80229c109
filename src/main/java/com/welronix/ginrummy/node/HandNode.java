/*
 * Lays out a player's hand of card nodes as a fanned arc, lets touch drags either slide focus
 * across cards, reorder them manually or pull one upward to discard, and draws a shadow strip
 * under the resting cards as one GL triangle strip. Layout runs through moveCardsIntoPlace, which
 * both the touch handler and card add/remove callbacks call; removals defer it to the next update.
 * Touch state is shared across phases: focusedCard, draggingCard, accordion, startDragY/startAngle
 * and shadow3D are set on DOWN and read by MOVE and UP, so MOVE does nothing until a DOWN has
 * created shadow3D. lastSelectedCard links touch handling to the shadow pass, which leaves that
 * card out.
 */
package com.welronix.ginrummy.node;

import com.welronix.ginrummy.Strings;
import com.welronix.ginrummy.game.Card;
import com.welronix.ginrummy.game.CardVector;
import com.welronix.ginrummy.game.GinRummyGame;
import com.welronix.ginrummy.game.Hand;
import com.welronix.ginrummy.scene.CheatScene;
import com.welronix.ginrummy.scene.GameScene;
import com.welronix.system.Preferences;
import com.welronix.system.sound.SoundEffect;
import com.welronix.ui.Director;
import com.welronix.ui.Image;
import com.welronix.ui.View;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.action.ColorAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.action.WaitAction;
import com.welronix.ui.control.DialogView;
import com.welronix.ui.event.Touch;
import com.welronix.ui.event.TouchEvent;
import com.welronix.ui.view.ImageView;
import com.welronix.util.Point;
import com.welronix.util.RGBAColor;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class HandNode extends HandNodeInterface {
	/**
	 * Fraction of card height a focused card must rise above its resting y before it counts as
	 * being dragged out for discard.
	 */
	private static final float THRESHOLD_Y = 0.5f;
	/**
	 * Fraction of card height after which horizontal finger motion moves the focused card instead
	 * of switching focus between cards.
	 */
	private static final float ACCORDION_THRESHOLD_Y = 0.175f;
	/**
	 * Cap on the horizontal step between cards, as a fraction of one card's visible width.
	 */
	private static final float MAX_X_DISTANCE = 0.75f;
	private static final int LEFT_MANUAL_ORDERING_BUFFER = 20;
	
	/**
	 * Depth of the arc's dip, as a fraction of the hand height.
	 */
	private static final float MAX_Y_PERCENT = 0.075f;
	
	/**
	 * The card's scale shrinks by 1 minus this value over the rise to the drag threshold.
	 */
	private static final float DISCARD_SCALE = 0.7f;
	
	private static final float ANGLE_RANGE=0.2f, ANGLE_RADIUS=3f;
	
	/**
	 * Static scratch point shared by every instance, reused for touch positions and shadow vertex
	 * conversion.
	 */
	private static final Point tmpPoint = new Point(0, 0);
	
	private CardNode focusedCard;
	private boolean draggingCard;
	private boolean accordion;
	private boolean needToMoveCardsIntoPlace;
	private ImageView[] cardBacks;
	
	private float startAngle;
	private float startDragY;
	private float startWidth;
	private float reducedHandAmount;
	
	private CardNode3D shadow3D;
	
	private boolean restrictsMovementsToReordering;
	
	private static final int MIN_SHADOW_COUNT = 1;
	// shadow strip vertices: up to 13 cards, 8 floats (two vertices with position and texture coordinates) each
	private float[] backgroundVertices = new float[8 * 13];
	/**
	 * Set whenever layout changes; doRender rebuilds the shadow vertices while it is true.
	 */
	private boolean invalidVertices=true;
	private FloatBuffer vertexBuffer;
	/**
	 * Hand indices of the cards whose shadow columns are drawn this frame.
	 */
	private int[] drawnShadows = new int[13];
	private int drawnShadowCount;

	private CardNode lastSelectedCard;
	
	private CardNode confirmationCardNode;
	
	public HandNode(Hand hand,int width) {
		super(hand);
		
		// With auto-sort the hand ignores touches until startCardSelection; without it touches are
		// allowed but limited to reordering.
		if (isAutoSortingEnabled()) { // cards are sorted automatically, so the hand only reacts during card selection
			restrictsMovementsToReordering=false;
			
			setInteractionEnabled(false);
			
		} else {
			restrictsMovementsToReordering=true;
		}
		
		// Width of a card node minus its in-hand width, truncated to an int; subtracted later to
		// get the visible part of each card.
		reducedHandAmount = (int)(new CardNode(new Card(0)).getWidth() - Card.handCardWidth);
		
		setWidth(width);

		addCards();
		sizeToFit();
		
		setTexture(Image.getImage("handshadow.ctx").getTexture());
	}
	
	public void setRect(float x,float y,float width,float height) {
		int oldWidth=(int)getWidth();
		
		setRect((int)x, (int)y, (int)width, (int)height);
		
		// Shifts the focused card by half the width change so it stays put on screen, e.g. 400 to
		// 360 wide moves it 20 left.
		if (focusedCard!=null&&oldWidth!=(int)width) {
			int offset=(oldWidth-(int)width)/2;
			
			focusedCard.setX(focusedCard.getX()-offset);
		}
	}
	
	private void addCards() {
		int size=hand.size();
		
		for(int i=0;i<size;i++) {
			CardNode cardNode=hand.cardAt(i).node();
			
			cardNode.setInteractionEnabled(interactionEnabled);
			addSubview(cardNode);
		}
		
		moveCardsIntoPlace();
	}
	
	/**
	 * Places every card except the focused one on the arc, fixes child z order and animates cards
	 * to their new spots.
	 */
	public void moveCardsIntoPlace() {
		invalidVertices=true;
		int count=hand.size(),maxPos=count-1,focusedIdx,posIdx=0;
		float offset,width;
		CardNode cardNode;
		Point newPoint;
		
		if (draggingCard) {
			// A dragged card leaves the arc, so one fewer position is laid out.
			maxPos--;
		}

		if (maxPos < 0) { //no cards to place
			needToMoveCardsIntoPlace = false;
			return;
		}

		if (focusedCard==null) {
			focusedIdx=-1;
		} else {
			focusedIdx=hand.indexOfCard(focusedCard.card);
		}
		
		width=getWidth();
		
		if (focusedIdx>=0&&!draggingCard) {
            //when dragging, we shrink the hand down as we move cards to the left to fill in the gaps
            //otherwise, we keep the hand at the starting width to keep it from shifting
			width=startWidth;
		}
		
		// visible width of a single card in the hand
		float minimumHandWidth = hand.cardAt(0).node().getWidth() - reducedHandAmount;
		//share the space in the hand between all the cards
		offset = Float.POSITIVE_INFINITY;
		// Worked example: 5 cards, width 400, visible width 80 gives offset (400-80)/4 = 80, above
		// a maxOffset of 60, so width becomes 60*5 = 300 and the step 60. With two positions
		// offset stays infinite and is cut to maxOffset.
		float maxOffset = minimumHandWidth * MAX_X_DISTANCE;

		if (maxPos > 1){
			offset = (width - minimumHandWidth) / maxPos;
		}

		// Only with no focus or during a drag does the hand width shrink to fit; a lifted card
		// keeps the original width.
		if (focusedIdx == -1 || draggingCard)
			//calculate cards as fully spread out
		{
			if (maxOffset < offset) {
				width = maxOffset * (maxPos+1);
			} else {
				width = (maxPos * offset) + minimumHandWidth;
			}
		}
		
		offset = Math.min(offset, maxOffset);

		setHeight(hand.cardAt(0).node().getHeight());
		float maxY = getHeight() * MAX_Y_PERCENT;
		
		// offset cards in hand to follow bowl curve, and other positioning
		for(int i = 0, length = count; i < length; i++, posIdx++) {
			cardNode=hand.cardAt(i).node();
			
			if (focusedIdx==i) {
				if (draggingCard) {
					// Cards after a dragged card close the gap; a merely lifted card keeps its
					// slot.
					posIdx--; //dragging card causes cards in hand to shift further left to fill in space
				}
				
				continue;
			}
			
			// Saves the current spot so animateToLocation can animate from it to the new one.
			cardNode.saveLocation();
			
			// the math to position cards in an arc
			if (maxPos>0) {
				// The rotation anchor sits at the card's fraction along the hand and ANGLE_RADIUS
				// on the y axis, so the tilts form a fan about a distant pivot.
				cardNode.setAnchorPoint((float)posIdx/maxPos,ANGLE_RADIUS);

				// Angle runs linearly from +0.1 at the first position to -0.1 at the last.
				float angle=(ANGLE_RANGE/2)-((float)posIdx/maxPos)*ANGLE_RANGE;

				cardNode.setRotation(angle);

				cardNode.setAnchorPoint(cardNode.getAnchorX(),0);

				// Depth follows 1-sin over the arc: with maxPos 4, positions 0 and 4 sit at maxY
				// and position 2 at 0.
				cardNode.setY((int)((1-Math.sin(posIdx*Math.PI/maxPos))*maxY));

				// Anchor is reset to the corner so the x,y set next are plain offsets.
				cardNode.setAnchorPoint(0,0);
			} else {
				cardNode.setRotation(0);
			}
			
			newPoint = new Point(posIdx * offset, maxPos > 0? (int)cardNode.getY() : 0);

			cardNode.setPosition(newPoint);
		}

		setWidth(width);

		//we have to make sure the nodes are in the correct z order
		for(int i = 0, length = count; i < length; i++) {
			cardNode=hand.cardAt(i).node();
			cardNode.setMeld(hand.cardAt(i).meld);
			
			int index = children.indexOf(cardNode);
			
			// From the focused card's index onward, the child index is taken one lower before
			// comparing, and only mismatching nodes are reinserted.
			if (focusedIdx != -1 && i >= focusedIdx)
				index--;
			
			if (index != i) {
				cardNode.removeFromParent();

				insertSubview(cardNode, i);
			}
			
			if (i!=focusedIdx) {
				cardNode.animateToLocation(animationSpeed);
			}
		}
		
		// lastSelectedCard is cleared only after the return animation, so the shadow pass keeps
		// skipping that card while it moves back.
		if (focusedCard==null) {
			if (GameScene.shouldAnimate()) {
				addAction(new SequenceAction(new WaitAction(animationSpeed),new CallFunctionAction(new Runnable() {
					public void run() {
						lastSelectedCard=null;
					}
				})));
			} else {
				lastSelectedCard=null;
			}
		}
		
		needToMoveCardsIntoPlace=false;
		}

	public void startCardSelection(boolean discarding) {
		startCardSelection(discarding,hand.getCards());
	}
	
	/**
	 * Makes only the given cards choosable: in auto-sort mode by enabling their touches, otherwise
	 * by dimming them to 0.75 grey and lifting the reorder-only limit.
	 */
	public void startCardSelection(boolean discarding,CardVector selectableCards) {
		if (isAutoSortingEnabled()) {
			setInteractionEnabled(true);
		} else {
			restrictsMovementsToReordering=false;
		}
		
		RGBAColor dim=new RGBAColor(0.75f,0.75f,0.75f,1);
		boolean animate=GameScene.shouldAnimate();
		
		for(Card card:hand.getCards()) {
			CardNode cardNode=card.node();
			
			if (selectableCards.contains(card)) {
				if (isAutoSortingEnabled()) {
					cardNode.setInteractionEnabled(true);
				} else if (animate) {
					cardNode.addAction(new ColorAction(cardNode,animationSpeed,dim));
				} else {
					cardNode.setColor(dim);
				}
			}
		}
	}
	
	/**
	 * Undoes startCardSelection: resets every card to full white and puts back the touch
	 * restriction for the active sort mode.
	 */
	public void endCardSelection() {
		int count = hand.size();
		
		boolean animate=GameScene.shouldAnimate();
		
		for(int i = 0, length = count; i < length; i++) {
			CardNode cardNode=hand.cardAt(i).node();
			
			if (isAutoSortingEnabled()) {
				cardNode.setInteractionEnabled(false);
			}
			
			if (animate) {
				cardNode.addAction(new ColorAction(cardNode,animationSpeed,new RGBAColor(1,1,1,1)));
			} else {
				cardNode.setColor(1,1,1,1);
			}
		}
		
		if (isAutoSortingEnabled()) {
			setInteractionEnabled(false);
		} else {
			restrictsMovementsToReordering=true;
		}
	}
	
	protected boolean needsUpdates() {
		return needToMoveCardsIntoPlace||super.needsUpdates();
	}
	
	/**
	 * Runs a layout deferred by cardRemoved, then switches updates off unless something else still
	 * needs them.
	 */
	protected void update(float dt) {
		if (needToMoveCardsIntoPlace) {
			moveCardsIntoPlace();
			
			if (!needsUpdates()) {
				setNeedsUpdates(false);
			}
		}
		
		super.update(dt);
	}
	
	/**
	 * Reads only the first touch; a drag ending past the threshold lets UP try to select the card.
	 */
	public boolean touchEvent(Touch[] touches, TouchEvent event) {
		Touch t = touches[0];
		CardNode cardNode=null;
		
		switch(t.getPhase()) {
			case DOWN:
				draggingCard=false;
				accordion=true;
				
				startWidth=getWidth();
				
				if (shadow3D != null) {
					((GameScene)getScene()).hideShadow(shadow3D);
					shadow3D=null;
				}
				
				// A new shadow object each press; its presence tells MOVE that a press is in
				// progress.
				shadow3D=new CardNode3D();
				
				getSuperview().bringSubviewToFront(HandNode.this);
				

				// NOTE: yes it is intentional to fall through.
			case MOVE:

				if (shadow3D==null) return false;
				t.getPositionInView(getSuperview(),tmpPoint);

				if (focusedCard!=null) {
					// Moves the card by the touch delta; in accordion mode only vertically, so
					// sideways motion changes focus instead.
					int dy = (int)(t.getPosition().y - t.getPreviousPosition().y);
					int dx = 0;
					if (!accordion)
						dx = (int)(t.getPosition().x - t.getPreviousPosition().x);
					focusedCard.setPosition(focusedCard.getX() + dx, focusedCard.getY() + dy);
					
					shadow3D.setPosition(shadow3D.getX() + dx, shadow3D.getY() + dy, 0);

					// Upward motion is positive, since y shrinks as the card rises above
					// startDragY.
					float distY=startDragY-focusedCard.getY(),
						  thresholdY=focusedCard.getHeight()*THRESHOLD_Y;
					
					if (distY > thresholdY) {
						if (!draggingCard && !restrictsMovementsToReordering) {
							draggingCard=true;
							
							((GameScene)getSuperview()).hideKnockBox();
							
							SoundEffect.getSoundEffectNamed("choose_card.ogg").play();
							
							// this is essentially for discard moves to shrink hand
							moveCardsIntoPlace();
						}
						// Past the threshold this leaves the switch, skipping focus switching and
						// reordering for this move.
						break;
					} else {
						if (distY > focusedCard.getHeight()*ACCORDION_THRESHOLD_Y) {
							accordion=false;
						}
						
						// Rotation and scale scale with the rise: at half the threshold the card
						// has half its start angle and is 0.15 below its base scale.
						focusedCard.setRotation(startAngle-(distY/thresholdY)*startAngle);
						
						focusedCard.setScale((Card.handCardWidth/focusedCard.getWidth())-(distY/thresholdY)*(1-DISCARD_SCALE));
						
						shadow3D.setTransformation(focusedCard);
						shadow3D.setShadowHeight(focusedCard,distY/thresholdY);
						
						// Dropping back below the threshold cancels a drag and restores the hand.
						if (draggingCard) {
							draggingCard=false;
							
							((GameScene)getSuperview()).showKnockBox();
							
							SoundEffect.getSoundEffectNamed("replace_cards.ogg").play();
							
							moveCardsIntoPlace();
						}
					}
				}
				
				if (accordion) {
					// Sliding over the hand moves focus to the card under the finger; the old
					// focused card goes back to its saved y, angle and scale.
					View hitNode=hitTest(tmpPoint.x,tmpPoint.y);
					
					if (hitNode==focusedCard) return true;
					if (hitNode==null) return true;
					// Leaving the cards for another view drops focus and restores the card.
					if (!(hitNode instanceof CardNode)) {
						if (focusedCard!=null) {
							focusedCard.setY(startDragY);
							focusedCard.setRotation(startAngle);
							focusedCard.setScale(Card.handCardWidth/focusedCard.getWidth());
						}
						if (shadow3D != null)
							((GameScene)getScene()).hideShadow(shadow3D);
						focusedCard=null;
						return true;
					}
					
					cardNode=(CardNode)hitNode;
					
					if (cardNode!=null) {		
						float oldStartDragY=startDragY,
						oldStartAngle=startAngle;
	
						startDragY=cardNode.getY();
						startAngle=cardNode.getRotation();
						
						if (focusedCard!=null) {
							focusedCard.setY(oldStartDragY);
							focusedCard.setRotation(oldStartAngle);
							focusedCard.setScale(Card.handCardWidth/focusedCard.getWidth());
						} 

						focusedCard=cardNode;
						lastSelectedCard=cardNode;
						
						focusedCard.finishAllActions();
						
						((GameScene)getScene()).showShadow(shadow3D,cardNode);
						shadow3D.setTransformation(cardNode);
						shadow3D.setShadowHeight(cardNode,
								Math.abs(focusedCard.getY()) / (focusedCard.getHeight() * THRESHOLD_Y));
					}
				} else if (!isAutoSortingEnabled() && !draggingCard) {
					// The focused card is made untouchable during the hit tests so they find the
					// card beneath it.
					focusedCard.setInteractionEnabled(false);

					View hitNode=hitTest(tmpPoint.x,tmpPoint.y),
					leftNode=hitTest(tmpPoint.x + LEFT_MANUAL_ORDERING_BUFFER,tmpPoint.y);
					
					focusedCard.setInteractionEnabled(true);
					
					// A direct hit places the moving card to the right of that card; otherwise a
					// probe 20 points further right places it to the left of the card found there.
					if ((hitNode!=null&&hitNode instanceof CardNode)
							|| (leftNode!=null&&leftNode instanceof CardNode)) {
						if (hitNode!=null&&hitNode instanceof CardNode) {
							reorderCardIndices(focusedCard,(CardNode)hitNode,true);
						} else {
							reorderCardIndices(focusedCard,(CardNode)leftNode, false);
						}

						moveCardsIntoPlace();
						
						((GameScene)getScene()).hideShadow(shadow3D);
						((GameScene)getScene()).showShadow(shadow3D,focusedCard);
						shadow3D.setTransformation(focusedCard);
						shadow3D.setShadowHeight(focusedCard,
							Math.abs(focusedCard.getY()) / (focusedCard.getHeight() * THRESHOLD_Y));
					}
				}
				
				return true;

			case CANCEL:
				draggingCard=false;
				
				// falls through
			case UP: 
				if (focusedCard!=null) {
					final CardNode cardToSelect=focusedCard;
					boolean wasDraggingCard=draggingCard;
				
					focusedCard=null;
					draggingCard=false;
				
					final GinRummyGame game=((GameScene)getScene()).getGame();
					// A card just taken from the discard pile can't be thrown back, so the drag is
					// treated as a cancel and the rule dialog shows once, or every time when the
					// cheat setting is on.
					if (wasDraggingCard&&cardToSelect.card==game.getPlayer(game.currentPlayer()).getLastDrawnCardFromDiscard()) {
						wasDraggingCard=false;
						((GameScene)getSuperview()).showKnockBox();
						
						if (!Preferences.getSharedPreferences().getBoolean("RuleDiscardFromDiscard")||CheatScene.isRulesPopupAlwaysOn()) {
							Director.runOnMainThread(new Runnable() {
								public void run() {
									// Pending touches are cancelled before the modal dialog opens.
									TouchEvent canceler=TouchEvent.cancelAllTouches();
									
									if (canceler!=null) {
										canceler.dispatch(getScene());
									}
									
									Preferences.getSharedPreferences().set("RuleDiscardFromDiscard",true);
									Preferences.getSharedPreferences().savePreferences();
									
									DialogView.createDialog(DialogView.DialogType.OK,Strings.getString("DISCARD_RULE_IN_PLAY")).showModal();
								}
							});
						}
					}
					
					// Discarding a card that belongs to a meld asks for confirmation; "no" returns
					// the card to the hand.
					if (wasDraggingCard&&cardToSelect.card.meld!=Card.NO_MELD) {
						confirmationCardNode=cardToSelect;
						
						Director.runOnMainThread(new Runnable() {
							public void run() {
								TouchEvent canceler=TouchEvent.cancelAllTouches();
								
								if (canceler!=null) {
									canceler.dispatch(getScene());
								}
								
								if (DialogView.createDialog(DialogView.DialogType.YES_NO,Strings.getString("DISCARD_CARD_IN_MELD")).showModal().getResult()==DialogView.DialogResult.YES) {
									confirmationCardNode.card.selectCard();
								} else {
									confirmationCardNode.setScale(Card.handCardWidth/confirmationCardNode.getWidth());
									moveCardsIntoPlace();
									((GameScene)getSuperview()).showKnockBox();
								}
								
								confirmationCardNode=null;
							}
						});
					} else {
						// When the drag didn't end in a selection, or selectCard returns false,
						// the card's scale is restored and the hand is laid out again.
						if (!wasDraggingCard || !cardToSelect.card.selectCard()) {
							cardToSelect.setScale(Card.handCardWidth/cardToSelect.getWidth());
							moveCardsIntoPlace();
						}
					}
				}
				
				draggingCard=false;
				focusedCard=null;
				if (shadow3D != null)
					((GameScene)getScene()).hideShadow(shadow3D);
				shadow3D=null;
				return true;
		}
		
		return false;
	}
	
	/**
	 * Inserts the node at the card's index without relayout; cardsAdded lays out after the whole
	 * batch.
	 */
	public void cardAdded(Card card) {
		card.node().addToHandNode(this,hand.indexOfCard(card));
		
		card.node().setInteractionEnabled(interactionEnabled);
	}
	
	public void cardsAdded(CardVector cards) {
		for(Card card:cards) {
			card.node().addToHandNode(this,hand.indexOfCard(card));
		
			card.node().setInteractionEnabled(interactionEnabled);
		}
		
		moveCardsIntoPlace();
	}
	
	/**
	 * Builds a card back for each card only once, while none exist and the hand isn't empty; each
	 * back tracks its card's position every update and sits behind the cards in the card's parent.
	 */
	public void hideCards() {
		if (cardBacks==null&&hand.size()!=0) {
			cardBacks=new ImageView[hand.size()];
			
			int i=0;
			
			for(Card c:hand.getCards()) {
				final CardNode node=c.node();
				
				final ImageView back=new ImageView("cardback.ctx") {
					protected boolean needsUpdates() {
						return true;
					}
					
					public void update(float dt) {
						super.update(dt);
						
						setPosition(node.getX(),node.getY());
					}
				};
				
				back.setAnchorPoint(node.getAnchorX(),node.getAnchorY());
				// Anchor and rotation are copied only here, not on later updates.
				back.setRotation(node.getRotation());
				
				cardBacks[i++]=back;
				
				node.setVisible(false);
				
				View parent=node.getSuperview();
				
				parent.insertSubview(back,0);
			}
		}
	}
	
	public void showCards() {
		if (cardBacks!=null) {
			for(ImageView s:cardBacks) {
				if (s!=null) s.removeFromParent();
			}
			
			cardBacks=null;
			
			for(Card c:hand.getCards()) {
				c.node().setVisible(true);
			}
		}
	}
	
	/**
	 * Rebuilds the vertex buffer: a direct native-order buffer sized for 13 cards, filled with one
	 * top and bottom vertex pair per shadow column.
	 */
	private void updateShadow() {
		if (vertexBuffer==null) {
			ByteBuffer byteBuffer = ByteBuffer.allocateDirect(backgroundVertices.length*4); 
			byteBuffer.order(ByteOrder.nativeOrder());
			vertexBuffer = byteBuffer.asFloatBuffer();
		}

		drawnShadowCount=0;
		
		int numCards=hand.size();
		float centerX;
		float centerY;

		float texU, texUIncrease, vertX, vertXIncrease;
		int vertYBottom;
		if (numCards > 0) {
			calculateDrawnShadows(numCards);
			
			centerX = getWidth()/2;
			centerY = getHeight()/2;

			texU = 0;
			vertX = 0;
			vertYBottom = (int)hand.cardAt(0).node().getHeight();

			// One or zero shadows: the single card gets two columns, left edge at texture u 0 and
			// right edge at u 1, and the count doubles to the two columns.
			if (drawnShadowCount <= MIN_SHADOW_COUNT) {
				vertXIncrease = hand.cardAt(0).node().getWidth();
				for (int i = 0; i < drawnShadowCount * 2; i++) {
					CardNode cn = hand.cardAt(drawnShadows[i / 2]).node();
					setBufferData(centerX, centerY, texU, vertX, vertYBottom, i, cn);
					texU = 1 - texU;
					vertX = vertXIncrease - vertX;
				}
				drawnShadowCount *= 2;
			} else {
				// Columns spread across the texture: with 5 shadows u steps by 0.25 and x by a
				// quarter card width, so column 2 sits mid-card in its card's own space.
				texUIncrease = 1.0f/(drawnShadowCount - 1);
				vertXIncrease = hand.cardAt(0).node().getWidth() / (drawnShadowCount - 1);
				for (int i = 0; i < drawnShadowCount; i++) {
					CardNode cn = hand.cardAt(drawnShadows[i]).node();
					setBufferData(centerX, centerY, texU, vertX, vertYBottom, i, cn);

					texU += texUIncrease;
					vertX += vertXIncrease;
				}
			}


			vertexBuffer.rewind();
			vertexBuffer.put(backgroundVertices);
		}
	}

	/**
	 * Collects hand indices of cards within 5 points of their arc resting y, leaving out the
	 * last-selected card and anything still moving.
	 */
	private void calculateDrawnShadows(int numCards) {
		float maxY = hand.cardAt(0).node().getHeight() * MAX_Y_PERCENT;
		int maxPos=numCards-1;
		int posIdx=0;

		if (draggingCard) {
			maxPos--;
		}

		int selectedIdx = -1;
		if (lastSelectedCard != null) {
			selectedIdx=hand.indexOfCard(lastSelectedCard.card);
		}

		// calculate cards whose shadows will be drawn for this update cycle
		for(int i = 0, length = numCards; i < length; i++, posIdx++) {
			//skip the selected card to not have it have a hand shadow
			if (i==selectedIdx&&maxPos>0) {
				if (draggingCard) {
					posIdx--;
				}
				continue;
			}

			float correctY;
			CardNode cn = hand.cardAt(i).node();
			if (maxPos>0) {
				correctY = (float)((1-Math.sin(posIdx*Math.PI/maxPos))*(maxY));
				// The expected y is compared under the same anchor used during layout, then the
				// anchor is reset.
				cn.setAnchorPoint((float)posIdx/maxPos, 0);
				correctY = cn.getY() - correctY;
				cn.setAnchorPoint(0, 0);
			} else {
				// For a one-position hand, the selected card gets a huge distance so it is left
				// out.
				correctY = i==selectedIdx?Integer.MAX_VALUE:0;
			}

			// only cards that are close to their resting place get a shadow
			if (Math.abs(correctY)<= 5.0f) {
				// Stops at 13 entries, the capacity of the vertex arrays.
				if (drawnShadows.length > drawnShadowCount)
					drawnShadows[drawnShadowCount++] = i;
			}
		}
	}

	/**
	 * Writes two vertices for a column at x=vertX in the card's own space: top with texture v 0,
	 * bottom at card height with v 1, both converted to this view and centered.
	 */
	private void setBufferData(float centerX, float centerY, float texU,
			float vertX, int vertYBottom, int bufferPos, CardNode cn) {
		tmpPoint.x = (int)vertX;
		tmpPoint.y = 0;
		View.convertPoint(tmpPoint, cn, this, tmpPoint);
		backgroundVertices[bufferPos*8 + 0] = tmpPoint.x - centerX;
		backgroundVertices[bufferPos*8 + 1] = tmpPoint.y - centerY;
		backgroundVertices[bufferPos*8 + 2] = texU;
		backgroundVertices[bufferPos*8 + 3] = 0;

		tmpPoint.x = (int)vertX;
		tmpPoint.y = vertYBottom;
		View.convertPoint(tmpPoint, cn, this, tmpPoint);
		backgroundVertices[bufferPos*8 + 4] = tmpPoint.x - centerX;
		backgroundVertices[bufferPos*8 + 5] = tmpPoint.y - centerY;
		backgroundVertices[bufferPos*8 + 6] = texU;
		backgroundVertices[bufferPos*8 + 7] = 1;
	}

	protected void doRender(GL10 gl) {
		// Vertices stay marked invalid while updates keep running, so they are rebuilt each frame
		// during animation.
		if (invalidVertices||needsUpdates()) {
			updateShadow();

			invalidVertices=needsUpdates();
		}

		gl.glPushMatrix();
		// Vertices are centered, so this translation and scale enlarge the shadow about the hand's
		// middle.
		gl.glTranslatef(getWidth() / 2, getHeight() / 2, 0);
		//draw the shadow slightly bigger than the hand
		gl.glScalef(1.1f, 1.15f, 1);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 16, vertexBuffer.rewind()); //2 floats per position, 16-byte stride
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 16, vertexBuffer.position(2)); //2 offset from elem start
		// Two vertices per column, so n columns form a strip of n-1 quads.
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, drawnShadowCount * 2);
		gl.glPopMatrix();
	}
	
	/**
	 * Defers layout to the next update, so removals in one frame share one relayout.
	 */
	public void cardRemoved(Card card) {
		super.cardRemoved(card);
		
		if (!needToMoveCardsIntoPlace) {
			if (!needsUpdates()) {
				setNeedsUpdates(true);
			}
			
			needToMoveCardsIntoPlace=true;
		}
	}
	
	private boolean isAutoSortingEnabled() {
		return Preferences.getSharedPreferences().getBoolean("auto_sort");
	}
	
	/**
	 * Reordering goes straight to the hand; the caller does the relayout.
	 */
	private void reorderCardIndices(CardNode movingCard, CardNode inHandCard, boolean toRightOfInHand) {
		hand.manualMoveCard(movingCard.card,inHandCard.card,toRightOfInHand);
	}

}
