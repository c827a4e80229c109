/*
 * A horizontal selector that lets the user pick one of several titled options by dragging or
 * tapping a thumb across evenly spaced positions. setupNode reads images and sizes from the layout
 * dictionary, computes one center per title and places the border, back, notches and thumb; it is
 * rerun whenever the notch arrays change size. The inner Thumb turns touches into selections:
 * drags are clamped and snap near a notch, and a release either settles on the nearest center or,
 * for a tap, steps the selection. Every change goes through setSelectedItemIndex, which updates
 * the title label, moves the thumb, may play a tick and notifies the listener.
 */
package com.welronix.ginrummy.node;

import com.welronix.system.layout.Layout;
import com.welronix.system.sound.SoundEffect;
import com.welronix.ui.Director;
import com.welronix.ui.Font;
import com.welronix.ui.Image;
import com.welronix.ui.View;
import com.welronix.ui.action.DistortTimeAction;
import com.welronix.ui.action.MoveAction;
import com.welronix.ui.event.Touch;
import com.welronix.ui.event.TouchEvent;
import com.welronix.ui.view.ImageView;
import com.welronix.ui.view.Label;
import com.welronix.util.Dictionary;
import com.welronix.util.Insets;
import com.welronix.util.Point;

public class NotchSlider extends View {

	public static interface Listener {
		public void sliderChanged(NotchSlider slider);
	}

	private class Thumb extends ImageView {
		/**
		 * Touch position in border's coordinates; it is non-null only between touchBegan and
		 * touchEnded or touchCanceled, and touchMoved ignores moves while it is null.
		 */
		private Point tmpPoint;
		/**
		 * Set once a drag has snapped to a notch; snap uses it to tell a drag from a tap.
		 */
		private boolean moved;

		public Thumb() {
			setInteractionEnabled(true);
			setTouchAreaPadding(0, 0, Director.screenSize.width, Director.screenSize.width);
		}

		@Override
		public boolean touchBegan(Touch touch, TouchEvent event) {
			tmpPoint = new Point(0, 0);
			touch.getPositionInView(border, tmpPoint);
			moved = false;
			return true;
		}

		@Override
		public boolean touchMoved(Touch touch, TouchEvent event) {
			boolean handled = false;
			if (tmpPoint != null) {
				touch.getPositionInView(border, tmpPoint);
				// Clamps x to the first and last centers, e.g. centers 35..115 with the finger at
				// 150 gives 115.
				if (tmpPoint.x < notchCenters[0])
					tmpPoint.x = notchCenters[0];
				else if (tmpPoint.x > notchCenters[notchCenters.length - 1]) {
					tmpPoint.x = notchCenters[notchCenters.length - 1];
				}

				// Near a notch, movingSnap has already placed the thumb through
				// setSelectedItemIndex, so it is not moved to the finger.
				if (!movingSnap()) {
					setX(tmpPoint.x);
				}
				handled = true;
			}

			return handled;

		}

		@Override
		public boolean touchEnded(Touch touch, TouchEvent event) {
			snap();
			tmpPoint = null;
			return true;
		}

		@Override
		public boolean touchCanceled(Touch touch, TouchEvent event) {
			tmpPoint = null;
			return true;
		}

		/**
		 * The snap radius is a third of the gap between the first two centers, so at least two
		 * items are needed; a gap of 40 gives 13. It returns true while x stays within that radius
		 * of the selected center, or when x comes within it of another center, which is then
		 * selected with a tick; otherwise it returns false and the thumb follows the finger.
		 */
		private boolean movingSnap() {
			boolean result = true;
			int x = (int) tmpPoint.x;
			int closestDist = Math.abs(notchCenters[selectedIndex] - x);
			float minDist = (notchCenters[1] - notchCenters[0]) / 3;
			if (minDist >= closestDist) {
				return result;
			}
			for (int i = 0; i < notchCenters.length; i++) {
				int dist = Math.abs(notchCenters[i] - x);
				if (dist < minDist) {
					playSound = true;
					setSelectedItemIndex(i);
					moved = true;
					return result;
				}
			}
			return false;
		}

		private void updateFiller() {
			if (filler != null) {
				// Runs from setRect, so the fill grows from its own x up to the thumb each time
				// the thumb's rect is set.
				filler.setWidth(getX() - filler.getX());
			}
		}

		@Override
		public void setRect(float x, float y, float w, float h) {
			super.setRect(x, y, w, h);
			updateFiller();
		}

		private void snap() {
			int x = (int) getX();
			// After a drag the nearest center wins; the loop runs from the last index with a
			// strict comparison, so a tie goes to the higher index, e.g. centers 35 and 75 with x
			// 55 picks 1.
			if (moved) {
				int closest = 0;
				int closestDist = Integer.MAX_VALUE;
				for (int i = notchCenters.length - 1; i >= 0; i--) {
					int dist = Math.abs(notchCenters[i] - x);
					if (dist < closestDist) {
						closestDist = dist;
						closest = i;
					}
				}
				setSelectedItemIndex(closest);
			} else {
				// A tap toggles between two items. With more items, a tap within half a thumb
				// width of the thumb advances with wraparound; a farther tap steps one toward its
				// side and wraps at the ends, and a tap at negative x steps forward, e.g. four
				// items, selection 0, a far left tap gives 3.
				int idxCount = titles.length;
				int newIdx;
				if (idxCount == 2) {
					newIdx = 1 - selectedIndex;
				} else {
					boolean distant, outside;
					distant = Math.abs(tmpPoint.x - x) > (getWidth()/2);
					outside = tmpPoint.x < 0;
					if (!distant) {
						newIdx = (selectedIndex + 1) % idxCount;
					} else {
						int direction = (tmpPoint.x < x) && !outside ? -1 : 1;
						newIdx = selectedIndex + direction;
						if (newIdx < 0) {
							newIdx = idxCount - 1;
						} else if (newIdx >= idxCount) {
							newIdx = 0;
						}
					}
				}
				// A tap's selection plays the tick; the flag is cleared after it, so it does not
				// carry over to a later selection.
				playSound = true;
				setSelectedItemIndex(newIdx);
			}
			playSound = false;
		}

	}

	private ImageView back;
	private ImageView border;
	private ImageView filler;

	/**
	 * One fewer notch than titles; each sits between two adjacent centers.
	 */
	private ImageView[] notches;
	private View sliderContainer;
	private String[] titles;
	private Label headerText;
	private Label titleText;
	private Thumb thumb;
	private Listener changeListener;
	/**
	 * Ascending x of each option's thumb position inside sliderContainer.
	 */
	private int[] notchCenters;
	private int selectedIndex;
	/**
	 * One-shot flag consumed by setSelectedItemIndex to play the tick.
	 */
	private boolean playSound;
	private String style;

	/**
	 * Overall width from the layout; sliderContainer's right edge sits at this x.
	 */
	private int width;

	public NotchSlider(String[] titles, String header) {
		this(titles, header, null);
	}

	public NotchSlider(String[] titles, String header, String style) {
		this.style = style;
		this.titles = titles;

		headerText = new Label();
		headerText.setText(header);
		addSubview(headerText);

		titleText = new Label("");
		addSubview(titleText);

		sliderContainer = new View();
		addSubview(sliderContainer);

		back = new ImageView();
		sliderContainer.addSubview(back);

		border = new ImageView();
		sliderContainer.addSubview(border);

		notches = new ImageView[titles.length - 1];
		notchCenters = new int[titles.length];

		for (int i = 0; i < notches.length; i++) {
			notches[i] = new ImageView();
			sliderContainer.addSubview(notches[i]);
		}

		thumb = new Thumb();
		sliderContainer.addSubview(thumb);

		setupNode();
		// Set after layout so the first selection of 0 cannot hit the early return and does fill
		// in the title label.
		selectedIndex = -1;
		if (titles.length > 0) {
			setSelectedItemIndex(0);
		}
	}

	public void setListener(Listener listener) {
		changeListener = listener;
	}

	public void setItems(String[] items) {
		titles = items;
		// Existing notch views are reused, surplus ones are removed, and the thumb is raised above
		// any added ones. There is one notch fewer than items, and one notch center per item.
		int notchCount = Math.max(items.length - 1, 0);
		if (notchCount != notches.length) {
			ImageView[] newNotches = new ImageView[notchCount];
			if (newNotches.length < notches.length) {
				for (int i = newNotches.length; i < notches.length; i++) {
					notches[i].removeFromParent();
				}
			}
			
			System.arraycopy(notches, 0, newNotches, 0, Math.min(notches.length, newNotches.length));
			if (newNotches.length > notches.length) {
				for (int i = notches.length; i < newNotches.length; i++) {
					newNotches[i] = new ImageView();
					newNotches[i].setAnchorPoint(.5f, .5f);
					sliderContainer.addSubview(newNotches[i]);
				}
				thumb.getSuperview().bringSubviewToFront(thumb);
			}
			notches = newNotches;
			notchCenters = new int[items.length];
			setupNode();
		}

		if (items.length > 0) {
			int index = getSelectedItemIndex();
			// Clearing the index makes a reselection of the same index still refresh the title
			// from the new items; e.g. index 4 with three new items is clamped to 2.
			selectedIndex = -1;
			if (index >= items.length) {
				index = items.length - 1;
			}
			if (index < 0) {
				index = 0;
			}
			setSelectedItemIndex(index);
		}
	}

	private void setupNode() {
		Dictionary dict = Layout.getDefaultProperties().getMergedChildDictionary(style, "app.NotchSlider");

		// This is our longest view, we use this to make sure everything fits
		// inside
		width = dict.getInt("Width", 400);

		for (int i = 0; i < notches.length; i++) {
			notches[i].setImageName(dict.getString("NotchImage", "settings_slider_notch.ctx"));
			notches[i].setAnchorPoint(.5f, .5f);
			sliderContainer.sendSubviewToBack(notches[i]);
			notches[i].setVisible(true);
		}

		// HideEndCaps hides the first and last notches.
		if (notches.length > 0 && dict.getBoolean("HideEndCaps")) {
			notches[0].setVisible(false);
			notches[notches.length - 1].setVisible(false);
		}

		// The slider container holds the controls and is right aligned
		// within the width of this view
		sliderContainer.setAnchorPoint(1, 0);
		sliderContainer.setX(width);

		sliderContainer.bringSubviewToFront(thumb);

		thumb.setAnchorPoint(.5f, .5f);
		thumb.setImage(dict.getImage("ThumbImage", Image.getImage("settings_slider_thumb.ctx")));
		thumb.setScaleY(dict.getFloat("ThumbHeight", 1));

		Font f = Layout.getDefaultProperties().getChildDictionary("ui.Label", false).getFont("font");
		headerText.setFont(f);
		headerText.sizeToFit();

		f = Layout.getDefaultProperties().getChildDictionary("ui.Label.Headings", false).getFont("font");
		titleText.setFont(f);
		titleText.setY(headerText.getHeight());

		int notchWidth = dict.getInt("NotchWidth");

		// Notch centers are spaced one thumb width apart; the remaining
		// width gives the length of the border and back images.
		int w = (int) ((3f * notchWidth / 4f) + (thumb.getWidth() / 2));
		for (int i = 0; i < notchCenters.length; i++) {
			notchCenters[i] = w;
			w += thumb.getWidth();
		}
		// With NotchWidth 20 and a thumb 40 wide, three titles give centers 35, 75 and 115 and w
		// 155, then 15 + 20 - 40 brings it to 150, leaving the same 35 margin past the last
		// center.
		w += (int) (3f * notchWidth / 4f) + (thumb.getWidth() / 2) - thumb.getWidth();

		Image borderImage = dict.getImage("BorderImage", Image.getImage("settings_slider_front.ctx"));
		border.setImage(borderImage);
		border.setDrawMode(ImageView.DrawMode.STRETCH);
		border.setEdgeInsets(new Insets(0, borderImage.getWidth() / 2, 0, borderImage.getWidth() / 2));
		border.setSize(w, borderImage.getHeight());

		Image backImage = dict.getImage("BackImage", Image.getImage("settings_slider_back.ctx"));
		back.setImage(backImage);
		back.setDrawMode(ImageView.DrawMode.STRETCH);
		back.setEdgeInsets(new Insets(0, backImage.getWidth() / 2, 0, backImage.getWidth() / 2));
		back.setSize(w, borderImage.getHeight());
		sliderContainer.sendSubviewToBack(back);

		sliderContainer.setSize(border.getSize());

		Point notchOffset = new Point(dict.getPoint("NotchOffset", 0, 0));
		// The first notch lands at 15 + 40 = 55 in that example, halfway between centers 35 and
		// 75.
		int x = (int) ((3f * notchWidth / 4f) + thumb.getWidth());
		int y = (int) ((border.getHeight() / 2f) + notchOffset.y);
		for (ImageView notch : notches) {
			notch.setPosition(x, y);
			x += thumb.getWidth();
		}

		// The thumb shares the notch row's y, offset included.
		thumb.setY(y);

		int clickPadding = dict.getInt("clickPadding", 15);
		border.setTouchAreaPadding(clickPadding, clickPadding, border.getX(), 0);
		setTouchAreaPadding(clickPadding, clickPadding, 0, 0);

		setSize(width, sliderContainer.getHeight());
	}

	public int getSelectedItemIndex() {
		return selectedIndex;
	}

	public void setSelectedItemIndex(int value, boolean animated) {
		// Returns early only when the index is unchanged and the thumb already sits on its center,
		// so a thumb left off-center is still reset. value must lie within titles.
		if(value == selectedIndex && thumb.getX() == notchCenters[value]) return;
		if(playSound){
			SoundEffect.getSoundEffectNamed("settings_tick.ogg").play();
			playSound = false;
		}
		
		titleText.setText(titles[value]);
		titleText.sizeToFit();

		selectedIndex = value;
		// selectedIndex and the listener update at once, while the animated thumb reaches its
		// center over a quarter second with ease-out.
		if (animated) {
			thumb.addAction(DistortTimeAction.easeOut(new MoveAction(thumb, .25f, new Point(notchCenters[value], thumb.getY()))));
		} else {
			thumb.setX(notchCenters[value]);
		}

		if (changeListener != null) {
			changeListener.sliderChanged(this);
		}
	}

	public void setSelectedItemIndex(int value) {
		setSelectedItemIndex(value, false);
	}

}
