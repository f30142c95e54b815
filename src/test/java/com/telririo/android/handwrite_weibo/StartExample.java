/*
 * Runs the app's start-up as a plain run with no assertions. It queries the package manager for
 * this package's launcher activity, starts it, and then starts the activity that the launcher
 * requested. It draws that screen's window into a PNG and prints both class names.
 */
package com.telririo.android.handwrite_weibo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the phone would (mvn test -Dtest=StartExample): the launcher activity that the
 * manifest names, then the screen it hands on to, drawn once into target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
	@Test
	public void start() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The first match is taken; a manifest with no launcher activity makes get(0) throw.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		Activity first = Robolectric.buildActivity(
				Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main).setup().get();
		// This holds only if the launcher starts an activity during setup; otherwise next is null
		// and the following line fails.
		Intent next = shadowOf(first).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();

		View decor = screen.getWindow().getDecorView();
		// The decor view must have a laid-out, non-zero size, which setup gives; a zero size would
		// make createBitmap throw.
		Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(shot));
		// The path is relative to the working directory, and try-with-resources closes the stream
		// even if compress fails.
		try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("started " + launcher.activityInfo.name + " -> " + screen.getClass().getName()
				+ "; screenshot in target/screenshot.png");
	}
}
