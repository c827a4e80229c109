package com.welronix.ginrummy;

import com.welronix.ui.Director;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The README's start command: launches the game, lets it run three seconds of frames, writes the screen to
 * target/screen.png and prints the scene and the texts on it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		Robolectric.buildActivity(MainApplication.class).setup();
		Director.waitForFrames(180);
		Director.writeScreenshot(new File("target/screen.png"));
		System.out.println(Director.describeScreen());
	}
}
