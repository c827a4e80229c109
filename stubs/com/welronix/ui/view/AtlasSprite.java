/* Stand-in for the Welronix engine's AtlasSprite: one frame of its group's TextureAtlas, drawn as an ImageView
 * inside the group. */
package com.welronix.ui.view;

public class AtlasSprite extends ImageView {
	/** The frame named frame of group's atlas, added to group, at the frame's size. */
	public AtlasSprite(String frame, AtlasSpriteGroup group) {
		setImage(group.getAtlas().getImage(frame));
		group.addSubview(this);
	}
}
