/*
 * Defines the knock box's button: it plays the generic click sound and tints its image and icon to
 * 70% grey while bit 2 of its state is set, and back to full white otherwise.
 */
package com.welronix.ginrummy.node;

import com.welronix.system.sound.SoundEffect;
import com.welronix.ui.control.Button;

public class KnockBoxButton extends Button
{
	public KnockBoxButton(String style)
	{
        super(style);
        setClickSound(SoundEffect.getSoundEffectNamed("generic_button.ogg"));
    }

	@Override
    protected void stateChanged(int oldState, int newState)
    {
        // The base class handles the state change first, so the tint set here is applied
        // afterwards.
        super.stateChanged(oldState, newState);
        // darken the button while state bit 2 is set
        if((newState & 2) != 0)
        {
        	buttonImage.setColor(0.7f, 0.7f, 0.7f, 1.0f);
            // The icon can be null, so it is tinted only when present, while the button image
            // always is.
            if(icon != null)
            {
            	icon.setColor(0.7f, 0.7f, 0.7f, 1.0f);
            }
        }
        else
        {
        	buttonImage.setColor(1.0f, 1.0f, 1.0f, 1.0f);
            if(icon != null)
            {
            	icon.setColor(1.0f, 1.0f, 1.0f, 1.0f);
            }
        }
    }
}
