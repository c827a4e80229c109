/* Stand-in for the Welronix engine's Label: text drawn with Canvas in a Font from its layout style (merged over
 * the style "ui.Label"), in the view's colour, wrapped to the view's width when asked, aligned in the view. */
package com.welronix.ui.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Spanned;

import com.welronix.system.layout.Layout;
import com.welronix.ui.Font;
import com.welronix.ui.View;
import com.welronix.util.AnchorAlignment;
import com.welronix.util.Dictionary;
import com.welronix.util.RGBAColor;

import java.util.ArrayList;

public class Label extends View {
	private CharSequence text = "";
	private Font font;
	private boolean wraps;
	private AnchorAlignment alignment = AnchorAlignment.TOP_LEFT;
	/** Rows as start and end offsets into text, for rowsWidth; null when text, font, wrapping or width changed. */
	private ArrayList<int[]> rows;
	private float rowsWidth;

	public Label() {
		this(null);
	}

	/** Style keys: font ("name size"), color (text colour), wraps, alignment. */
	public Label(String style) {
		setInteractionEnabled(false);
		Dictionary dict = Layout.getDefaultProperties().getMergedChildDictionary(style == null || style.length() == 0 ? null : style, "ui.Label");
		font = dict.getFont("font");
		if (font == null)
			font = labelFont();
		RGBAColor color = dict.getColor("color");
		if (color != null)
			setColor(color);
		wraps = dict.getBoolean("wraps", false);
		alignment = dict.getAlignment("alignment", AnchorAlignment.TOP_LEFT);
	}

	/** The font of the style ui.Label (or the default typeface at 16 pixels). */
	public static Font labelFont() {
		Font f = Layout.getDefaultProperties().getMergedChildDictionary("ui.Label", null).getFont("font");
		return f != null ? f : Font.getFont("default", 16);
	}

	public CharSequence getText() {
		return text;
	}

	public void setText(CharSequence text) {
		this.text = text == null ? "" : text;
		rows = null;
	}

	public Font getFont() {
		return font;
	}

	/** A null font keeps the current one. */
	public void setFont(Font font) {
		if (font != null) {
			this.font = font;
			rows = null;
		}
	}

	public void setWraps(boolean wraps) {
		this.wraps = wraps;
		rows = null;
	}

	/** A null alignment keeps the current one. */
	public void setAlignment(AnchorAlignment alignment) {
		if (alignment != null)
			this.alignment = alignment;
	}

	public int getNumberOfRows() {
		return rows().size();
	}

	/** Not wrapping: the size of the text. Wrapping: keeps the width and fits the height to the rows. */
	@Override
	public void sizeToFit() {
		float w = wraps && getWidth() > 0 ? getWidth() : 0;
		Paint paint = font.createPaint();
		for (int[] row : rows())
			w = Math.max(w, paint.measureText(text, row[0], row[1]));
		setSize((float) Math.ceil(w), Math.max(1, rows().size()) * font.getLineHeight());
	}

	@Override
	public String getTextForDump() {
		return text.length() > 0 ? text.toString() : null;
	}

	/** Breaks the text at newlines and, when wrapping, at the last space that fits the width. */
	private ArrayList<int[]> rows() {
		float width = wraps ? getWidth() : 0;
		if (rows != null && rowsWidth == width)
			return rows;
		rows = new ArrayList<int[]>();
		rowsWidth = width;
		Paint paint = font.createPaint();
		int start = 0, n = text.length();
		while (start < n) {
			int end = start;
			while (end < n && text.charAt(end) != '\n')
				end++;
			int pos = start;
			do {
				int count = width > 0 ? paint.breakText(text, pos, end, true, width, null) : end - pos;
				int rowEnd = pos + Math.max(1, count);
				if (rowEnd < end) {
					int space = rowEnd;
					while (space > pos && text.charAt(space) != ' ')
						space--;
					if (space > pos)
						rowEnd = space;
				}
				rows.add(new int[] { pos, Math.min(rowEnd, end) });
				pos = rowEnd;
				while (pos < end && text.charAt(pos) == ' ')
					pos++;
			} while (pos < end);
			start = end + 1;
		}
		return rows;
	}

	@Override
	protected void draw(Canvas canvas) {
		ArrayList<int[]> list = rows();
		Paint paint = font.createPaint();
		paint.setColor(getColor().toARGB());
		Paint.FontMetrics fm = paint.getFontMetrics();
		float lineHeight = font.getLineHeight();
		float y = (getHeight() - list.size() * lineHeight) * alignment.y - fm.ascent;
		for (int[] row : list) {
			float x = (getWidth() - paint.measureText(text, row[0], row[1])) * alignment.x;
			drawRow(canvas, row[0], row[1], x, y, paint);
			y += lineHeight;
		}
	}

	/** Draws text[start, end) at (x, baseline y); parts under an RGBAColor span take that colour. */
	private void drawRow(Canvas canvas, int start, int end, float x, float y, Paint paint) {
		if (!(text instanceof Spanned)) {
			canvas.drawText(text, start, end, x, y, paint);
			return;
		}
		Spanned s = (Spanned) text;
		int color = paint.getColor();
		for (int i = start; i < end;) {
			int next = s.nextSpanTransition(i, end, RGBAColor.class);
			RGBAColor[] spans = s.getSpans(i, next, RGBAColor.class);
			paint.setColor(spans.length > 0 ? spans[spans.length - 1].toARGB() : color);
			canvas.drawText(text, i, next, x, y, paint);
			x += paint.measureText(text, i, next);
			i = next;
		}
		paint.setColor(color);
	}
}
