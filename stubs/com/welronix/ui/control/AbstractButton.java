/* Stand-in for the Welronix engine's AbstractButton: a control with states (bits: DISABLED while interaction is off,
 * HIGHLIGHTED while pressed, SELECTED), a background and an optional icon image per state, a click sound, analytics
 * on tap and the SWITCH behaviour (a tap flips SELECTED). Touches as CONTRACTS.md (CORE) says. */
package com.welronix.ui.control;

import com.welronix.system.analytics.Analytics;
import com.welronix.system.sound.SoundEffect;
import com.welronix.ui.Image;
import com.welronix.ui.View;
import com.welronix.ui.event.Touch;
import com.welronix.ui.event.TouchEvent;
import com.welronix.ui.view.ImageView;
import com.welronix.util.Insets;
import com.welronix.util.Point;

import java.util.HashMap;

public abstract class AbstractButton extends View {
	public static final int STATE_NORMAL = 0;
	public static final int STATE_DISABLED = 1;
	public static final int STATE_HIGHLIGHTED = 2;
	public static final int STATE_SELECTED = 4;

	public enum Behavior {
		/** A tap clicks. */
		PUSH,
		/** A tap flips the selected state, then clicks. */
		SWITCH
	}

	/** Free for the owner (e.g. which button of a layout this is). */
	public int tag;

	protected ImageView buttonImage;
	/** Null until an icon is given for some state. */
	protected ImageView icon;

	private final Image[] backgrounds = new Image[8];
	private final Image[] icons = new Image[8];
	private int state = STATE_NORMAL;
	private Behavior behavior = Behavior.PUSH;
	private SoundEffect clickSound;
	private boolean logOnTap;
	private String logName;
	private boolean tracking;

	protected AbstractButton() {
		buttonImage = new ImageView();
		addSubview(buttonImage);
	}

	/** Runs the click (listeners) after sound, analytics and the switch flip. */
	protected abstract void clicked();

	private void setState(int newState) {
		int old = state;
		state = newState;
		stateChanged(old, newState);
	}

	private void setStateBit(int bit, boolean on) {
		setState(on ? state | bit : state & ~bit);
	}

	/**
	 * Shows the images for newState. A state with no image of its own shows the image of one of its bits, else the
	 * normal one; then HIGHLIGHTED darkens it to 70% and DISABLED halves its alpha, so states stay apart.
	 */
	protected void stateChanged(int oldState, int newState) {
		Image bg = pick(backgrounds, newState);
		boolean darken = (newState & STATE_HIGHLIGHTED) != 0 && bg == pick(backgrounds, newState & ~STATE_HIGHLIGHTED);
		boolean fade = (newState & STATE_DISABLED) != 0 && bg == pick(backgrounds, newState & ~STATE_DISABLED);
		buttonImage.setImage(bg);
		buttonImage.setSize(getSize());
		float k = darken ? 0.7f : 1;
		buttonImage.setColor(k, k, k, fade ? 0.5f : 1);
		Image ic = pick(icons, newState);
		if (ic != null) {
			if (icon == null) {
				icon = new ImageView();
				icon.setAnchorPoint(0.5f, 0.5f);
				insertSubview(icon, indexOfNode(buttonImage) + 1);
			}
			icon.setImage(ic);
			icon.sizeToFit();
			icon.setPosition(getWidth() / 2, getHeight() / 2);
		}
		if (icon != null)
			icon.setVisible(ic != null);
	}

	private static Image pick(Image[] set, int state) {
		if (set[state] != null)
			return set[state];
		for (int bit : new int[] { STATE_HIGHLIGHTED, STATE_SELECTED, STATE_DISABLED })
			if ((state & bit) != 0 && set[bit] != null)
				return set[bit];
		return set[STATE_NORMAL];
	}

	public void setBackgroundForState(int forState, Image image) {
		backgrounds[forState] = image;
		setState(state);
	}

	public void setIconForState(int forState, Image image) {
		icons[forState] = image;
		setState(state);
	}

	/** Sizes the button to its normal background (or icon). */
	@Override
	public void sizeToFit() {
		Image img = backgrounds[STATE_NORMAL] != null ? backgrounds[STATE_NORMAL] : icons[STATE_NORMAL];
		if (img != null)
			setSize(img.getWidth(), img.getHeight());
	}

	@Override
	public void setPositionAndSize(float x, float y, float w, float h) {
		boolean resized = w != getWidth() || h != getHeight();
		super.setPositionAndSize(x, y, w, h);
		if (resized)
			layoutSubviews();
	}

	/** Fits the subviews to the button's size. */
	protected void layoutSubviews() {
		buttonImage.setSize(getSize());
		if (icon != null)
			icon.setPosition(getWidth() / 2, getHeight() / 2);
	}

	public void setBehavior(Behavior behavior) {
		this.behavior = behavior;
	}

	public boolean getSelected() {
		return (state & STATE_SELECTED) != 0;
	}

	public void setSelected(boolean selected) {
		setStateBit(STATE_SELECTED, selected);
	}

	/** Off also shows the DISABLED state. */
	@Override
	public void setInteractionEnabled(boolean enabled) {
		super.setInteractionEnabled(enabled);
		if (buttonImage != null)
			setStateBit(STATE_DISABLED, !enabled);
	}

	public SoundEffect getClickSound() {
		return clickSound;
	}

	public void setClickSound(SoundEffect sound) {
		clickSound = sound;
	}

	/** Each tap logs the analytics event "Button Tapped" with { Button = the view's ID or else its title }. */
	public void logEventOnTap() {
		logOnTap = true;
		logName = null;
	}

	/** Each tap logs the analytics event "Button Tapped" with { Button = name }. */
	public void logEventOnTap(String name) {
		logOnTap = true;
		logName = name;
	}

	/** The name a tap logs when none was given. */
	protected String getDefaultLogName() {
		return getID();
	}

	@Override
	public boolean touchBegan(Touch touch, TouchEvent event) {
		tracking = true;
		setStateBit(STATE_HIGHLIGHTED, true);
		return true;
	}

	@Override
	public boolean touchMoved(Touch touch, TouchEvent event) {
		if (tracking)
			setStateBit(STATE_HIGHLIGHTED, isInside(touch));
		return tracking;
	}

	@Override
	public boolean touchEnded(Touch touch, TouchEvent event) {
		if (!tracking)
			return false;
		tracking = false;
		setStateBit(STATE_HIGHLIGHTED, false);
		if (isInside(touch) && isInteractionEnabled())
			tap();
		return true;
	}

	@Override
	public boolean touchCanceled(Touch touch, TouchEvent event) {
		tracking = false;
		setStateBit(STATE_HIGHLIGHTED, false);
		return true;
	}

	private boolean isInside(Touch touch) {
		Point p = touch.getPositionInView(this, new Point());
		Insets pad = getTouchAreaPadding() != null ? getTouchAreaPadding() : new Insets();
		return p.x >= -pad.left && p.y >= -pad.top && p.x < getWidth() + pad.right && p.y < getHeight() + pad.bottom;
	}

	private void tap() {
		if (clickSound != null)
			clickSound.play();
		if (logOnTap) {
			HashMap<String, String> values = new HashMap<String, String>();
			values.put("Button", logName != null ? logName : String.valueOf(getDefaultLogName()));
			Analytics.logEvent("Button Tapped", values);
		}
		if (behavior == Behavior.SWITCH)
			setSelected(!getSelected());
		clicked();
	}
}
