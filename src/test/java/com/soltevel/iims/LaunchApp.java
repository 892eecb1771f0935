/*
 * Starts the app's launcher activity under Robolectric, prints each visible non-empty text in its
 * view tree and draws the window's decor view into a PNG. Because the screen comes from the launch
 * intent, the test follows whichever activity the manifest names for launch.
 */
package com.soltevel.iims;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as its launcher would, prints the texts on its first screen and writes a picture
 * of it to target/options.png. Run with: mvn -B test -Dtest=LaunchApp. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// getLaunchIntentForPackage returns null when no launcher activity is declared, and the
		// next line then throws.
		Intent start = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// asSubclass makes a non-Activity class fail here with ClassCastException rather than
		// inside buildActivity.
		Class<? extends Activity> screen = Class.forName(start.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() runs create, start, postCreate, resume and visible, so the decor view is
		// attached and measured before it is read.
		Activity activity = Robolectric.buildActivity(screen, start).setup().get();

		View decor = activity.getWindow().getDecorView();
		printTexts(decor);

		// The size comes from the layout done in setup; a zero width or height makes createBitmap
		// throw.
		Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(picture));
		// The relative path resolves against the working directory, and the target folder must
		// already exist or the stream throws.
		try (FileOutputStream out = new FileOutputStream("target/options.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: target/options.png");
	}

	private static void printTexts(View view) {
		// Returning here also skips every child, so text inside a hidden group is never printed.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
		}
	}
}
