/*
 * Base for all computer opponents, turning the Player callbacks into calls to four decision hooks
 * that subclasses supply. pass asks doPass, doChoosePile asks drawCard, and doChooseCardOrKnock
 * asks doKnock or discard. The chosen card then goes back to Player through makeDrawChoice or
 * makeDiscardChoice. setup picks a random avatar, and the save and load pair persist playStyle as
 * 0 or 1.
 */
package com.welronix.ginrummy.game.players;

import com.welronix.ginrummy.Statistics;
import com.welronix.ginrummy.Strings;
import com.welronix.ginrummy.game.Card;
import com.welronix.ginrummy.game.CardVector;
import com.welronix.ginrummy.game.Pile;
import com.welronix.ginrummy.game.Player;
import com.welronix.system.saving.StateSaverException;
import com.welronix.system.saving.propertylist.PLStateLoader;
import com.welronix.system.saving.propertylist.PLStateSaver;
import com.welronix.util.Random;

import java.util.ArrayList;

public abstract class ComputerPlayer extends Player {
	public static enum DrawStyle {
		RUNS, SETS
	}
	
	public static enum DiscardStyle {
		LOW, HIGH
	}

	public static enum PlayStyle {
		AGGRESSIVE, DEFENSIVE
	}
	
	protected DrawStyle drawStyle;
	protected DiscardStyle discardStyle;
	protected PlayStyle playStyle;
	
	@Override
	public void setup() {
		// When the draw lands on 10, the Gus avatar is used instead, and playerIndex is reset to 0
		// so it stays a valid index into NAMES.
		playerIndex = Random.sharedRandom.nextInt(0, 11);
		if (playerIndex == 10) {
			displayType = AvatarDisplayType.Gus;
			playerIndex = 0;
		}
	}
	
	@Override
	protected void pass() {
		// A false doPass means the player wants the card, so it goes on to choose a pile instead
		// of passing.
		if (doPass())
			game.showPass();
		else
			choosePile(true, false);
	}
	
	@Override
	protected void doChoosePile(ArrayList<Pile> piles) {
		Card card = drawCard(piles);
		makeDrawChoice(card);
	}
	
	@Override
	protected void doChooseCardOrKnock(CardVector validCards) {
		// doKnock is only called when canKnock holds, and even then no knock happens on turn 0 or
		// 1.
		if (canKnock() && doKnock() && !isFirstDraw()) {
			knock();
		} else {
			Card card = discard(validCards);
			makeDiscardChoice(card);
		}
	}
	
	private boolean isFirstDraw() {
		return game.getTurnCount() <= 1;
	}
	
	protected abstract boolean doPass();
	
	protected abstract boolean doKnock();
	
	protected abstract Card drawCard(ArrayList<Pile> piles);
	
	protected abstract Card discard(CardVector canDiscard);
	
	@Override
	public boolean isHuman() {
		return false;
	}
	
	@Override 
	public String getName() {
		String name;
		switch (displayType) {
		case Gus:
			name = Strings.getString("GUS_NAME");
			break;
		default:
			// Normal avatars index the NAMES array with playerIndex, so setup must run before
			// this.
			name = Strings.getStringArray("NAMES").get(playerIndex);
			break;
		}
		return name;
	}
	
	/**
	 * HardPlayer and EasyPlayer are tested before MediumPlayer because they extend MediumPlayer and
	 * would otherwise score 2. Other subclasses get 0.
	 */
	public int getDifficulty() {
		int value = 0;
		if (this instanceof HardPlayer)
			value = Statistics.DIFF_HARD;
		else if (this instanceof EasyPlayer)
			value = Statistics.DIFF_EASY;
		else if (this instanceof MediumPlayer)
			value = Statistics.DIFF_MEDIUM;
		
		return value;
	}

	@Override
	public void initWithStateLoader(PLStateLoader stateLoader) throws StateSaverException {
		super.initWithStateLoader(stateLoader);
		// A stored 0 loads as AGGRESSIVE and any other value as DEFENSIVE, matching the 0 or 1
		// written by saveState.
		playStyle = (stateLoader.getInt("playStyle") == 0) ? PlayStyle.AGGRESSIVE : PlayStyle.DEFENSIVE;
	}

	@Override
	public void saveState(PLStateSaver stateSaver) {
		super.saveState(stateSaver);
		stateSaver.putInt("playStyle", playStyle == PlayStyle.AGGRESSIVE ? 0 : 1);
	}

}
