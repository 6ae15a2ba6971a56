/*
 * start runs a loop. It builds and sets up an activity, pumps the main looper, and dumps the
 * screen. It then builds whatever activity that screen queues next, and stops once none appears
 * within five seconds. waitForStart and settle both poll the main looper in 50 ms steps against
 * wall-clock time, so background threads get time to post work. show walks visible views for texts
 * and draws the decor view into a PNG. copy brings the preference files in before the launcher
 * starts and writes them back after the loop.
 */
package start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alravia.app.SplashLogoActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.hpin.ics.lehuijia.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

import server.Server;

/**
 * The start, the host's part only (Robolectric is the app's host here): starts the backend
 * replacement on this machine, launches the manifest's launcher as Android would, lets its 2 s timer
 * fire and launches each activity the app starts. It prints the screen that shows (activity and
 * visible texts) and saves a PNG of it under target/start/. The app's stored settings are kept in
 * target/start/shared_prefs between starts, as a device keeps them, so a second start skips the guide.
 * On the guide it taps through the pages as a new user would. Run: see the README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start {

	/**
	 * Relative path, resolved against the working directory of the test run.
	 */
	private static final File OUT = new File("target/start");

	@Test
	public void start() throws Exception {
		Server server = Server.start(0);
		// The port the server reports is published as the server.port system property before any
		// activity is built.
		System.setProperty("server.port", String.valueOf(server.getPort()));
		File prefs = new File(RuntimeEnvironment.getApplication().getDataDir(), "shared_prefs");
		// Copied before the launcher is built so it sees the previous run's settings; on a first
		// run the source folder is missing and copy does nothing.
		copy(new File(OUT, "shared_prefs"), prefs);

		Activity activity = Robolectric.buildActivity(SplashLogoActivity.class).setup().get();
		show(activity);
		while (true) {
			// Five seconds covers the launcher's 2 s timer; null means the current screen started
			// nothing, which ends the loop.
			Intent next = waitForStart(activity, 5000);
			if (next == null) {
				break;
			}
			// asSubclass throws if the named class is not an Activity.
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			activity = Robolectric.buildActivity(type, next).setup().get();
			// Three seconds lets asynchronous loading finish before the screenshot.
			settle(3000);
			show(activity);
			ViewPager guide = (ViewPager) activity.findViewById(R.id.guide_viewpager);
			if (guide != null) {
				// 新用户翻到最后一页, 点 "开始"
				guide.setCurrentItem(guide.getAdapter().getCount() - 1);
				settle(500);
				View go = activity.findViewById(R.id.id_start);
				if (go != null) {
					go.performClick();
				}
			}
		}
		// Written back after the loop so the next run starts with this run's settings.
		copy(prefs, new File(OUT, "shared_prefs"));
		server.stop();
	}

	/** Runs the main looper until the activity starts another one, or the time runs out. */
	private static Intent waitForStart(Activity activity, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			// getNextStartedActivity consumes the intent, so each start is returned once.
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(50);
		}
		return null;
	}

	private static void settle(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
	}

	private static void show(Activity activity) throws IOException {
		View root = activity.getWindow().getDecorView();
		List<String> texts = new ArrayList<String>();
		collectTexts(root, texts);
		String name = activity.getClass().getSimpleName();
		System.out.println("Screen: " + activity.getClass().getName());
		System.out.println("Texts: " + texts);
		OUT.mkdirs();
		// Needs the decor view already laid out, since createBitmap throws on a width or height of
		// 0.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Named by simple class name, so a later screen of the same class overwrites the earlier
		// PNG.
		File png = new File(OUT, name + ".png");
		OutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("PNG: " + png.getAbsolutePath());
	}

	private static void collectTexts(View view, List<String> texts) {
		// A view that is not VISIBLE is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Texts are collected depth-first in child order, and empty ones are left out.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), texts);
			}
		}
	}

	private static void copy(File from, File to) throws IOException {
		// Copies only the top level of from, so the folder must hold plain files; a missing from
		// gives null and nothing is copied.
		File[] files = from.listFiles();
		if (files == null) {
			return;
		}
		to.mkdirs();
		for (File file : files) {
			InputStream in = new FileInputStream(file);
			OutputStream out = new FileOutputStream(new File(to, file.getName()));
			byte[] buffer = new byte[4096];
			int n;
			// read returns -1 at end of file, which ends the loop.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			in.close();
			out.close();
		}
	}
}
