/*
 * Defines reusable UI actions: a wait of random length, a one-shot sound play and an image-frame
 * swap on an ImageView. Each extends a framework action class. The random wait and the sound
 * actions build their deepCopy from their construction parameters, so a copy draws its own
 * duration or creates its own sound instance.
 */
package com.welronix.ginrummy;

import com.welronix.system.sound.SoundEffect;
import com.welronix.system.sound.SoundEffectInstance;
import com.welronix.ui.Image;
import com.welronix.ui.action.Action;
import com.welronix.ui.action.CommonAction;
import com.welronix.ui.action.WaitAction;
import com.welronix.ui.view.ImageView;
import com.welronix.util.Random;

public class Util
{
	public static class RandomWaitAction extends WaitAction
	{
		private float minDuration, maxDuration;
		private boolean rewinding;

		public RandomWaitAction(float min, float max)
		{
			// The first duration is drawn here, and each later rewind draws a new one from the
			// same range.
			super(Random.sharedRandom.nextFloat(min, max));
			minDuration = min;
			maxDuration = max;
		}

		public void rewind()
		{
			// The rewinding flag blocks re-entry into rewind while super.rewind runs, so one
			// rewind draws one new duration.
			if (!rewinding)
			{
				rewinding = true;
				duration = Random.sharedRandom.nextFloat(minDuration, maxDuration);
				super.rewind();
				rewinding = false;
			}
		}

		public Action deepCopy()
		{
			return new RandomWaitAction(minDuration, maxDuration);
		}
	}

	public static class PlaySoundAction extends CommonAction
	{
		private SoundEffectInstance sound;
		private String soundName;

		public PlaySoundAction(String name)
		{
			soundName = name;
		}

		public void update(float dt)
		{
			// The action is marked done before the sound plays, so further updates do not play it
			// again.
			if (!isDone())
			{
				setDone();
				doAction();
			}
		}

		public void finish()
		{
		}

		protected void doAction()
		{
			// The sound instance is created on the first play and reused on later plays by this
			// action.
			if (sound == null)
				sound = SoundEffect.getSoundEffectNamed(soundName).instantiate();
			sound.play();
		}

		public Action deepCopy()
		{
			return new PlaySoundAction(soundName);
		}
	}

	public static class SetFrameAction extends CommonAction
	{
		private ImageView sprite;
		private Image frame;

		public SetFrameAction(ImageView sp, String newFrame)
		{
			sprite = sp;
			// A null frame name leaves frame null, and doAction then passes null to setImage.
			if (newFrame != null)
				frame = Image.getImage(newFrame);
		}

		public SetFrameAction(ImageView sp, Image newFrame)
		{
			sprite = sp;
			frame = newFrame;
		}

		protected void doAction()
		{
			sprite.setImage(frame);
		}
	}
}
