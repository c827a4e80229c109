/* Stand-in for the Welronix engine's Button: an AbstractButton built from a layout style (merged over the style
 * "ui.Button"), with a title Label drawn centred on top of its state images and Listeners told of each click. */
package com.welronix.ui.control;

import com.welronix.system.layout.Layout;
import com.welronix.system.sound.SoundEffect;
import com.welronix.ui.Font;
import com.welronix.ui.Image;
import com.welronix.ui.view.Label;
import com.welronix.util.AnchorAlignment;
import com.welronix.util.Dictionary;
import com.welronix.util.Insets;
import com.welronix.util.RGBAColor;
import com.welronix.util.Size;

import java.util.ArrayList;

public class Button extends AbstractButton {
	public interface Listener {
		void buttonClicked(Button button);
	}

	private static final String[] STATE_PREFIXES = { "", "disabled", "highlighted", null, "selected" };

	private final ArrayList<Listener> listeners = new ArrayList<Listener>();
	/** Listed on screen as the button's own text (getTextForDump), not again as a label. */
	private final Label titleLabel = new Label() {
		@Override
		public String getTextForDump() {
			return null;
		}
	};
	private Font font;
	private String title = "";
	/** Shown while the title is empty (the style's "title"), so that a button always has a word. */
	private String defaultTitle;

	public Button() {
		this(null);
	}

	/**
	 * Style keys: image, disabledImage, highlightedImage, selectedImage (backgrounds), icon, disabledIcon,
	 * highlightedIcon, selectedIcon, insets ("top left bottom right" of the background images, kept unstretched;
	 * pixels, or fractions of the normal image when all are within -1..1), size ("w h", else the normal image's
	 * size), title, font ("name size"), titleColor, clickSound.
	 */
	public Button(String style) {
		Dictionary dict = Layout.getDefaultProperties().getMergedChildDictionary(style, "ui.Button");
		for (int s = 0; s < STATE_PREFIXES.length; s++) {
			if (STATE_PREFIXES[s] == null)
				continue;
			String bg = dict.getString(s == 0 ? "image" : STATE_PREFIXES[s] + "Image");
			if (bg != null)
				setBackgroundForState(s, Image.getImage(bg));
			String ic = dict.getString(s == 0 ? "icon" : STATE_PREFIXES[s] + "Icon");
			if (ic != null)
				setIconForState(s, Image.getImage(ic));
		}
		Insets insets = dict.getInsets("insets");
		Image normal = dict.getImage("image", null);
		if (insets != null && normal != null) {
			if (Math.abs(insets.top) <= 1 && Math.abs(insets.left) <= 1 && Math.abs(insets.bottom) <= 1 && Math.abs(insets.right) <= 1)
				insets = new Insets(insets.top * normal.getHeight(), insets.left * normal.getWidth(), insets.bottom * normal.getHeight(), insets.right * normal.getWidth());
			buttonImage.setEdgeInsets(insets);
		}
		defaultTitle = dict.getString("title");
		font = dict.getFont("font");
		if (font == null)
			font = Label.labelFont();
		titleLabel.setColor(dict.getColor("titleColor", new RGBAColor(0, 0, 0, 1)));
		titleLabel.setAlignment(AnchorAlignment.MIDDLE_CENTER);
		addSubview(titleLabel);
		String sound = dict.getString("clickSound");
		if (sound != null)
			setClickSound(SoundEffect.getSoundEffectNamed(sound));
		Size size = dict.getSize("size");
		if (size != null)
			setSize(size);
		else
			sizeToFit();
		layoutSubviews();
	}

	public void addListener(Listener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public void setTitle(String title) {
		this.title = title == null ? "" : title;
		layoutSubviews();
	}

	private String shownTitle() {
		return title.length() > 0 || defaultTitle == null ? title : defaultTitle;
	}

	/** The title fills the button, centred, in the style's font, made smaller if it would not fit the width. */
	@Override
	protected void layoutSubviews() {
		super.layoutSubviews();
		if (font == null)
			return;
		String text = shownTitle();
		titleLabel.setText(text);
		float room = getWidth() * 0.9f, w = font.createPaint().measureText(text);
		titleLabel.setFont(w > room && room > 0 ? Font.getFont(font.getName(), Math.max(6, (int) (font.getSize() * room / w))) : font);
		titleLabel.setSize(getSize());
		bringSubviewToFront(titleLabel);
	}

	@Override
	public String getTextForDump() {
		String text = shownTitle();
		return text.length() > 0 ? text : null;
	}

	@Override
	protected String getDefaultLogName() {
		return getID() != null ? getID() : shownTitle();
	}

	@Override
	protected void clicked() {
		for (Listener l : new ArrayList<Listener>(listeners))
			l.buttonClicked(this);
	}
}
