/*
 * Checks the file explorer view and its image loader under native graphics. One test builds the
 * view in code, sets its summary, and lays it out at a fixed size to confirm the summary and list
 * children get height. The other shows that bytes arriving later under the same key replace a
 * placeholder drawn from a resource.
 */
package com.ralvalor.view.fileex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View.MeasureSpec;
import android.widget.ImageView;

import com.ralvalor.view.R;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** 文件选择器: 摘要, 分隔条和文件列表, 以及以字节显示的图片 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileExplorerViewTest {

	/**
	 * A plain activity serves only as a context; JUnit makes a new test instance per test, so each
	 * test gets its own.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void builtInCodeShowsSummaryAndList() {
		FileExplorerView explorer = new FileExplorerView(activity);
		explorer.setSummaryContent("存储卡");
		explorer.setSummaryVis(1);
		// 0 is the value left set, and the assertions below expect the summary child to have
		// height with it.
		explorer.setSummaryVis(0);
		// The view is never attached to a window, so it is measured and laid out by hand at
		// exactly 480 by 800.
		explorer.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
		explorer.layout(0, 0, 480, 800);
		assertTrue(explorer.getChildAt(0).getHeight() > 0);
		assertTrue(explorer.getChildAt(2).getHeight() > 0);
	}

	@Test
	public void realBytesReplaceAnEarlierPlaceholder() {
		FileImageLoader loader = FileImageLoader.getInstance(activity);
		ImageView view = new ImageView(activity);
		// 先只有占位图, 之后来了真正的字节
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, bytes);
		loader.DisplayImage("key", R.drawable.ic_photo, null, view);
		// Same key, first without bytes, then with the bytes of a 5 by 5 PNG; a width of 5 proves
		// the decoded bytes replaced the placeholder.
		loader.DisplayImage("key", R.drawable.ic_photo, bytes.toByteArray(), view);
		assertEquals(5, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
	}
}
