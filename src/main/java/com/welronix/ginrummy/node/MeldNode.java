/*
 * Shows a laid-down meld as a row of shrunken card nodes spaced cardXOffset apart, with a glow
 * that can mark a layoff. setCards must run first: it adopts the card nodes, hides them, and sizes
 * both the view and the glow. animateIn or showMeldNow then reveals the cards, and highlightLayoff
 * and resetLayoff add and remove the glow. animateOut fades the node and removeAllCards clears it.
 * The animated methods only build actions, which the caller runs.
 */
package com.welronix.ginrummy.node;

import com.welronix.ginrummy.Util;
import com.welronix.ginrummy.game.Card;
import com.welronix.ginrummy.game.CardVector;
import com.welronix.system.layout.Layout;
import com.welronix.ui.View;
import com.welronix.ui.action.Action;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.action.CommonAction;
import com.welronix.ui.action.CompositeAction;
import com.welronix.ui.action.DistortTimeAction;
import com.welronix.ui.action.DurationAction;
import com.welronix.ui.action.FadeAction;
import com.welronix.ui.action.MoveAction;
import com.welronix.ui.action.ScaleAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.action.WaitAction;
import com.welronix.ui.view.AtlasSprite;
import com.welronix.ui.view.AtlasSpriteGroup;
import com.welronix.ui.view.ImageView;
import com.welronix.util.Dictionary;
import com.welronix.util.Point;
import com.welronix.util.Random;

import java.util.Vector;

public class MeldNode extends View
{
    /**
     * The height of an unscaled card face, shared by every instance and used to size the layoff
     * glow.
     */
    private static final float glowHeight = new AtlasSprite("cardface.png", new AtlasSpriteGroup("card.atlas"))
            .getHeight();

    public static final float LAYOFF_TIME = 0.25f;
    
    private CardVector cards;
    private ImageView layoffGlow;
    private int cardXOffset;
    private int layoffGlowOffset;
    
    /**
     * Both scales are multiplied by the ratio of hand-card width to node width: SCALE is the
     * resting size and UP_SCALE the larger size cards start from in animateIn.
     */
    private final float SCALE = 0.56f;
    private final float UP_SCALE = 0.64f;
    
    public MeldNode()
    {
        setInteractionEnabled(false);
        layoffGlow = new ImageView("card_layoff_glow.ctx");
        setupNode();
    }

    private void setupNode()
	{
		Dictionary dict = Layout.getDefaultProperties().getChildDictionary("app.GameScene.MeldNode", true);
		cardXOffset = dict.getInt("CardXOffset");
		layoffGlowOffset = dict.getInt("LayoffGlowOffset");
	}

    public void setCards(CardVector cards)
    {
        this.removeAllNodes();
        this.cards = cards;
        float currentX = 0;
        CardNode aCardNode;
        // The ratio is read from the first card, so cards must hold at least one.
        float scaleAmount = Card.handCardWidth / (cards.elementAt(0).node()).getWidth();
        float scale = SCALE * scaleAmount;
        for(Card card : cards)
        {
            aCardNode = card.node();
            aCardNode.setVisible(false);
            aCardNode.setAnchorPoint(0,0);
            aCardNode.setScale(scale);
            aCardNode.setRotation(0);
            aCardNode.setPosition(0, 0);
            aCardNode.setX(currentX);
            aCardNode.setMeld(Card.NO_MELD);
            // With an offset of 20, three cards sit at x = 0, 20 and 40.
            currentX += cardXOffset;
            addSubview(aCardNode);
        }
        sizeToFit();
        if(cards.size() > 0)
        {
            aCardNode = cards.elementAt(0).node();
            // The width is one scaled card plus one offset for each further card: a 100-wide node
            // at scale 0.5 with offset 20 and three cards gives 50 + 40 = 90.
            setSize(aCardNode.getWidth() * scale + cardXOffset * (cards.size()-1), aCardNode.getHeight() * scale);

            layoffGlow.setDrawMode(ImageView.DrawMode.STRETCH);
            layoffGlow.setEdgeInsets(layoffGlow.getHeight() * .25f,
                                     layoffGlow.getWidth() * .25f,
                                     layoffGlow.getHeight() * .25f,
                                     layoffGlow.getWidth() * .25f);
            layoffGlow.setScale(scale);
            // The size is divided by scale because setScale(scale) applies afterwards, so the
            // drawn glow is the meld width plus layoffGlowOffset wide and one scaled card height
            // plus the offset tall.
            layoffGlow.setSize((this.getWidth() + layoffGlowOffset) / scale, (glowHeight * scale + layoffGlowOffset) / scale);
            layoffGlow.setAnchorPoint(0.5f, 0.5f);
            // The glow is centred on the meld.
            layoffGlow.setPosition(getWidth()/2, getHeight()/2);
        }
    }

    public Action animateIn()
    {
        DurationAction action;
        // With no cards, a zero-length wait is returned, so callers can always run the result.
        if(cards == null || cards.size() == 0)
        {
            action = new WaitAction(0);
        }
        else
        {
            this.setOpacity(1);
            Vector<Action> actions = new Vector<Action>();
            for(Card card : cards)
            {
                CardNode aCardNode = card.node();
                aCardNode.setAnchorPoint(.5f, .5f);
                aCardNode.setY(this.getHeight()/2);
                // Each card is centred vertically, moved back one offset and enlarged. The move
                // below adds the offset back while shrinking the card to SCALE.
                aCardNode.setX(aCardNode.getX() - cardXOffset);
                aCardNode.setScale(UP_SCALE * (Card.handCardWidth/aCardNode.getWidth()));
                // Picks 1 or 2 at random, to choose between two set-down sounds.
                int num = Random.sharedRandom.nextInt(2) + 1;
                actions.add(new Util.PlaySoundAction("setdown_melds"+num+".ogg"));
                // Each card adds a sound, a 0.125 s wait, a reveal and a 0.25 s move-and-scale,
                // all in one sequence, so three cards take 1.125 s.
                actions.add(new WaitAction(0.125f));

                actions.add(new CommonAction.ChangeVisibilityAction(aCardNode, true));

                actions.add(new CompositeAction(MoveAction.createRelativeMovement(aCardNode, LAYOFF_TIME,
                        new Point(cardXOffset, 0)), new ScaleAction(aCardNode, LAYOFF_TIME, UP_SCALE * (Card.handCardWidth/aCardNode.getWidth()), SCALE * (Card.handCardWidth/aCardNode.getWidth()))));
            }            
            action = new SequenceAction(actions);
        }
        return action;
    }
    
    public void showMeldNow()
    {
        // Unlike animateIn, this leaves every card where setCards placed it and only makes it
        // visible.
        if(cards != null && cards.size() > 0)
        {
            this.setOpacity(1);
            for(Card card : cards)
            {
                CardNode aCardNode = card.node();
                aCardNode.setVisible(true);
            }            
        }
    }
    
    public Action animateOut()
    {
        DurationAction action;
        if(cards == null || cards.size() == 0)
        {
            action = new WaitAction(0);
        }
        else
        {
            Vector<Action> actions = new Vector<Action>();

            // The node fades to transparent and is then hidden; its cards stay attached until
            // removeAllCards.
            actions.add(new FadeAction(this, .125f, 0));
            actions.add(new CommonAction.ChangeVisibilityAction(this, false));
            
            action = new SequenceAction(actions);
        }
        return action;
    }
    
    public Action highlightLayoff()
    {
        Vector<Action> actions = new Vector<Action>();
        // The glow is added only when the action runs, at opacity 0, and then fades in;
        // resetLayoff fades it out and then removes it, so the two calls are meant to be paired.
        actions.add(new CallFunctionAction(new Runnable()
        {
			@Override
			public void run()
			{
				MeldNode.this.addSubview(layoffGlow);
                layoffGlow.setOpacity(0);
			}
        }));
        
        actions.add(DistortTimeAction.easeInEaseOut(new FadeAction(layoffGlow, LAYOFF_TIME, 1)));
        
        return new SequenceAction(actions);
    }

    public Action resetLayoff()
    {
        Vector<Action> actions = new Vector<Action>();
        actions.add(DistortTimeAction.easeInEaseOut(new FadeAction(layoffGlow, LAYOFF_TIME, 0)));
        actions.add(new CallFunctionAction(new Runnable()
        {
			@Override
			public void run()
			{
				MeldNode.this.removeSubview(layoffGlow);
			}	
        }));
        return new SequenceAction(actions);
    }
    
    public void removeAllCards()
    {
        // The node is hidden here; showMeldNow and animateIn only restore opacity and the
        // visibility of the cards.
        this.setVisible(false);
        this.removeAllNodes();
        cards = null;
    }
}
