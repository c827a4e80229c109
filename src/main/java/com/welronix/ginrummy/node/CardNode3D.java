package com.welronix.ginrummy.node;

import com.welronix.ginrummy.game.Card;
import com.welronix.ui.Image;
import com.welronix.ui.Object3D;
import com.welronix.ui.View;
import com.welronix.ui.action.Action;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.action.ColorAction;
import com.welronix.ui.action.CompositeAction;
import com.welronix.ui.action.DistortTimeAction;
import com.welronix.ui.action.Move3DAction;
import com.welronix.ui.action.Rotation3DAction;
import com.welronix.ui.action.Scale3DAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.action.WaitAction;
import com.welronix.ui.gl.Texture2D;
import com.welronix.ui.objects.Rectangle;
import com.welronix.ui.objects.ViewWrapper;
import com.welronix.ui.view.ImageView;
import com.welronix.util.Point;
import com.welronix.util.Point3D;

public class CardNode3D extends com.welronix.ui.Object3D
{
	private Rectangle topShadow;
	private Rectangle bottomShadow;
	private Object3D shadow;
	private ViewWrapper face;
	private ViewWrapper back;
	private Object3D cardGroup;
	
	private View cardParent;
	private int cardIndex;
	
	
    private static final float MOVE_TIME = 0.25f;
    private static final float FLIP_TIME = 0.5f;
    private static final float FAST_ANIM_WAIT_TIME = 0.3f;
    
	private static Point tmpPoint = new Point();
	
	public CardNode3D()
	{
		// The shadow rectangles are one unit in size and are later scaled to the card's drawn
		// pixel size in setTransformation.
		topShadow = new Rectangle(1, 1);
		bottomShadow = new Rectangle(1, 1, true);
		
		Texture2D shadowTexture = Image.getImage("cardshadow.ctx").getTexture();
		topShadow.setTexture(shadowTexture);
		bottomShadow.setTexture(shadowTexture);
		
		shadow = new Object3D();
		shadow.addObject3D(bottomShadow);
		shadow.addObject3D(topShadow);
		
		ImageView backSprite = new ImageView("cardback.ctx");
		back = new ViewWrapper(backSprite);
		// The back is centred on its anchor, so it turns around the middle of the group.
		back.setAnchorPoint(backSprite.getWidth() / 2, backSprite.getHeight() / 2, 0);
		back.setPosition(0, 0, 0);
		
		cardGroup = new Object3D();
		cardGroup.addObject3D(back);
		
		addObject3D(shadow);
		addObject3D(cardGroup);
	}
	
	private void setCard(CardNode cn)
	{
		// The card's anchor is saved and restored so the reset below places its origin at the
		// wrapper's corner without changing the anchor that later 2D layout uses.
		float ax = cn.getAnchorX(), ay = cn.getAnchorY();
		if (face == null)
		{
			face = new ViewWrapper(cn);
			face.setAnchorPoint(0, 0, 0);
			// Moving the wrapper back by half the card's size centres the face on the group's
			// origin, the same as the centred back; the face is mirrored on Y.
			face.setPosition(-cn.getWidth() / 2, -cn.getHeight() / 2, 0);
			face.setScaleY(-1);
			cardGroup.addObject3D(face);
		}
		else
			face.setWrappedView(cn);
		cn.setAnchorPoint(0, 0);
		cn.setPosition(0, 0);
		cn.setRotation(0);
		cn.setScale(Card.handCardWidth / cn.getWidth());
		cn.setAnchorPoint(ax, ay);
	}
	
	public void setTransformation(CardNode cn)
	{
		// The rotation is cleared first because rotateZ below adds to the current rotation and
		// does not replace it.
		cardGroup.resetRotation();
		
		float anchorX = cn.getAnchorX(), anchorY = cn.getAnchorY();
		// getX/getY depend on the anchor, so the anchor is set to the centre for a moment to read
		// the card's centre, then put back.
		cn.setAnchorPoint(0.5f, 0.5f);
		tmpPoint.set(cn.getX(), cn.getY());
		cn.setAnchorPoint(anchorX, anchorY);
		View.convertPoint(tmpPoint, cn.getSuperview(), cn.getScene(), tmpPoint);
		setPosition(tmpPoint.x, tmpPoint.y, 0);
		cardGroup.setScale(cn.getScaleX(), cn.getScaleY(), 1);
		cardGroup.setPosition(0, 0, 0);
		cardGroup.rotateZ(cn.getRotation());
		
		shadow.resetRotation();
		shadow.rotateZ(cn.getRotation());
		
		setShadowHeight(cn, 1f);
		shadow.setScale(cn.getWidth() * cn.getScaleX(), cn.getHeight() * cn.getScaleY(), 1);
	}
	
	public void setShadowHeight(CardNode cn, float heightPercent)
	{
		// The offset grows with card height: a 90-unit card at 1.0 gives a z of -30, and 0.5
		// halves that to -15.
		shadow.setZ((-cn.getHeight() / 3) * heightPercent);
	}
	
	public void flip()
	{
		// Turning both groups half a turn about Y swaps which of face and back points at the
		// viewer.
		cardGroup.rotateY((float)Math.PI);
		shadow.rotateY((float)Math.PI);
	}
	
	public Action MoveToComputer(final CardNode cn, Point endPosition)
	{
		setVisible(true);
		// The card leaves its hand and joins the scene, keeping its screen position, before it is
		// wrapped as the face.
		cn.removeFromHandNode();
		cardGroup.resetRotation();
		cardGroup.setScale(cn.getScaleX(), cn.getScaleY(), 1);
		cardGroup.setPosition(0, 0, 0);
		setCard(cn);
		
		Action action = null;
		
		if(cn.isVisible())
		{
			// A visible card first takes 0.5 s to rise by one sixteenth of its height while
			// turning half a turn and scaling between the two keyframes. It then eases for 0.25 s
			// to a point one card-height above endPosition. Last it hides itself.
			action = new SequenceAction(
						   DistortTimeAction.easeIn(
									 new CompositeAction(
												new Scale3DAction(cardGroup, FLIP_TIME, new float[]{0.63f, 1.0f}),
												new Scale3DAction(shadow, FLIP_TIME, new float[]{0.63f, 1.0f}),
												Move3DAction.createRelativeMove(this, FLIP_TIME, new Point3D(0, -cn.getHeight()/16, 0)), 
												new Rotation3DAction(cardGroup, FLIP_TIME, (float)Math.PI, 0.5f, 0, 0),
												new Rotation3DAction(shadow, FLIP_TIME, (float)Math.PI, 0.5f, 0, 0),
												new ColorAction(this, FLIP_TIME, new float[][]{{1.0f, 0f, 1f}, {1.0f, 0, 1}, {1.0f, 0, 1}}, false))),
							   DistortTimeAction.easeOut(new CompositeAction(new Move3DAction(this, MOVE_TIME, new Point3D(endPosition.x, endPosition.y - cn.getHeight(), 0)),
												  new Move3DAction(cardGroup, MOVE_TIME, new Point3D(0, 0, 0)))),
							   new CallFunctionAction(new Runnable()
								{
									public void run()
									{
										setVisible(false);
									}
								}));
		}
		else
		{
		// A hidden card is flipped at once and only moved and scaled, with no turning animation.
		flip();
			action = new SequenceAction(DistortTimeAction.easeIn(new CompositeAction(new Move3DAction(this, MOVE_TIME, new Point3D(endPosition.x, endPosition.y - cn.getHeight(), 0)),
												  new Move3DAction(cardGroup, MOVE_TIME, new Point3D(0, 0, 0)),
												  new Scale3DAction(cardGroup, MOVE_TIME, new float[]{0.63f, 1.0f}),
												  new Scale3DAction(shadow, MOVE_TIME, new float[]{0.63f, 1.0f}))),
							  new CallFunctionAction(new Runnable()
							    {
									public void run()
									{
										setVisible(false);
									}
							    }));
		}
		
		return action;
	}


	public Action flipThenMove(final CardNode cn, boolean fullAnimation)
	{
		setVisible(true);
		cardParent = cn.getSuperview();
		// The parent and index are kept in fields so the final callback can put the card back in
		// the same slot.
		cardIndex = cardParent.getSubviews().indexOf(cn);
		cardParent.removeSubviewAtIndex(cardIndex);
		
		cardGroup.resetRotation();
		cardGroup.setScale(cn.getScaleX(), cn.getScaleY(), 1);
		cardGroup.setPosition(0, 0, 0);
		setCard(cn);
		
		// clear out all previous actions to make sure that we do not get any conflicts
		cn.removeAllActions();
		cn.setVisible(true);
		
		flip();
		float animationMultiplier;
		
		// A quick flip takes 0.25 of the normal time, 0.125 s instead of 0.5 s, but waits 0.3 s
		// afterwards instead of 0.01 s.
		if(fullAnimation)
			animationMultiplier = 1.0f;
		else
			animationMultiplier = 0.25f;
			
		return new SequenceAction(DistortTimeAction.easeIn(new CompositeAction(
					   new Scale3DAction(cardGroup, FLIP_TIME * animationMultiplier, new float[]{0.63f, 1.0f}),
					   new Scale3DAction(shadow, FLIP_TIME * animationMultiplier, new float[]{0.63f, 1.0f}),
					   Move3DAction.createRelativeMove(this, FLIP_TIME * animationMultiplier, new Point3D(0, cn.getHeight()/16, 0)), 
					   new Rotation3DAction(cardGroup, FLIP_TIME * animationMultiplier, (float)Math.PI, 1, 0, 0),
					   new Rotation3DAction(shadow, FLIP_TIME * animationMultiplier, (float)Math.PI, 1, 0, 0))),
					   new WaitAction(fullAnimation ? 0.01f : FAST_ANIM_WAIT_TIME),
				  new CallFunctionAction(new Runnable()
		    	       {
			  				public void run()
			  				{
			  					setVisible(false);
			  					View tempView = face.getWrappedView();
			  					// The card is unwrapped before it is put back so it is not held by
			  					// the wrapper and the hand at the same time.
			  					face.setWrappedView(null);		
			  					cardParent.insertSubview(tempView, cardIndex);
			  					// The group position is the card's centre, so half the scaled size
			  					// is taken off to get the top-left corner. The point is then
			  					// turned into the parent's coordinates, and the parent must be a
			  					// HandNode for the relayout call that follows.
			  					tmpPoint.set(getX() - cn.getWidth() * cn.getScaleX() / 2, getY() - cn.getHeight() * cn.getScaleY() / 2);
			  					tempView.setPosition(View.convertPoint(tmpPoint, (View)getParentNode(), cardParent, tmpPoint));
			  					((HandNode)cardParent).moveCardsIntoPlace();
			  				}
		    	       }));
	}
}
