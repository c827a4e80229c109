/*
 * Shows the deadwood panel for one player, with a knock/gin/pass button that a cover slides over.
 * showDeadwood and hideDeadwood move the whole box by buttonHeight and slide the container cover
 * the opposite way, either at once or through returned actions that the caller runs. showButton
 * picks an icon for a KnockState and moves the button cover up by its height. hideButton moves the
 * cover back to its starting position. A click reports pass or knock to the human player, based on
 * the state set last.
 */
package com.welronix.ginrummy.node;

import com.welronix.ginrummy.game.Player;
import com.welronix.ginrummy.game.players.HumanPlayer;
import com.welronix.ginrummy.scene.GameScene;
import com.welronix.ginrummy.scene.LayoutView;
import com.welronix.system.layout.Layout;
import com.welronix.system.sound.SoundEffect;
import com.welronix.ui.Image;
import com.welronix.ui.action.Action;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.action.CommonAction;
import com.welronix.ui.action.DistortTimeAction;
import com.welronix.ui.action.MoveAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.control.Button;
import com.welronix.ui.view.ImageView;
import com.welronix.ui.view.Label;
import com.welronix.util.Dictionary;
import com.welronix.util.Point;

public class KnockBox extends LayoutView
{
    /**
     * The chosen state sets the button icon and the tap log name; a click sends
     * finishPromptForPass for PASS and finishPromptForKnock for every other state.
     */
    public enum KnockState
    {
        PASS, KNOCK, GIN, BIG_GIN
    }
    
    private final GameScene gameScene;
    private Player player;
    private KnockState state;
    
    /**
     * This is how far the whole box slides when deadwood is shown or hidden. Without a layout
     * value it is the glow image height times 81/63, so a 63-pixel glow gives 81.
     */
    private int buttonHeight;

    private ImageView containerCover;
    private ImageView buttonCover;
    private Label deadwoodCountLabel;
    private Label deadwoodLimitLabel;
    private KnockBoxButton button;
    
    private boolean buttonShown;
    /**
     * The button cover's resting position, recorded at construction; hideButton animates back to
     * this absolute point.
     */
    private Point coverPosition;
    
    public KnockBox(Player player, GameScene gameScene)
    {
        super("app.GameScene.KnockBox");
        this.player = player;
        this.gameScene = gameScene;
        
        containerCover = (ImageView) getView("ContainerCover");
        buttonCover = (ImageView) getView("ButtonCover");
        coverPosition = buttonCover.getPosition();
        
        deadwoodCountLabel = (Label) getView("DeadwoodCountLabel");
        // The label and player must both be assigned before this call, because it reads the
        // player's hand.
        updateDeadwoodValue();
        
        deadwoodLimitLabel = (Label) getView("DeadwoodLimitLabel");
        deadwoodLimitLabel.setText("10");
        
        button = new KnockBoxButton("app.GameScene.KnockBox.Button");
        button.addListener(new Button.Listener()
        {
			@Override
			public void buttonClicked(Button button)
			{
				// The click always goes to player 0 cast to HumanPlayer, whichever player was
				// passed to the constructor.
				if(state == KnockState.PASS)
				{
			        ((HumanPlayer)KnockBox.this.gameScene.getGame().getPlayer(0)).finishPromptForPass();
				}
				else
				{
			        ((HumanPlayer)KnockBox.this.gameScene.getGame().getPlayer(0)).finishPromptForKnock();
				}
			}
        });
        // The button ignores input until showButton enables it.
        button.setInteractionEnabled(false);
        addSubview(button);
        setupNode();
    }
    
    private void setupNode()
	{
    	Dictionary dict = Layout.getDefaultProperties().getChildDictionary("app.GameScene.KnockBox", true);
		Dictionary buttonDict = dict.getChildDictionary("Button", true);
		button.setAnchorPoint(buttonDict.getPoint("anchor"));
		Point buttonPosPercent = buttonDict.getPoint("position");
		// The layout gives the position as fractions of the box size, so (0.5, 1.0) on a 200x100
		// box puts the button at (100, 100).
		button.setPosition(buttonPosPercent.x * getWidth(), buttonPosPercent.y * getHeight());
		// Sent behind the other subviews, so the button cover can draw over the button.
		sendSubviewToBack(button);
		
    	buttonHeight = dict.getInt("buttonHeight", (int)(Image.getImage("deadwood_button_glow.ctx").getHeight() * 81f / 63f));
    	
		// The container cover starts one cover-height lower and hidden.
		containerCover.setY(containerCover.getY() + containerCover.getHeight());
		containerCover.setVisible(false);
	}
    
	public void updateDeadwoodValue()
    {
        deadwoodCountLabel.setText(Integer.toString(player.getHand().getDeadwoodValue()));
    }
    
    /**
     * When animated, nothing moves yet: the returned sequence first slides the cover down and
     * hides it, then raises the box by buttonHeight. The caller must run it. When not animated,
     * the same changes apply at once and null is returned.
     */
    public Action showDeadwood(boolean animated)
    {
    	Action actionToReturn = null;
    	
    	if(animated)
    	{
    		Action containerAction =
                DistortTimeAction.easeIn(MoveAction.createRelativeMovement(this, 0.25f, new Point(0, -buttonHeight)));
    		
            Action moveCoverAction =
                DistortTimeAction.easeIn(MoveAction.createRelativeMovement(containerCover, 0.25f, new Point(0, containerCover.getHeight())));
            Action setVisibleAction = new CommonAction.ChangeVisibilityAction(containerCover, false);
            
            actionToReturn = new SequenceAction(moveCoverAction, setVisibleAction, containerAction);
    	}
    	else
    	{
    		containerCover.setY(containerCover.getY() + containerCover.getHeight());
    		containerCover.setVisible(false);
    		setY(getY() - buttonHeight);
    	}
		return actionToReturn;
    }
    
    /**
     * This mirrors showDeadwood. The sequence plays a sound, lowers the box by buttonHeight, shows
     * the cover and slides it up. With buttonHeight 81, a show followed by a hide moves the box by
     * -81 and then +81.
     */
    public Action hideDeadwood(boolean animated)
    {
    	Action actionToReturn = null;

    	if(animated)
    	{
    		Action soundAction = new CallFunctionAction(new Runnable()
    		{
				@Override
				public void run()
				{
			    	SoundEffect.getSoundEffectNamed("deadwood_down.ogg").play();
				}
    		});
    		Action containerAction =
                DistortTimeAction.easeIn(MoveAction.createRelativeMovement(this, 0.25f, new Point(0, buttonHeight)));
    		
            Action moveCoverAction =
                DistortTimeAction.easeIn(MoveAction.createRelativeMovement(containerCover, 0.25f, new Point(0, -containerCover.getHeight())));
            Action setVisibleAction = new CommonAction.ChangeVisibilityAction(containerCover, true);
            
            actionToReturn = new SequenceAction(soundAction, containerAction, setVisibleAction, moveCoverAction);
    	}
    	else
    	{
    		containerCover.setY(containerCover.getY() - containerCover.getHeight());
    		containerCover.setVisible(true);
    		setY(getY() + buttonHeight);
    	}
    	
    	return actionToReturn;
    }
    
    /**
     * The state is stored before getTextForState runs, because that method switches on it.
     */
    public void showButton(KnockState knockState)
    {
    	buttonShown = true;
    	state = knockState;

		button.setInteractionEnabled(true);
		button.setIconForState(0, getTextForState());
		
		if(gameScene != null && GameScene.shouldAnimate())
		{
			// When animated, the cover moves to an absolute point one cover-height above its
			// resting position; the branch without animation shifts it relative to where it is
			// now.
			addAction(DistortTimeAction.easeIn(
            		new MoveAction(buttonCover, 0.125f, new Point(coverPosition.x, coverPosition.y - buttonCover.getHeight()))));
		}
		else
		{
			buttonCover.setY(buttonCover.getY() - buttonCover.getHeight());
		}
    }

	/**
	 * Besides choosing the icon, this registers the event name the button logs on tap; every
	 * KnockState has a case.
	 */
	private Image getTextForState()
	{
		Image image = null;
		switch(this.state)
		{
			case PASS:
				button.logEventOnTap("Pass");
				image = Image.getImage("deadwood_button_pass.ctx");
				break;
			case KNOCK:
				button.logEventOnTap("Knock");
				image = Image.getImage("deadwood_button_knock.ctx");
				break;
			case GIN:
				button.logEventOnTap("Gin");
				image = Image.getImage("deadwood_button_gin.ctx");
				break;
			case BIG_GIN:
				button.logEventOnTap("BigGin");
				image = Image.getImage("deadwood_button_biggin.ctx");
				break;
		}
		return image;
	}
    
    public void hideButton()
    {
    	// The buttonShown guard makes extra calls do nothing, so the cover is not moved down
    	// twice.
    	if(buttonShown)
    	{
	    	buttonShown = false;
			button.setInteractionEnabled(false);
			if(gameScene != null && GameScene.shouldAnimate())
			{
				addAction(DistortTimeAction.easeIn(
	            		new MoveAction(buttonCover, 0.125f, new Point(coverPosition.x, coverPosition.y))));
			}
			else
			{
				buttonCover.setY(buttonCover.getY() + buttonCover.getHeight());
			}
    	}
    }
    
    /**
     * These only toggle input. The cover position and buttonShown are left unchanged, and only a
     * shown button takes input again.
     */
    public void disableButton()
    {
    	button.setInteractionEnabled(false);
    }
    
    public void enableButton()
    {
    	button.setInteractionEnabled(buttonShown);
    }
}
