package com.galnovex.approval;

import android.app.Activity;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (not a test): the stand-in servers, then the app from its manifest's launcher, run until
 * it settles; prints each screen as it opens and the texts of the last, and draws each into a PNG
 * under target/. Run: mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

	@Test
	public void start() throws Exception {
		standin.StandInServers.start();
		Host host = new Host();
		host.onLaunch = activity -> {
			String name = activity.getClass().getSimpleName();
			System.out.println("screen " + host.screens.size() + ": " + name + " " + Host.texts(activity));
			png(activity, new File("target/start-" + host.screens.size() + "-" + name + ".png"));
		};
		host.launch();
		Activity top = host.settle(120000);
		System.out.println("settled on " + top.getClass().getName() + ":");
		for (String text : Host.texts(top)) {
			System.out.println("  " + text);
		}
		png(top, new File("target/start.png"));
	}

	private static void png(Activity activity, File file) {
		try {
			Host.png(activity, file);
			System.out.println("  -> " + file.getAbsolutePath());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
