/*
 * Builds one player's panel in the game scene, showing name, avatar, running score and a rotating
 * deadwood tally ball, and supplies the animations that change them. Most public methods return an
 * Action rather than playing it, so the caller chooses when and in what order they run. tallyValue
 * changes as soon as a counting action is built, while the label only changes as that action runs.
 * numberOfScoreCountsGoing lets overlapping tally counts share one looping ticker sound, and the
 * tally ball is moved into the game scene while it flies to an opponent and put back when it
 * lands.
 */
package com.welronix.ginrummy.node;

import com.welronix.ginrummy.game.GinRummyGame;
import com.welronix.ginrummy.game.Player;
import com.welronix.ginrummy.scene.LayoutView;
import com.welronix.system.layout.Layout;
import com.welronix.system.sound.SoundEffect;
import com.welronix.system.sound.SoundEffectInstance;
import com.welronix.ui.Director;
import com.welronix.ui.Font;
import com.welronix.ui.View;
import com.welronix.ui.action.Action;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.action.CommonAction;
import com.welronix.ui.action.CompositeAction;
import com.welronix.ui.action.DistortTimeAction;
import com.welronix.ui.action.FadeAction;
import com.welronix.ui.action.MoveAction;
import com.welronix.ui.action.RotationAction;
import com.welronix.ui.action.ScaleAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.action.WaitAction;
import com.welronix.ui.view.ImageView;
import com.welronix.ui.view.Label;
import com.welronix.util.Point;

import java.util.Vector;

public class PlayerHUD extends LayoutView {
    
    /**
     * Avatar moods; HAPPY and ANGRY fall back to DEFAULT half a second after they are shown.
     */
    public static enum AvatarState {
        DEFAULT,
        HAPPY,
        ANGRY
    }
    
    private Label nameLabel;
    private ImageView avatar, avatarAnimation;
    private LayoutView tally, tallyBall;
    private Point tallyPoint;
    private Label tallyLabel;
    private Point tallyLabelRegularPosition;
    private Point tallyLabelGoldPosition;
    private ImageView containerFront, containerScore, winnerGlow;
    private Label scoreLabel;
    /**
     * Null until the first showState call, so the first call always starts an animation.
     */
    private AvatarState currentState;
    private Action avatarStateAction;
    private Action waitForDefaultAction;
    private int playerIndex;
    private GinRummyGame game;
    private Player player;
    /**
     * Value the tally is counting toward; it can run ahead of the label while counting actions are
     * queued.
     */
    private int tallyValue;
    private Font tallyFont;
    private Font tallyBonusFont;
    private SoundEffectInstance ticker;
    /**
     * Kept as a field because the runnable that moves the ball into the scene reads it after
     * sendTallyToOpponent has returned.
     */
    private Point tallyScreenPos = new Point(0,0);
    /**
     * Number of tally counts currently running; the ticker plays while this is above zero.
     */
    private int numberOfScoreCountsGoing = 0;
    
    public PlayerHUD (int playerIndex, GinRummyGame game) {
        super("app.GameScene.PlayerHUD");
        this.playerIndex = playerIndex;
        this.game = game;
        this.player = game.getPlayer(playerIndex);
        nameLabel = (Label)getView("NameLabel");
        nameLabel.setText(player.getName());
        containerFront = (ImageView)getView("ContainerFront");
        containerScore = (ImageView)getView("ContainerScore");
        winnerGlow = (ImageView)getView("WinnerGlow");
        winnerGlow.setOpacity(1f);
        winnerGlow.setScale(0f);
        
        scoreLabel = (Label)getView("ScoreLabel");
        scoreLabel.setText(Integer.toString(game.getScore(playerIndex)));
        
        avatar = (ImageView)getView("Avatar");
        String image = player.getImage();
        avatar.setImageName(image + ".ctx");
        avatarAnimation = new ImageView();
        avatar.addSubview(avatarAnimation);
        
        tally = (LayoutView)getView("TallyContainer");
        // The tally starts turned a quarter turn and hidden; showTally later turns it back
        // upright.
        tally.setRotation(-(float)Math.PI/2f);
        tally.setVisible(false);
        
        tallyBall = (LayoutView)tally.getView("Tally");
        // A copy of the ball's layout position, kept so that moving the ball later does not change
        // the point it returns to.
        tallyPoint = new Point(tallyBall.getPosition());
        tallyLabel = (Label)tallyBall.getView("Label");
        tallyLabel.setText(Integer.toString(tallyValue));
        tallyLabelRegularPosition = tallyLabel.getPosition();
        // Read from the layout's "goldPosition" key for the label child, and used while the tally
        // shows opponent deadwood.
        tallyLabelGoldPosition = tallyBall.getLayoutDictionary().getChildDictionary("Label", false).getPoint("goldPosition");
        if(player.isHuman()) {
            // Only the human's avatar is flipped horizontally; opponents instead get their own
            // container images.
            avatar.setScale(-1f, 1f);
        } else {
            containerFront.setImageName("avatar_container_front_opp.ctx");
            containerScore.setImageName("avatar_container_score_opp.ctx");
        }
        
        setupNode();
    }
    
    private void setupNode() {
        tallyFont = Layout.getDefaultProperties().getChildDictionary("ui.Label.DeadwoodCount",false).getFont("font");
        tallyBonusFont = Layout.getDefaultProperties().getChildDictionary("ui.Label.TallyBonus", false).getFont("font");
        if(!player.isHuman()) {
            // Opponent panels are laid out as a mirror image, with the score container anchored on
            // its right edge at the panel's right side.
            containerScore.setAnchorPoint(1f, 0.5f);
            containerScore.setPosition(getWidth(), getHeight()-containerScore.getY());
            mirrorView(nameLabel);
            mirrorView(scoreLabel);
            mirrorView(winnerGlow);
            // Flips the whole tally, then flips the ball again so the two flips cancel and its
            // number reads normally.
            tally.setScale(-1f);
            tallyBall.setScale(-1f);
        }
    }
    
    
    /**
     * Does nothing if the state is unchanged. Any pending return to DEFAULT is cancelled first, so
     * an earlier timer cannot cut short the new mood. The new animation is added before the old
     * one is removed, so the avatar is never left without an animation.
     */
    public void showState(AvatarState st) {
        if(st != currentState && avatarAnimation != null) {
            if(waitForDefaultAction != null) {
                removeAction(waitForDefaultAction);
            }
            currentState = st;
            Action oldAction = avatarStateAction;
            switch(st) {
                case DEFAULT:
                    avatarStateAction = player.getIdleAnimation(avatarAnimation);
                    break;
                case HAPPY:
                    avatarStateAction = player.getHappyAnimation(avatarAnimation);
                    break;
                case ANGRY:
                    avatarStateAction = player.getAngryAnimation(avatarAnimation);
                    break;
                default:
                    return;
            }
            addAction(avatarStateAction);
            if(oldAction != null)
                removeAction(oldAction);
            if(st != AvatarState.DEFAULT) {
                // HAPPY or ANGRY shown at time t reverts itself through a recursive
                // showState(DEFAULT) at t + 0.5 s.
                waitForDefaultAction = new SequenceAction(new WaitAction(.5f), new CallFunctionAction(new Runnable() {
                    
                    public void run() {
                        showState(AvatarState.DEFAULT);
                    }
                }));
                addAction(waitForDefaultAction);
            }
        }
    }
    
    /**
     * Without animation, the label is set at once and null is returned, so callers must handle a
     * null Action. With animation, the tally hides, the label changes 0.1 s later, and at the same
     * time the glow grows from 0.5 to 1.14 over 1 s while fading out during its last 0.5 s.
     */
    public Action setScore(final int newScore, boolean doAnimate) {
        
        Action setScoreAction = null;
        
        if(doAnimate) {
            
            Vector<Action> animActions = new Vector<Action>();
            
            // The glow scale is negated for opponents so it matches their mirrored panel.
            int scaleSign = player.isHuman() ? 1 : -1;
            
            winnerGlow.setOpacity(1f);
            winnerGlow.setScale(0.5f * scaleSign);
            
            Action sequence = new SequenceAction(hideTally(), new WaitAction(0.1f), 
                     new CallFunctionAction(new Runnable() {
                        public void run() {
                            scoreLabel.setText(Integer.toString(newScore));
                        }
                    }));
            
            animActions.add(sequence);
            
            animActions.add(new CompositeAction(new ScaleAction(winnerGlow, 1.0f, 0.5f * scaleSign, 1.14f * scaleSign), 
                    new SequenceAction(new WaitAction(0.5f),
                    DistortTimeAction.easeInEaseOut(new FadeAction(winnerGlow, 0.5f, 0.0f)))));
            setScoreAction = new CompositeAction(animActions);
        } else {
            scoreLabel.setText(Integer.toString(newScore));
        }
        
        return setScoreAction;
    }
    
    public LayoutView getTally() {
        return tally;
    }
    
    public Point getTallyPoint() {
        return tallyPoint;
    }
    
    /**
     * Rotations are cleared for a moment so convertPoint gives scene positions of the unrotated
     * tallies, and then restored. mid is half the displacement between the two balls, offset by
     * half the screen height. For example, a start of (100,400), a target of (300,100) and a
     * screen height of 600 give mid = (100,-450) and a total move of (200,-300).
     */
    public Action sendTallyToOpponent(final PlayerHUD opponent) {
        Point oppos = new Point(0,0);
        
        opponent.getTally().setRotation(0f);
        tally.setRotation(0f);
        
        View.convertPoint(tallyPoint, tally, game.getGameScene(), tallyScreenPos);
        View.convertPoint(opponent.getTallyPoint(), opponent.getTally(), game.getGameScene(), oppos);
        
        final Point mid = new Point((oppos.x - tallyScreenPos.x) / 2f, (oppos.y - tallyScreenPos.y) /2f- Director.screenSize.height /2f);
        
        opponent.getTally().setRotation(-(float)Math.PI / 2f);
        tally.setRotation(-(float)Math.PI / 2f);
        
        Vector<Action> actions = new Vector<Action>();
        
        actions.add(hideTally());
        actions.add(new SequenceAction(new WaitAction(0.6f), new CallFunctionAction(new Runnable() {
            public void run() {
                game.getGameScene().showParticleForTally(opponent);
            }
        })));
        // The move, a half turn of the ball, the tally hiding and the particle call at 0.6 s all
        // run together inside the CompositeAction.
        actions.add(MoveAction.createRelativeMovement(tallyBall, 0.75f, mid, oppos.subtract(tallyScreenPos)));
        actions.add(new RotationAction(tallyBall, 0.75f, (float)Math.PI, 0f));
        
        // The ball is moved into the game scene so it can travel outside this panel. Afterwards it
        // is hidden and moved back under the tally, and showTally puts it back at tallyPoint.
        return new SequenceAction(new CallFunctionAction(new Runnable() {
            public void run() {
                tally.removeSubview(tallyBall);
                game.getGameScene().addSubview(tallyBall);
                tallyBall.setPosition(tallyScreenPos);
            }
        }),new CompositeAction(actions), 
                new CommonAction.ChangeVisibilityAction(tallyBall, false),
                new CallFunctionAction(new Runnable() {
                    public void run() {
                        game.getGameScene().removeSubview(tallyBall);
                        tally.addSubview(tallyBall);
                    }
                }));
    }
    
    /**
     * dw is the value to end on, not an amount. From a tally of 5 with dw 12 it counts up 7 steps;
     * from 15 it counts down 3. The bonus font and gold position are applied first.
     */
    public Action takeOpponentDeadwood(final int dw) {
        Vector<Action> actions = new Vector<Action>();
        actions.add(new CallFunctionAction(new Runnable() {
            public void run() {
                tallyLabel.setFont(tallyBonusFont);
                tallyLabel.setPosition(tallyLabelGoldPosition);
            }
        }));
        if(tallyValue < dw) {
            actions.add(incrementTally(dw));
        } else {
            actions.add(decrementTally(tallyValue - dw));
        }
        return new SequenceAction(actions);
    }
    
    /**
     * Sets the value and the label at once, with no animation or sound.
     */
    public void setTally(int newTally) {
        tallyValue = newTally;
        tallyLabel.setText(Integer.toString(tallyValue));
    }
    
    /**
     * targetTally is the value counted up to, not an amount added; nothing is counted when it is not above
     * the tally. tallyValue changes right away, the label only as the action runs, at 0.05 s per
     * step.
     */
    public Action incrementTally(int targetTally) {
        createTicker();
        int currentTally = tallyValue;
        Vector<Action> actions = new Vector<Action>();
        actions.add(startTickerSound());
        for(int i = currentTally; i < targetTally; i++) {
            tallyValue++;
            // Each step keeps its own value so the label shows 1, 2, 3 in turn rather than the
            // final total.
            final int val = tallyValue;
            actions.add(new CallFunctionAction(new Runnable() {
                
                public void run() {
                    tallyLabel.setText(Integer.toString(val));
                }
            }));
            actions.add(new WaitAction(0.05f));
        }
        actions.add(stopTickerSound());
        
        return new SequenceAction(actions);
    }
    
    /**
     * dec is an amount to subtract. From 10 with dec 4, the loop runs for i = 10, 9, 8 and 7 and
     * ends at 6, taking 0.4 s at 0.1 s per step. A dec of zero or less adds no steps, but the
     * ticker still starts and stops.
     */
    public Action decrementTally(int dec) {
        createTicker();
        int currentTally = tallyValue;
        Vector<Action> actions = new Vector<Action>();
        actions.add(startTickerSound());
        for(int i = currentTally; i > (currentTally - dec); i--) {
            tallyValue--;
            final int val = tallyValue;
            actions.add(new CallFunctionAction(new Runnable() {
                
                public void run() {
                    tallyLabel.setText(Integer.toString(val));
                }
            }));
            actions.add(new WaitAction(0.1f));
        }
        actions.add(stopTickerSound());
        
        return new SequenceAction(actions);
    }
    
    /**
     * Made once on first use and looped, so its length does not matter; start and stop actions
     * decide how long it plays.
     */
    private void createTicker() {
        if(ticker == null) {
            ticker = SoundEffect.getSoundEffectNamed("tally_numbers.ogg").instantiate();
            ticker.setLoop(true);
        }
    }
    
    /**
     * Only the first of several overlapping counts starts playback. Every count adds this action
     * and a matching stop action, so the counter stays balanced.
     */
    private Action startTickerSound() {
        return new CallFunctionAction(new Runnable() {
            public void run() {
                if(++numberOfScoreCountsGoing == 1) {
                    ticker.play();
                }
            }
        });
    }
    
    private Action stopTickerSound() {
        return new CallFunctionAction(new Runnable() {
            public void run() {
                // Playback stops only when the last running count ends.
                if(--numberOfScoreCountsGoing == 0) {
                    ticker.stop();
                }
            }
        });
    }
    
    /**
     * Counts the tally down to zero, then turns it away and hides it.
     */
    public Action resetTally() {
        Vector<Action> actions = new Vector<Action>();
        
        actions.add(decrementTally(tallyValue));
        actions.add(hideTally());
        
        return new SequenceAction(actions);
    }
    
    /**
     * Resets the ball's position, visibility, font and label position, which earlier flights or
     * bonus displays may have changed, and then swings the tally from a quarter turn to upright
     * over 0.5 s.
     */
    public Action showTally() {
        tallyBall.setPosition(tallyPoint);
        tallyBall.setVisible(true);
        tallyLabel.setFont(tallyFont);
        tallyLabel.setPosition(tallyLabelRegularPosition);
        Vector<Action> actions = new Vector<Action>();
        
        actions.add(new CommonAction.ChangeVisibilityAction(tally, true));
        actions.add(DistortTimeAction.easeOut(new RotationAction(tally, .5f, (float)Math.PI / 2f, 0f)));
        
        return new SequenceAction(actions);
    }
    
    /**
     * Swings the tally a quarter turn over 0.25 s and hides it only after the rotation has
     * finished.
     */
    private Action hideTally() {
        Vector<Action> actions = new Vector<Action>();
        
        actions.add(DistortTimeAction.easeIn(new RotationAction(tally, .25f, 0f, (float)Math.PI / 2f)));
        actions.add(new CommonAction.ChangeVisibilityAction(tally, false));
        
        return new SequenceAction(actions);
    }
    
    /**
     * The layout position is saved first, the panel is placed off-screen according to its seat
     * (left for 1, above for 2, right for 3), and the returned move brings it back. Any other
     * index stays in place, so its move has no visible effect.
     */
    public Action setupAnimateIn() {
        Point endPos = getPosition();
        switch(playerIndex) {
            case 1:
                setX(-getWidth() * 1.5f);
                break;
            case 2:
                setY(-getHeight());
                break;
            case 3:
                setX(getSuperview().getWidth() + getWidth() * 1.5f);
                break;
        }
        return new MoveAction(this, 0.25f, endPos);
    }
    
    /**
     * Reflects a child's position through the panel's centre on both axes; with a width of 200, x
     * = 30 becomes 170.
     */
    private void mirrorView(View v) {
        v.setPosition(getWidth() - v.getX(), getHeight() - v.getY());
    }
    
    /**
     * currentState is cleared so that showState(DEFAULT) does not return early and the idle
     * animation restarts with the refreshed player.
     */
    public void resetForResumeGame() {
        player.setup();
        nameLabel.setText(player.getName());
        String image = player.getImage();
        avatar.setImageName(image + ".ctx");
        currentState = null;
        showState(AvatarState.DEFAULT);
    }
    
}
