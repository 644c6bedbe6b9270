/*
 * Boots MainUI under Robolectric on an 800x480 landscape mdpi screen and taps the title's start
 * band at mid-width and 80% height. It then lets 3 s of looper time roll the dice and deal, draws
 * the panel, and saves the picture as target/table.png.
 */
package com.lemon.play.majiang;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The app's start: MainUI on a landscape screen, the title's start band touched, the deal, and target/table.png. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		MainUI ui = Robolectric.buildActivity(MainUI.class).setup().get();
		PanelView panel = ui.panel;
		// Sent to the panel itself, so the coordinates are the panel's own.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			panel.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action,
					panel.getWidth() / 2f, panel.getHeight() * 0.8f, 0));
		// idleFor moves Robolectric's clock on and runs the panel's scheduled steps as they fall
		// due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Bitmap picture = Bitmap.createBitmap(panel.getWidth(), panel.getHeight(), Bitmap.Config.ARGB_8888);
		// NATIVE graphics mode renders real pixels, so the saved PNG shows the table as drawn.
		panel.draw(new Canvas(picture));
		// The target directory must already exist, or FileOutputStream throws.
		try (FileOutputStream out = new FileOutputStream("target/table.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("phase " + panel.phase + ", saved target/table.png");
	}
}
