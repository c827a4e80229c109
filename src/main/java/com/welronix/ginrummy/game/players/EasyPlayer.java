/*
 * Makes MediumPlayer's choices noisier: in each of its two decisions, a 35% chance replaces the
 * reasoned choice with a random one. Otherwise it defers to MediumPlayer.
 */
package com.welronix.ginrummy.game.players;

import com.welronix.ginrummy.game.Card;
import com.welronix.ginrummy.game.CardVector;
import com.welronix.ginrummy.scene.CheatScene;
import com.welronix.util.Random;

public class EasyPlayer extends MediumPlayer {
	private static final float RANDOMNESS = 0.35f;
	
	@Override
	protected boolean shouldDrawFromDiscard() {
		if (CheatScene.isComputerDrawDiscardOn())
			return true;
		
		// With chance 0.35 a coin flip decides, so about 17.5% of turns take the discard, 17.5%
		// refuse it and 65% use MediumPlayer's meld test.
		float value = Random.sharedRandom.nextFloat();
		if (value < RANDOMNESS) {
			return Random.sharedRandom.nextBoolean();
		}
		
		return super.shouldDrawFromDiscard();
	}
	
	@Override
	protected Card discard(CardVector canDiscard) {
		float value = Random.sharedRandom.nextFloat();
		Card card;
		if (value < RANDOMNESS) {
			// Uniform pick over the allowed cards; e.g. with 11 allowed cards, each has about a
			// 3.2% chance in this branch.
			card = canDiscard.get(Random.sharedRandom.nextInt(0, canDiscard.size()));
		} else {
			card = super.discard(canDiscard);
		}
		return card;
		
	}
	
	@Override
	public void setup() {
		super.setup();
	}
}
