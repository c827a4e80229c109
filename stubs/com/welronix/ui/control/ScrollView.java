/* Stand-in for the Welronix engine's ScrollView: shows a content view moved by a ScrollController (drags, pages).
 * Without a page size it scrolls by the pixel. Page counts come from the content and view sizes. */
package com.welronix.ui.control;

import com.welronix.ui.View;
import com.welronix.ui.event.Touch;
import com.welronix.ui.event.TouchEvent;

public class ScrollView extends View implements ScrollController.Scrollable {
	private final ScrollController controller = new ScrollController();
	private View contentView;
	private int pageWidth, pageHeight;

	public ScrollView() {
		controller.addScrollable(this);
		setContentView(new View());
	}

	public View getContentView() {
		return contentView;
	}

	/** Shows v as the content (replacing the old one) and keeps the scroll location where it can. */
	public void setContentView(View v) {
		if (v != contentView) {
			if (contentView != null)
				contentView.removeFromParent();
			contentView = v;
			addSubview(v);
		}
		resetScrollSize();
	}

	/** The page width in pixels (1 when none was set). */
	public int getPageWidth() {
		return Math.max(1, pageWidth);
	}

	public int getPageHeight() {
		return Math.max(1, pageHeight);
	}

	public void setPageWidth(int w) {
		pageWidth = w;
		resetScrollSize();
	}

	public void setPageHeight(int h) {
		pageHeight = h;
		resetScrollSize();
	}

	/** Recounts the pages from the content's and this view's sizes and puts the content at the location. */
	public void resetScrollSize() {
		int pw = getPageWidth(), ph = getPageHeight();
		int nx = pageCount(contentView.getWidth() - getWidth(), pw), ny = pageCount(contentView.getHeight() - getHeight(), ph);
		controller.setPageWidth(pw);
		controller.setPageHeight(ph);
		controller.setPageCountX(nx);
		controller.setPageCountY(ny);
		controller.setAllowsHorizontalScrolling(nx > 1);
		controller.setAllowsVerticalScrolling(ny > 1);
		controller.setTargetPage(controller.getLocationX(), controller.getLocationY(), false);
	}

	private static int pageCount(float overflow, int page) {
		return Math.max(1, (int) Math.ceil(overflow / page - 0.001f) + 1);
	}

	public void scrollToPage(int pageX, int pageY, boolean animated) {
		resetScrollSize();
		controller.setTargetPage(pageX, pageY, animated);
	}

	/** The location in pages: page (px, py) puts the content's point (px * pageWidth, py * pageHeight) at the top left. */
	@Override
	public void setScrollLocation(float pageX, float pageY) {
		contentView.setRect(-pageX * getPageWidth(), -pageY * getPageHeight(), contentView.getWidth(), contentView.getHeight());
	}

	@Override
	public void willStartScrolling() {
	}

	@Override
	public void didFinishScrolling() {
	}

	@Override
	protected boolean needsUpdates() {
		return super.needsUpdates() || controller.needsUpdates();
	}

	@Override
	protected void update(float dt) {
		super.update(dt);
		controller.update(dt);
	}

	/** Only points inside the scroll view reach its content. */
	@Override
	public View hitTest(float x, float y) {
		return getRect().contains(x, y) ? super.hitTest(x, y) : null;
	}

	@Override
	public boolean touchEvent(Touch[] touches, TouchEvent event) {
		if (touches[0].getPhase() == TouchEvent.TouchPhase.DOWN)
			resetScrollSize();
		return controller.touchEvent(touches, event);
	}
}
