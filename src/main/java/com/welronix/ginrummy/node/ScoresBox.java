/*
 * Builds one row of a score card, showing a hand label, two player scores and a hidden "+20" bonus
 * label for each player. The constructor fills in the texts and picks a clear or dark background.
 * showLineBonusForPlayer returns an action that brings one bonus label into view.
 */
package com.welronix.ginrummy.node;

import com.welronix.ginrummy.scene.LayoutView;
import com.welronix.ui.action.Action;
import com.welronix.ui.action.CompositeAction;
import com.welronix.ui.action.DistortTimeAction;
import com.welronix.ui.action.FadeAction;
import com.welronix.ui.action.MoveAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.view.ImageView;
import com.welronix.ui.view.Label;
import com.welronix.util.Point;

public class ScoresBox extends LayoutView {
    private ImageView background;
    private Label handLabel;
    private Label player0ScoreLabel, player1ScoreLabel;
    private Label player0BonusLabel, player1BonusLabel;
    /**
     * The bonus labels' layout positions, stored so each animation ends where the layout placed
     * the label.
     */
    private Point bonus0Pos, bonus1Pos;
    
    public ScoresBox(String hand, String player0Score, String player1Score, boolean clear) {
        super("app.ScoresBox");
        
        background = (ImageView) getView("Background");
        handLabel = (Label) getView("Hand");
        player0ScoreLabel = (Label) getView("Player0Score");
        player1ScoreLabel = (Label) getView("Player1Score");
        player0BonusLabel = (Label) getView("Player0Bonus");
        player1BonusLabel = (Label) getView("Player1Bonus");
        handLabel.setText(hand);
        player0ScoreLabel.setText(player0Score);
        player1ScoreLabel.setText(player1Score);
        
        player0BonusLabel.setText("+20");
        player0BonusLabel.setVisible(false);
        player1BonusLabel.setText("+20");
        player1BonusLabel.setVisible(false);
        
        bonus0Pos = player0BonusLabel.getPosition();
        bonus1Pos = player1BonusLabel.getPosition();
        if(clear) {
            background.setImageName("scorecard_rows_clear.ctx");
        } else {
            background.setImageName("scorecard_rows_dark.ctx");
        }
    }
    
    /**
     * A player value of 1 picks the second player's label, and any other value picks the first.
     * The label starts invisible, offset by half its height, and moves back to its layout position
     * over 1 s while fading in for 0.5 s and out for 0.5 s. It ends at zero opacity with
     * visibility still on.
     */
    public Action showLineBonusForPlayer(int player) {
        Label bonusLabel = player0BonusLabel;
        Point pos = bonus0Pos;
        if(player == 1) {
            bonusLabel = player1BonusLabel;
            pos = bonus1Pos;
        }
        bonusLabel.setVisible(true);
        bonusLabel.setOpacity(0f);
        bonusLabel.setY(pos.y + bonusLabel.getHeight()/2f);
        
        return new CompositeAction(new MoveAction(bonusLabel, 1f, pos), new SequenceAction(DistortTimeAction.easeInEaseOut(new FadeAction(bonusLabel, 0.5f, 1f)),
                            DistortTimeAction.easeInEaseOut(new FadeAction(bonusLabel, 0.5f, 0f))));
    }
    
}
