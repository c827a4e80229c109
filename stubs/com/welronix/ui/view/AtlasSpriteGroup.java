/* Stand-in for the Welronix engine's AtlasSpriteGroup: a view whose AtlasSprites draw frames of one TextureAtlas. */
package com.welronix.ui.view;

import com.welronix.ui.TextureAtlas;
import com.welronix.ui.View;

public class AtlasSpriteGroup extends View {
	private final TextureAtlas atlas;

	public AtlasSpriteGroup(String atlasName) {
		atlas = TextureAtlas.getAtlasNamed(atlasName);
		setInteractionEnabled(false);
	}

	public TextureAtlas getAtlas() {
		return atlas;
	}

	public void removeSprite(AtlasSprite sprite) {
		removeSubview(sprite);
	}
}
