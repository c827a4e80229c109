/*
 * Models one gin rummy player: its hand, the cards it has not yet seen, its score history and its
 * avatar animations. gameStart must supply the game before any turn or scoring method runs, since
 * those methods dereference it. choosePile and chooseCardOrKnock work out which moves are allowed
 * and hand them to the subclass hooks doChoosePile and doChooseCardOrKnock. Subclasses then answer
 * through makeDrawChoice, makeDiscardChoice or knock. countHandScore scores a finished hand using
 * calcLayoffs, roundEnd appends that score to the history, and gameEnd clears per-game state.
 */
package com.welronix.ginrummy.game;

import com.welronix.ginrummy.Util;
import com.welronix.system.layout.Layout;
import com.welronix.system.saving.StateSaverException;
import com.welronix.system.saving.propertylist.PLSavable;
import com.welronix.system.saving.propertylist.PLStateLoader;
import com.welronix.system.saving.propertylist.PLStateSaver;
import com.welronix.ui.action.Action;
import com.welronix.ui.action.AnimationAction;
import com.welronix.ui.action.CompositeAction;
import com.welronix.ui.action.DistortTimeAction;
import com.welronix.ui.action.FadeAction;
import com.welronix.ui.action.RepeatForeverAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.view.ImageView;
import com.welronix.util.Point;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public abstract class Player implements PLSavable {
	protected GinRummyGame game;
	protected Hand hand;
	/**
	 * Cards this player has not yet seen. It starts as all 52 cards and shrinks as cards are dealt
	 * to it or shown to it through seeCard.
	 */
	protected CardVector cardsLeft;

	protected String name;
	protected AvatarDisplayType displayType = AvatarDisplayType.Normal;

	/**
	 * Get the name (or nick name) of this player.
	 * 
	 * @return Name of the player.
	 */
	public abstract String getName();

	/**
	 * Indicates if the player is a human or CPU player.
	 * 
	 * @return True if the player is controlled by a human else False.
	 */
	public abstract boolean isHuman();

	/**
	 * Sets up necessary requirements for the player to proceed.
	 */
	public abstract void setup();

	protected abstract void pass();

	protected abstract void doChoosePile(ArrayList<Pile> drawablePiles);

	protected abstract void doChooseCardOrKnock(CardVector discardable);

	/**
	 * One score per finished round, appended by roundEnd. It stays null until the first roundEnd
	 * or saveState, and gameEnd sets it back to null.
	 */
	private List<Integer> prevScores;

	private int score = 0;
	/**
	 * Maps each of this player's cards that can be laid off to the index of the opponent's meld it
	 * fits. It is filled only when this player did not knock.
	 */
	private HashMap<Card, Integer> layoffs = new HashMap<Card, Integer>();
	private boolean undercut = false;
	private int deadwoodBonus = 0;
	protected Card lastDrawnCardFromDiscard;
	protected int playerIndex;

	public Player() {
		this.hand = new Hand();
		this.hand.setPlayer(this);

		this.cardsLeft = new CardVector();

		// Card indexes run from 0 to 51, one per card of a full deck.
		for (int i = 0; i < 52; i++)
			this.cardsLeft.add(new Card(i));
	}

	/**
	 * Keys must match those written by saveState. displayType is rebuilt from its ordinal, so
	 * reordering AvatarDisplayType changes what saved games load as. name, layoffs, undercut and
	 * deadwoodBonus are not read back.
	 */
	public void initWithStateLoader(PLStateLoader stateLoader)
			throws StateSaverException {
		this.hand = (Hand) stateLoader.getSavable("hand");
		this.game = (GinRummyGame) stateLoader.getSavable("game");
		this.cardsLeft = (CardVector) stateLoader.getSavable("cardsLeft");

		// displayType
		this.displayType = AvatarDisplayType.values()[stateLoader
				.getInt("displayType")];

		this.playerIndex = stateLoader.getInt("playerIndex");
		this.score = stateLoader.getInt("score");

		prevScores = this.loadIntVector(stateLoader, "prevScores");

		this.lastDrawnCardFromDiscard = (Card) stateLoader
				.getSavable("lastCard");
	}

	private List<Integer> loadIntVector(PLStateLoader data, String key)
			throws StateSaverException {
		return data.getList(key);
	}

	/**
	 * If one of the first three puts throws, the rest of that block is skipped, but the integer
	 * values below are still written.
	 */
	public void saveState(PLStateSaver stateSaver) {
		try {
			stateSaver.putSavable("hand", this.hand);
			stateSaver.putSavable("game", this.game);
			stateSaver.putSavable("cardsLeft", this.cardsLeft);
		} catch (StateSaverException e1) {
			e1.printStackTrace();
		}

		stateSaver.putInt("displayType", displayType.ordinal());
		stateSaver.putInt("playerIndex", playerIndex);
		stateSaver.putInt("score", score);

		// Substitutes an empty list so the loader always finds a list under this key.
		if (prevScores == null) {
			prevScores = new ArrayList<Integer>();
		}

		try {
			stateSaver.putEncodedList("prevScores", prevScores);

			stateSaver.putSavable("lastCard", this.lastDrawnCardFromDiscard);
		} catch (StateSaverException e) {
			e.printStackTrace();
		}
	}

	public void gameStart(GinRummyGame game) {
		this.game = game;
	}

	public void resumeHand() {
	}

	protected void roundBegin() {

	}

	/**
	 * Records the score that countHandScore left in score for this round.
	 */
	protected void roundEnd() {
		if (prevScores == null)
			prevScores = new ArrayList<Integer>();

		prevScores.add(score);
	}

	protected void gameEnd() {
		hand = new Hand();
		hand.setPlayer(this);
		game = null;

		score = 0;
		deadwoodBonus = 0;
		undercut = false;
		layoffs.clear();
		prevScores = null;
	}

	/**
	 * Marks the top discard card as seen before offering the piles, which assumes the discard pile
	 * is not empty.
	 */
	public final void choosePile(boolean pass, boolean first) {
		this.seeCard(game.getDiscardPile().getCards().lastElement());

		ArrayList<Pile> drawablePiles = this.getDrawablePiles(pass,
				first);

		doChoosePile(drawablePiles);
	}

	/**
	 * Return piles that this player is allowed to draw from for the current
	 * turn.
	 * 
	 * @param pass
	 *            if true, the draw pile is not offered
	 * @param first
	 *            if true, the discard pile is not offered
	 * 
	 * @return List of drawable pile objects.
	 */
	protected final ArrayList<Pile> getDrawablePiles(boolean pass,
			boolean first) {
		// For example, pass=true and first=false yields only the discard pile, and both true
		// yields an empty list.
		ArrayList<Pile> piles = new ArrayList<Pile>();

		if (!pass)
			piles.add(game.getDrawPile());

		if (!first)
			piles.add(game.getDiscardPile());

		return piles;
	}

	public void makeDrawChoice(Card c) {
		seeCard(c);
		game.drawCard(c);
	}

	public final void chooseCardOrKnock() {
		doChooseCardOrKnock(this.getDiscardable());
	}

	/**
	 * Removes the card just taken from the discard pile so it cannot be offered back as the
	 * discard on the same turn.
	 */
	protected CardVector getDiscardable() {
		CardVector discardable = this.hand.getCards().getDeadwood();

		if (this.lastDrawnCardFromDiscard != null)
			discardable.remove(this.lastDrawnCardFromDiscard);

		return discardable;
	}

	public void makeDiscardChoice(Card c) {
		game.discard(c);
	}

	/**
	 * Leaves the highest deadwood card out of the total, because knocking discards it. For
	 * example, deadwood 3, 5 and 8 gives 16 - 8 = 8, which is at most 10, so the player may knock.
	 * If the game disallows ordinary knocks, only gin qualifies.
	 */
	public boolean canKnock() {
		int highestValue = 0;
		if (this.getHand().getCards().getHighestDeadwood() != null)
			highestValue = getHand().getCards().getHighestDeadwood().value;

		if (game.canKnock())
			return (this.getHand().getDeadwoodValue() - highestValue) <= 10;

		return hasGin();
		// Returns true if the player is allowed to knock, based on game type and
		// deadwood numbers. Will always return true if player has gin.
	}

	/**
	 * Counts one leftover card as gin, since that card is the one discarded when knocking.
	 */
	public boolean hasGin() {
		return this.getHand().getDeadwoodCount() <= 1;
	}

	public boolean hasBigGin() {
		return this.getHand().getDeadwoodCount() == 0;
	}

	protected final void knock() {
		game.showKnock();
	}

	public void addAllCards(CardVector newCards) {
		cardsLeft.removeAll(newCards);
		hand.addAllCards(newCards);
	}

	public void seeCard(Card c) {
		cardsLeft.remove(c);
	}

	public Hand getHand() {
		return hand;
	}

	public int getHandsPlayed() {
		return (prevScores == null ? 0 : prevScores.size());
	}

	/**
	 * Decides who knocked by checking whether this player is the current player. It recomputes
	 * score, deadwoodBonus, undercut and layoffs from scratch each call, replacing rather than
	 * adding to the previous hand's score. Example as knocker: deadwood 2, 4 and 9 becomes 15 - 9
	 * = 6. If the opponent has 20 and lays off a 5, opdw is 15, so deadwoodBonus is 9.
	 */
	public int countHandScore(Player opponent) {
		boolean knocked = game.getPlayers().get(game.currentPlayer()) == this;

		int dw = getDeadwoodValue();
		int opdw = opponent.getDeadwoodValue();

		score = 0;

		deadwoodBonus = 0;
		undercut = false;
		layoffs.clear();

		if (knocked) {
			if (hasBigGin()) {
				score += GinRummyGame.BIG_GIN_BONUS;
			} else if (hasGin()) {
				score += game.getGinBonus();
			}

			// Big gin has no deadwood, so there is no highest card to drop.
			if (!hasBigGin() && this.getHand().getCards().getHighestDeadwood() != null)
				dw -= getHand().getCards().getHighestDeadwood().value;

			// Layoffs onto the knocker's melds are allowed only when the knocker lacks gin and the
			// game allows layoffs.
			if (!hasGin() && game.canLayoff()) {
				// The opponent's layoffs onto this knocker's melds lower the opponent's total, but
				// the map is not stored on either player here.
				HashMap<Card, Integer> opplay = opponent.calcLayoffs(this);

				for (Card card : opplay.keySet())
					opdw -= (card.value);
			}
		} else {
			if (!opponent.hasBigGin() && opponent.getHand().getCards().getHighestDeadwood() != null)
				opdw -= opponent.getHand().getCards().getHighestDeadwood().value;

			if (!opponent.hasGin() && game.canLayoff()) {
				// Stored so getLayoffs can report which of this player's cards went onto which
				// meld.
				layoffs = calcLayoffs(opponent);

				for (Card card : layoffs.keySet())
					dw -= (card.value);
			}
		}

		// Lower deadwood earns the difference. A non-knocker who gets here has undercut and also
		// gets the undercut bonus.
		if (dw < opdw) {
			if (!knocked) {
				undercut = true;
				score += GinRummyGame.UNDERCUT_BONUS;
			}

			deadwoodBonus = opdw - dw;
			score += deadwoodBonus;
		} else if (dw == opdw && !knocked && !opponent.hasGin()) {
			undercut = true;
			score += GinRummyGame.UNDERCUT_BONUS;
		}

		return score;
	}

	public int getDeadwoodValue() {
		return hand.getDeadwoodValue();
	}

	public int getDeadwoodBonus() {
		return deadwoodBonus;
	}

	public boolean didUndercut() {
		return undercut;
	}

	/**
	 * Tests each deadwood card against every opponent meld. The meld is combined with all of this
	 * player's deadwood minus the candidate, so a card can extend a run through other deadwood
	 * cards. The highest deadwood card is skipped unless the hand holds exactly 10 cards. When a
	 * card fits several melds, the last matching index wins.
	 */
	public HashMap<Card, Integer> calcLayoffs(Player opponent) {
		HashMap<Card, Integer> ret = new HashMap<Card, Integer>();
		for (Card card : this.hand.getCards().getDeadwood()) {
			if (hand.getCards().getHighestDeadwood() == card
					&& hand.getCards().size() != 10)
				continue;
			Vector<CardVector> opmld = opponent.getHand().melds();
			for (int i = 0; i < opmld.size(); i++) {
				CardVector cv = new CardVector(opmld.elementAt((i)));
				if (cv.isRun()) {
					cv.addAll(hand.getCards().getDeadwood());
					cv.remove(card);
					if (cv.willMakeRun(card))
						ret.put(card, (i));
				} else if (cv.isSet()) {
					cv.addAll(hand.getCards().getDeadwood());
					cv.remove(card);
					if (cv.willMakeSet(card))
						ret.put(card, (i));
				}
			}
		}
		return ret;
	}

	public HashMap<Card, Integer> getLayoffs() {
		return layoffs;
	}

	public int getScore() {
		return score;
	}

	/**
	 * hand is a zero-based round index. With no history, or an index past the end, it returns 0.
	 */
	public int getScoreForHand(int hand) {
		return (prevScores != null && hand <= (prevScores.size() - 1) ? prevScores
				.get(hand) : 0);
	}

	/**
	 * Gus runs two endless loops side by side: eye frames that blink with random pauses, and a
	 * light that fades up and down. Any other avatar repeatedly waits, shows its idle frame
	 * briefly, then clears the frame.
	 */
	public Action getIdleAnimation(ImageView container) {
		Action action;
		switch (displayType) {
		// Only the Gus branch clears old subviews, because it adds its own light view.
		case Gus:
			if (container.getNumberOfChildren() > 0)
				container.removeAllSubviews();

			// Blink!
			Action blinkAction = new BlinkAction(new SequenceAction(
					new Util.SetFrameAction(container, getImage()
							+ "_idle_eyes_blink.ctx"), new Util.RandomWaitAction(
							0.1f, 0.2f), new Util.SetFrameAction(container,
							getImage() + "_idle_eyes.ctx"), new Util.RandomWaitAction(
							0.125f, 2.0f)));
			Action repeatBlink = new RepeatForeverAction(blinkAction);

			// Glow light
			ImageView light = new ImageView(getImage() + "_idle_light.ctx");
			container.addSubview(light);
			// The light starts transparent so the first fade brightens it.
			light.setOpacity(0.0f);
			Action glowFullAction = DistortTimeAction
					.easeInEaseOut(new FadeAction(light, 0.75f, 1));
			Action glowDarkAction = DistortTimeAction
					.easeInEaseOut(new FadeAction(light, 0.75f, 0));
			Action repeatGlow = new RepeatForeverAction(new SequenceAction(
					glowFullAction, glowDarkAction));

			action = new CompositeAction(repeatBlink, repeatGlow);
			break;
		default:
			action = new RepeatForeverAction(new BlinkAction(
					new SequenceAction(new Util.RandomWaitAction(0.125f, 2.0f),
							new Util.SetFrameAction(container, getImage()
									+ "_idle.ctx"), new Util.RandomWaitAction(0.1f,
									0.2f), new Util.SetFrameAction(container,
									(String) null))));
		}

		return action;
	}

	/**
	 * Clears existing subviews for every display type before building the new pose.
	 */
	public Action getHappyAnimation(ImageView container) {
		if (container.getNumberOfChildren() > 0)
			container.removeAllSubviews();

		Action action;
		switch (displayType) {
		case Gus:
			// Glow light
			ImageView light = new ImageView(getImage() + "_happy_light.ctx");
			container.addSubview(light);
			light.setOpacity(0.0f);
			Action glowFullAction = DistortTimeAction
					.easeInEaseOut(new FadeAction(light, 0.75f, 1));
			Action glowDarkAction = DistortTimeAction
					.easeInEaseOut(new FadeAction(light, 0.75f, 0));
			Action repeatGlow = new RepeatForeverAction(new SequenceAction(
					glowFullAction, glowDarkAction));
			action = new CompositeAction(new Util.SetFrameAction(container,
					getImage() + "_happy_eyes.ctx"), repeatGlow);
			break;
		default:
			action = new Util.SetFrameAction(container, getImage() + "_happy.ctx");
		}

		return action;
	}

	public Action getAngryAnimation(ImageView container) {
		if (container.getNumberOfChildren() > 0)
			container.removeAllSubviews();

		Action action;
		switch (displayType) {
		case Gus:

			// Glow light
			ImageView light = new ImageView(getImage() + "_upset_light.ctx");
			container.addSubview(light);
			light.setOpacity(0.0f);
			Action glowFullAction = DistortTimeAction
					.easeInEaseOut(new FadeAction(light, 0.75f, 1));
			Action glowDarkAction = DistortTimeAction
					.easeInEaseOut(new FadeAction(light, 0.75f, 0));
			Action repeatGlow = new RepeatForeverAction(new SequenceAction(
					glowFullAction, glowDarkAction));

			// Eyes
			ImageView eyes = new ImageView(getImage() + "_upset_eyes.ctx");
			container.addSubview(eyes);

			// Steam animation frames
			String angryGus = getImage() + "_upset_steam";
			// Plays steam frames 1 to 4, then holds frame 1 for three more slots, giving seven
			// frames per cycle.
			int[] animOrder = { 1, 2, 3, 4, 1, 1, 1 };
			Vector<String> steamFrames = new Vector<String>();
			for (int i = 0; i < animOrder.length; i++) {
				steamFrames.add(angryGus + animOrder[i] + ".ctx");
			}

			Action gusSteaming = new AnimationAction(container, 8.0f,
					steamFrames.toArray(new String[0]));
			action = new CompositeAction(repeatGlow, new RepeatForeverAction(
					gusSteaming));
			break;
		default:
			String angry = getImage() + "_upset.ctx";
			action = new Util.SetFrameAction(container, angry);
			break;
		}
		return action;
	}

	private Point centerOfFace;

	/**
	 * Returns the center of the face for this player's image, as read from the
	 * layout properties.
	 */
	public Point getCenterOfFace() {
		// Reads the point lazily on the first call and caches it. If the layout lacks this image's
		// key, the given new Point() is returned instead.
		if (centerOfFace == null)
			centerOfFace = Layout
					.getDefaultProperties()
					.getChildDictionary("app.GameScene.Avatars", true)
					.getPoint(getImage(), new Point());

		return centerOfFace;
	}

	public AvatarDisplayType getDisplayType() {
		return displayType;
	}

	/**
	 * Normal avatars pick their image by playerIndex, which must lie between 0 and 9 to index the
	 * ten names.
	 */
	public String getImage() {
		String s;
		switch (displayType) {
		case Gus:
			s = "character_gus";
			break;
		default:
			s = getImages()[playerIndex];
		}

		return s;
	}

	private String[] getImages() {
		return new String[] { "character_barnaby", "character_betsy",
				"character_claude", "character_eudora", "character_gordon",
				"character_kristof", "character_lihua", "character_melba",
				"character_porkins", "character_suzette" };
	}

	public enum AvatarDisplayType {
		Normal, Gus;
	}

	/**
	 * Forwards updates to the wrapped action and marks itself done when the wrapped action
	 * finishes. Its duration and elapsed time are those of the wrapped action.
	 */
	public static class BlinkAction extends Action {
		private Action action;

		public BlinkAction(Action action) {
			this.action = action;
		}

		public void update(float dt) {
			action.update(dt);
			if (action.isDone()) {
				setDone();
			}
		}

		/**
		 * The copy wraps the same inner action instance, so the original and the copy share its
		 * progress.
		 */
		public Action deepCopy() {
			return new BlinkAction(action);
		}

		/**
		 * Rewinds the wrapped action as well as this action's own done state, so a repeating
		 * parent can restart the blink.
		 */
		public void rewind() {
			action.rewind();
			super.rewind();
		}

		public float getDuration() {
			return action.getDuration();
		}

		public float getElapsed() {
			return action.getElapsed();
		}
	}

	public Card getLastDrawnCardFromDiscard() {
		return this.lastDrawnCardFromDiscard;
	}
}
