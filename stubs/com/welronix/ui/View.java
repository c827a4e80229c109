/* Stand-in for the Welronix engine's View: the node of the view tree (geometry, subviews, actions, touches,
 * keys), drawn with plain android.graphics.Canvas calls instead of OpenGL. */
package com.welronix.ui;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.welronix.ui.action.Action;
import com.welronix.ui.event.KeyEvent;
import com.welronix.ui.gl.Texture2D;
import com.welronix.ui.event.Touch;
import com.welronix.ui.event.TouchEvent;
import com.welronix.ui.view.Scene;
import com.welronix.util.Insets;
import com.welronix.util.Point;
import com.welronix.util.RGBAColor;
import com.welronix.util.Rect;
import com.welronix.util.Size;

import java.util.ArrayList;
import java.util.List;

public class View {
	private View superview;
	protected final ArrayList<View> children = new ArrayList<View>();
	/** Position: where the anchor point lies, in the superview's coordinates. */
	private float x, y, width, height;
	/** Anchor as a fraction of the size; (0, 0) is the top-left corner. */
	private float anchorX, anchorY;
	private float scaleX = 1, scaleY = 1, rotation;
	private float opacity = 1;
	private RGBAColor color = new RGBAColor(1, 1, 1, 1);
	private RGBAColor backgroundColor;
	private boolean visible = true, clippingEnabled, needsUpdates;
	protected boolean interactionEnabled = true;
	/** Set while a touch that this view refused is offered to the views behind it. */
	private boolean declined, updating;
	private Insets touchAreaPadding;
	private String id;
	private Texture2D texture;
	private int vertexFormat;
	private final ArrayList<Action> actions = new ArrayList<Action>();

	public View() {
	}

	public View(float x, float y, float w, float h) {
		setRect(x, y, w, h);
	}

	/* ---------------------------------------------------------------- tree */

	public View getSuperview() {
		return superview;
	}

	public View getParentNode() {
		return superview;
	}

	public List<View> getSubviews() {
		return children;
	}

	public int getNumberOfChildren() {
		return children.size();
	}

	public View getSubviewAtIndex(int i) {
		return children.get(i);
	}

	/** null when there is no child at i (ComputerHandNode.removeCardAt relies on it). */
	public View getNodeAtIndex(int i) {
		return i >= 0 && i < children.size() ? children.get(i) : null;
	}

	public int indexOfNode(View v) {
		return children.indexOf(v);
	}

	public void addSubview(View v) {
		insertSubview(v, children.size());
	}

	public void insertSubview(View v, int index) {
		if (v.superview != null)
			v.removeFromParent();
		Window newWindow = getWindow();
		Window oldWindow = v.getWindow();
		if (newWindow != oldWindow)
			v.notifyWillMove(newWindow);
		children.add(Math.max(0, Math.min(index, children.size())), v);
		v.superview = this;
		if (newWindow != oldWindow)
			v.notifyDidMove(oldWindow);
	}

	public void removeSubview(View v) {
		if (v != null && v.superview == this)
			v.removeFromParent();
	}

	public void removeNode(View v) {
		removeSubview(v);
	}

	public void removeSubviewAtIndex(int i) {
		children.get(i).removeFromParent();
	}

	public void removeNodeAt(int i) {
		removeSubviewAtIndex(i);
	}

	public void removeAllSubviews() {
		while (!children.isEmpty())
			children.get(children.size() - 1).removeFromParent();
	}

	public void removeAllNodes() {
		removeAllSubviews();
	}

	public void removeFromParent() {
		if (superview == null)
			return;
		Window oldWindow = getWindow();
		if (oldWindow != null)
			notifyWillMove(null);
		superview.children.remove(this);
		superview = null;
		if (oldWindow != null)
			notifyDidMove(oldWindow);
	}

	public void bringSubviewToFront(View v) {
		if (children.remove(v))
			children.add(v);
	}

	public void bringNodeToFront(View v) {
		bringSubviewToFront(v);
	}

	public void sendSubviewToBack(View v) {
		if (children.remove(v))
			children.add(0, v);
	}

	/** The nearest scene at or above this view. */
	public Scene getScene() {
		for (View v = this; v != null; v = v.superview)
			if (v instanceof Scene)
				return (Scene) v;
		return null;
	}

	public Window getWindow() {
		View v = this;
		while (v.superview != null)
			v = v.superview;
		return v instanceof Window ? (Window) v : null;
	}

	private void notifyWillMove(Window w) {
		willMoveToWindow(w);
		for (View c : new ArrayList<View>(children))
			c.notifyWillMove(w);
	}

	private void notifyDidMove(Window old) {
		didMoveFromWindow(old);
		for (View c : new ArrayList<View>(children))
			c.notifyDidMove(old);
	}

	/** Called before this view (or an ancestor) moves into newWindow, null when it leaves its window. */
	public void willMoveToWindow(Window newWindow) {
	}

	/** Called after this view (or an ancestor) moved out of oldWindow (null if it had none). */
	public void didMoveFromWindow(Window oldWindow) {
	}

	/* ---------------------------------------------------------------- geometry */

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	public Point getPosition() {
		return new Point(x, y);
	}

	public Size getSize() {
		return new Size(width, height);
	}

	public float getAnchorX() {
		return anchorX;
	}

	public float getAnchorY() {
		return anchorY;
	}

	/**
	 * Position and size; every geometry setter ends here (through setRect), so subclasses override this
	 * (or setRect) to follow changes.
	 */
	public void setPositionAndSize(float x, float y, float w, float h) {
		this.x = x;
		this.y = y;
		width = w;
		height = h;
	}

	/** The unscaled frame: (x, y) is where the top-left corner lies when not rotated or scaled. */
	public void setRect(float x, float y, float w, float h) {
		setPositionAndSize(x + anchorX * w, y + anchorY * h, w, h);
	}

	/** Whole pixels; stores directly (HandNode's setRect(float...) override calls this one). */
	public void setRect(int x, int y, int w, int h) {
		setPositionAndSize(x + anchorX * w, y + anchorY * h, w, h);
	}

	public void setRect(Rect r) {
		setRect(r.x, r.y, r.width, r.height);
	}

	/** Bounds in the superview's coordinates, with scale and rotation applied. A new Rect each call. */
	public Rect getRect() {
		float[] c = { 0, 0, width, 0, 0, height, width, height };
		float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
		for (int i = 0; i < 8; i += 2) {
			toParent(c[i], c[i + 1], c, i);
			minX = Math.min(minX, c[i]);
			maxX = Math.max(maxX, c[i]);
			minY = Math.min(minY, c[i + 1]);
			maxY = Math.max(maxY, c[i + 1]);
		}
		return new Rect(minX, minY, maxX - minX, maxY - minY);
	}

	public void setPosition(float x, float y) {
		setRect(x - anchorX * width, y - anchorY * height, width, height);
	}

	public void setPosition(Point p) {
		setPosition(p.x, p.y);
	}

	public void setX(float x) {
		setPosition(x, y);
	}

	public void setY(float y) {
		setPosition(x, y);
	}

	/** Keeps the position (the anchor point stays where it is). */
	public void setSize(float w, float h) {
		setRect(x - anchorX * w, y - anchorY * h, w, h);
	}

	public void setSize(Size s) {
		setSize(s.width, s.height);
	}

	public void setWidth(float w) {
		setSize(w, height);
	}

	public void setHeight(float h) {
		setSize(width, h);
	}

	/** Moves the anchor; the view stays where it is on screen, so the position changes. */
	public void setAnchorPoint(float ax, float ay) {
		float[] p = new float[2];
		toParent(ax * width, ay * height, p, 0);
		anchorX = ax;
		anchorY = ay;
		x = p[0];
		y = p[1];
	}

	public void setAnchorPoint(Point p) {
		setAnchorPoint(p.x, p.y);
	}

	public float getScaleX() {
		return scaleX;
	}

	public float getScaleY() {
		return scaleY;
	}

	public void setScale(float s) {
		scaleX = scaleY = s;
	}

	public void setScale(float sx, float sy) {
		scaleX = sx;
		scaleY = sy;
	}

	public void setScaleX(float sx) {
		scaleX = sx;
	}

	public void setScaleY(float sy) {
		scaleY = sy;
	}

	/** Radians, clockwise on screen, about the anchor point. */
	public float getRotation() {
		return rotation;
	}

	public void setRotation(float r) {
		rotation = r;
	}

	/** Grows this view to hold its subviews (from its own origin); Label and others fit their content. */
	public void sizeToFit() {
		float w = 0, h = 0;
		for (View c : children) {
			Rect r = c.getRect();
			w = Math.max(w, r.x + r.width);
			h = Math.max(h, r.y + r.height);
		}
		setSize(w, h);
	}

	/** Local point (origin at this view's top-left corner) to the superview's coordinates, into out[i], out[i+1]. */
	private void toParent(float lx, float ly, float[] out, int i) {
		float ux = (lx - anchorX * width) * scaleX, uy = (ly - anchorY * height) * scaleY;
		float cos = (float) Math.cos(rotation), sin = (float) Math.sin(rotation);
		out[i] = x + cos * ux - sin * uy;
		out[i + 1] = y + sin * ux + cos * uy;
	}

	private void fromParent(float px, float py, float[] out) {
		float dx = px - x, dy = py - y;
		float cos = (float) Math.cos(rotation), sin = (float) Math.sin(rotation);
		out[0] = (cos * dx + sin * dy) / scaleX + anchorX * width;
		out[1] = (-sin * dx + cos * dy) / scaleY + anchorY * height;
	}

	/**
	 * Converts p from from's local coordinates to to's local coordinates (a null view means screen
	 * coordinates) into out, which may be p itself. Returns out.
	 */
	public static Point convertPoint(Point p, View from, View to, Point out) {
		float[] c = { p.x, p.y };
		for (View v = from; v != null; v = v.superview)
			v.toParent(c[0], c[1], c, 0);
		if (to != null) {
			ArrayList<View> path = new ArrayList<View>();
			for (View v = to; v != null; v = v.superview)
				path.add(v);
			for (int i = path.size() - 1; i >= 0; i--)
				path.get(i).fromParent(c[0], c[1], c);
		}
		out.x = c[0];
		out.y = c[1];
		return out;
	}

	/* ---------------------------------------------------------------- appearance */

	public float getOpacity() {
		return opacity;
	}

	public void setOpacity(float o) {
		opacity = o;
	}

	public RGBAColor getColor() {
		return color;
	}

	/** Tint that subclasses drawing images or text apply (View itself draws no content). */
	public void setColor(RGBAColor c) {
		color = new RGBAColor(c);
	}

	public void setColor(float r, float g, float b, float a) {
		color = new RGBAColor(r, g, b, a);
	}

	public void setBackgroundColor(RGBAColor c) {
		backgroundColor = c == null ? null : new RGBAColor(c);
	}

	public void setBackgroundColor(float r, float g, float b, float a) {
		backgroundColor = new RGBAColor(r, g, b, a);
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean v) {
		visible = v;
	}

	public void setClippingEnabled(boolean c) {
		clippingEnabled = c;
	}

	public void setID(String id) {
		this.id = id;
	}

	public String getID() {
		return id;
	}

	/* ---------------------------------------------------------------- drawing */

	/** The GL renderer's texture and vertex format: kept, not drawn by this Canvas stand-in. */
	public void setTexture(Texture2D texture) {
		this.texture = texture;
	}

	public int getVertexFormat() {
		return vertexFormat;
	}

	public void setVertexFormat(int format) {
		vertexFormat = format;
	}

	/** Draws this view's own content in local coordinates (0, 0 top-left to width, height). */
	protected void draw(Canvas canvas) {
	}

	/** Draws this view and its subviews; the canvas is in the superview's coordinates. */
	public void drawTree(Canvas canvas) {
		if (!visible || opacity <= 0)
			return;
		int save = opacity < 1 ? canvas.saveLayerAlpha(null, Math.round(opacity * 255)) : canvas.save();
		canvas.translate(x, y);
		canvas.rotate((float) Math.toDegrees(rotation));
		canvas.scale(scaleX, scaleY);
		canvas.translate(-anchorX * width, -anchorY * height);
		drawContent(canvas);
		canvas.restoreToCount(save);
	}

	/** Draws the background, draw() and the subviews in local coordinates (ViewWrapper draws views so). */
	public void drawContent(Canvas canvas) {
		int save = canvas.save();
		if (clippingEnabled)
			canvas.clipRect(0, 0, width, height);
		if (backgroundColor != null && backgroundColor.a > 0) {
			Paint paint = new Paint();
			paint.setColor(backgroundColor.toARGB());
			canvas.drawRect(0, 0, width, height, paint);
		}
		draw(canvas);
		for (View c : new ArrayList<View>(children))
			c.drawTree(canvas);
		canvas.restoreToCount(save);
	}

	/** Text this view shows, for the screen listing (Label and Button return theirs). */
	public String getTextForDump() {
		return null;
	}

	/**
	 * Appends one line per visible view that shows text (inside the screen and its clipping ancestors), or is a
	 * scene, for the screen listing; clip is the visible screen area {left, top, right, bottom}.
	 */
	void describe(StringBuilder sb, int depth, float[] clip) {
		if (!visible || opacity <= 0)
			return;
		float[] c = { 0, 0, width, 0, 0, height, width, height };
		float l = Float.MAX_VALUE, t = Float.MAX_VALUE, r = -Float.MAX_VALUE, b = -Float.MAX_VALUE;
		for (int i = 0; i < 8; i += 2) {
			for (View v = this; v != null; v = v.superview)
				v.toParent(c[i], c[i + 1], c, i);
			l = Math.min(l, c[i]);
			r = Math.max(r, c[i]);
			t = Math.min(t, c[i + 1]);
			b = Math.max(b, c[i + 1]);
		}
		String text = getTextForDump();
		boolean shown = l < clip[2] && r > clip[0] && t < clip[3] && b > clip[1];
		if (this instanceof Scene || (text != null && shown)) {
			for (int i = 0; i < depth; i++)
				sb.append("  ");
			sb.append(getClass().getName());
			if (text != null)
				sb.append(" \"").append(text).append('"');
			sb.append(" at ").append((int) l).append(',').append((int) t).append(" to ").append((int) r).append(',').append((int) b).append('\n');
			depth++;
		}
		if (clippingEnabled)
			clip = new float[] { Math.max(clip[0], l), Math.max(clip[1], t), Math.min(clip[2], r), Math.min(clip[3], b) };
		for (View child : children)
			child.describe(sb, depth, clip);
	}

	/* ---------------------------------------------------------------- updates and actions */

	/** Runs the action from the next frame on, each frame, until it is done. */
	public void addAction(Action a) {
		if (!actions.contains(a))
			actions.add(a);
	}

	public void removeAction(Action a) {
		actions.remove(a);
	}

	public void removeAllActions() {
		actions.clear();
	}

	/** Brings every running action to its end at once. */
	public void finishAllActions() {
		Action[] list = actions.toArray(new Action[0]);
		actions.clear();
		for (Action a : list)
			a.finish();
	}

	public void setNeedsUpdates(boolean n) {
		needsUpdates = n;
	}

	/** Whether update runs this frame: asked for, or actions running. */
	protected boolean needsUpdates() {
		return needsUpdates || !actions.isEmpty();
	}

	/** One frame of dt seconds: runs this view's actions and drops those done. */
	protected void update(float dt) {
		for (Action a : actions.toArray(new Action[0])) {
			if (!actions.contains(a))
				continue;
			a.update(dt);
			if (a.isDone())
				actions.remove(a);
		}
	}

	/** Updates the subviews' trees; returns whether there were any. */
	protected boolean updateChildren(float dt) {
		for (View c : children.toArray(new View[0]))
			if (c.superview == this)
				c.updateTree(dt);
		return !children.isEmpty();
	}

	void updateTree(float dt) {
		// A modal input handler started from an update runs nested frames; they skip this view's update.
		if (!updating && needsUpdates()) {
			updating = true;
			try {
				update(dt);
			} finally {
				updating = false;
			}
		}
		updateChildren(dt);
	}

	/* ---------------------------------------------------------------- touches and keys */

	public boolean isInteractionEnabled() {
		return interactionEnabled && !declined;
	}

	/** Off: neither this view nor its subviews take touches. */
	public void setInteractionEnabled(boolean e) {
		interactionEnabled = e;
	}

	/** For the touch dispatch (TouchEvent): a refused view and its subviews are skipped by hit tests. */
	public static void setDeclined(View v, boolean d) {
		v.declined = d;
	}

	public Insets getTouchAreaPadding() {
		return touchAreaPadding;
	}

	/** Grows the touch area beyond the view's rect by these distances (NotchSlider: vertical pair, then the sides). */
	public void setTouchAreaPadding(float top, float bottom, float left, float right) {
		touchAreaPadding = new Insets(top, left, bottom, right);
	}

	/**
	 * The front-most view at (x, y), given in the superview's coordinates: a subview first (last added
	 * first), else this view if the point is inside it (plus touch padding), else null.
	 */
	public View hitTest(float x, float y) {
		if (!visible || !isInteractionEnabled())
			return null;
		float[] p = new float[2];
		fromParent(x, y, p);
		for (int i = children.size() - 1; i >= 0; i--) {
			View hit = children.get(i).hitTest(p[0], p[1]);
			if (hit != null)
				return hit;
		}
		Insets pad = touchAreaPadding != null ? touchAreaPadding : new Insets();
		return p[0] >= -pad.left && p[1] >= -pad.top && p[0] < width + pad.right && p[1] < height + pad.bottom ? this : null;
	}

	/**
	 * A touch event for this view (the touched node): by default each touch goes to touchBegan, touchMoved,
	 * touchEnded or touchCanceled by its phase. Returning false from a DOWN offers the touch to the view
	 * behind.
	 */
	public boolean touchEvent(Touch[] touches, TouchEvent event) {
		boolean handled = false;
		for (Touch t : touches) {
			switch (t.getPhase()) {
			case DOWN:
				handled |= touchBegan(t, event);
				break;
			case MOVE:
				handled |= touchMoved(t, event);
				break;
			case UP:
				handled |= touchEnded(t, event);
				break;
			default:
				handled |= touchCanceled(t, event);
				break;
			}
		}
		return handled;
	}

	public boolean touchBegan(Touch touch, TouchEvent event) {
		return false;
	}

	public boolean touchMoved(Touch touch, TouchEvent event) {
		return false;
	}

	public boolean touchEnded(Touch touch, TouchEvent event) {
		return false;
	}

	public boolean touchCanceled(Touch touch, TouchEvent event) {
		return false;
	}

	/** Keys reach views registered with Window.setSendKeyEvents; Escape and Back go to escapePressed. */
	public boolean keyPressed(KeyEvent event) {
		int code = event.getKeyCode();
		if (code == KeyEvent.KEYCODE_ESCAPE || code == KeyEvent.KEYCODE_BACK)
			return escapePressed(event);
		return false;
	}

	public boolean escapePressed(KeyEvent event) {
		return false;
	}
}
