/*
 * Player driven by the game scene rather than by computed choices. pass and doChooseCardOrKnock
 * raise prompts or card selection on the scene, and the scene's responses come back through
 * finishPromptForPass, finishPromptForKnock and the overridden makeDrawChoice. The avatar and name
 * come from shared preferences, and each round end feeds Statistics.
 */
package com.welronix.ginrummy.game.players;

import com.welronix.ginrummy.Statistics;
import com.welronix.ginrummy.game.Card;
import com.welronix.ginrummy.game.CardVector;
import com.welronix.ginrummy.game.Pile;
import com.welronix.ginrummy.game.Player;
import com.welronix.ginrummy.node.CardNode;
import com.welronix.ginrummy.scene.GameScene;
import com.welronix.ginrummy.scene.GameSetupScene;
import com.welronix.system.Preferences;
import com.welronix.system.sound.SoundEffect;
import com.welronix.ui.action.ScaleAction;

import java.util.ArrayList;

public class HumanPlayer extends Player {
	public HumanPlayer() {
		// Calling setup here sets the avatar from preferences as soon as the player is
		// constructed.
		setup();
	}

	@Override
	protected void pass() {
		game.getGameScene().promptForPass();
	}
	
	@Override
	protected void doChoosePile(ArrayList<Pile> piles) {
	}
	
	@Override
	protected void doChooseCardOrKnock(CardVector validCards) {
		if (canKnock()) {
			game.getGameScene().promptForKnock();
		}
		// Card selection starts even when the knock prompt is shown, so the user may either knock
		// or discard, limited to validCards.
		hand.handNode().startCardSelection(false, validCards);
	}
	
	public void finishPromptForPass() {
		game.getGameScene().finishPromptForPass();
		game.showPass();
	}
	
	public void finishPromptForKnock() {
		SoundEffect.getSoundEffectNamed("deadwood_close.ogg").play();
		game.getGameScene().finishPromptForKnock();
		game.showKnock();
	}
	
	@Override
	public void makeDrawChoice(Card card) {
		// The draw counts as from the discard only if the card equals the current top discard;
		// otherwise, or with no discard pile, the record is cleared.
		if (game.getDiscardPile() == null || !card.equals(game.getDiscardPile().getCards().lastElement()))
			lastDrawnCardFromDiscard = null;
		else
			lastDrawnCardFromDiscard = card;
		
		CardNode cardNode = card.node();
		if (GameScene.shouldAnimate()) {
			// The card node is scaled to hand-card width before Player handles the draw, animated
			// with a ScaleAction when animation is on, or set at once otherwise.
			cardNode.addAction(new ScaleAction(cardNode, 0.25f, cardNode.getScaleX(), Card.handCardWidth / cardNode
					.getWidth()));
		} else {
			cardNode.setScale(Card.handCardWidth / cardNode.getWidth());
		}

		super.makeDrawChoice(card);
	}
	
	@Override
	public void makeDiscardChoice(Card card) {
		super.makeDiscardChoice(card);
	}
	
	@Override
	protected CardVector getDiscardable() {
		return hand.getCards();
	}
	
	@Override
	protected void roundEnd() {
		super.roundEnd();
		// The win flag compares this score with that of the player at index 1.
		Statistics.handOver(getScore(), getScore() > game.getPlayer(1).getScore(), hasGin(), hasBigGin(), didUndercut());
	}
	
	@Override
	public boolean isHuman() {
		return true;
	}

	@Override
	public void setup() {
		// The stored avatar index has a Gus slot at GUS_INDEX. Indexes above it are shifted down
		// by 1 to index the normal avatars, so GUS_INDEX + 1 maps to playerIndex GUS_INDEX.
		if (Preferences.getSharedPreferences().getInt("avatar_index") == GameSetupScene.GUS_INDEX) {
			displayType = AvatarDisplayType.Gus;
		} else if (Preferences.getSharedPreferences().getInt("avatar_index") > GameSetupScene.GUS_INDEX) {
			displayType = AvatarDisplayType.Normal;
			playerIndex = Preferences.getSharedPreferences().getInt("avatar_index") - 1;
		} else {
			displayType = AvatarDisplayType.Normal;
			playerIndex = Preferences.getSharedPreferences().getInt("avatar_index");
		}
	}
	
	@Override 
	public String getName() {
		return Preferences.getSharedPreferences().getString("username");
	}
}
