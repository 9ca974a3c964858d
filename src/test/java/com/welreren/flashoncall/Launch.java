/*
 * A Robolectric test that serves as the app's launcher. It reports a camera flash, builds the main
 * screen through setup and visible, and runs pending main-looper work. It then draws the window's
 * decor view into an ARGB bitmap and writes that bitmap as a PNG. NATIVE graphics mode makes
 * Canvas drawing produce real pixels, which the legacy mode does not.
 */
package com.welreren.flashoncall;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start here: Robolectric is its host. Launches the main screen on a device with a
 * flash and draws it to target/screen.png. Run with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void start() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		ToggleFlashSettings activity = Robolectric.buildActivity(ToggleFlashSettings.class).setup().visible().get();
		shadowOf(activity.getMainLooper()).idle();
		View window = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		// FileOutputStream does not create the target directory, so the run must start in a
		// working directory that already has it, as a Maven build does.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("target/screen.png");
	}
}
