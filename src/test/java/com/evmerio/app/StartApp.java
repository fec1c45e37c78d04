package com.evmerio.app;

import android.app.Activity;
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

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's host: launches AppStart through the launcher intent as a user would, lets
 * the splash and its timers run, follows the screens it opens, then writes target/screen.png and
 * prints the screen's activity and visible texts. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	/** Runs the main looper for about the given time, as the device's clock would. */
	static void run(long millis) throws InterruptedException {
		for (long t = 0; t < millis; t += 100) {
			Thread.sleep(100);
			shadowOf(android.os.Looper.getMainLooper()).idleFor(100, java.util.concurrent.TimeUnit.MILLISECONDS);
		}
	}

	/** Starts the activities the current one asked for, in turn, and returns the last one shown. */
	static Activity follow(Activity activity, long millis) throws Exception {
		run(millis);
		Intent next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			activity = Robolectric.buildActivity(cls, next).setup().get();
			run(millis);
		}
		return activity;
	}

	static Activity launch(long millis) throws Exception {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity splash = Robolectric.buildActivity(AppStart.class, launcher).setup().get();
		return follow(splash, millis);
	}

	static void texts(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	static void screenshot(Activity activity, String file) throws Exception {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream png = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		png.close();
	}

	@Test
	public void start() throws Exception {
		Activity shown = launch(3000);
		screenshot(shown, "target/screen.png");
		StringBuilder out = new StringBuilder();
		texts(shown.getWindow().getDecorView(), out);
		System.out.println("Screen: " + shown.getClass().getName() + "\n" + out + "Picture: target/screen.png");
	}
}
