/*
 * Drives the forum screens against the test server: following, posting with pictures, emoji
 * replies, likes, shares and sign-up, plus recreation and upload-failure cases. The helpers chain
 * in order. launchHubTab opens the coterie tab, openCoterie enters a coterie and waits for posts,
 * openSendScreen opens the editor, and pickPictures walks the album. Every click that opens a
 * screen must be followed by start with the expected class, which consumes the recorded intent.
 * Picked pictures travel through the static Bimp.tempSelectBitmap, and uploads land in lehuipic
 * under the OSS storage directory.
 */
package com.alravia.hub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.alravia.AppHarness;
import com.alravia.data.MyUser;
import com.alravia.home.MainTabActivity;
import com.alravia.net.protocol.JsonStructHubPost;
import com.alravia.ui.album.AlbumActivity;
import com.alravia.ui.album.ImageItem;
import com.alravia.util.Bimp;
import com.ralvalor.view.emojicon.EmojiconEditText;
import com.ralvalor.view.emojicon.EmojiconsFragment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.hpin.ics.lehuijia.R;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Store;

/**
 * The forum: following a coterie and reading it, writing a post with a picture, replying with an
 * emoji, liking and sharing a post.
 */
public class ForumTest extends AppHarness {

	@Test
	public void followCoterieAndReadItsPosts() throws Exception {
		loggedInEarlier();
		ActivityController<MainTabActivity> main = launchHubTab();
		final MainTabActivity tabs = main.get();
		tabs.findViewById(R.id.add_hub_layout).performClick();
		// ActivityHub serves both the add-coterie list here and a coterie's post list further
		// down.
		ActivityHub add = start(tabs, ActivityHub.class).get();
		waitForText(add, "晒猫晒狗");
		// The item is found by its bound data's name, since coterie rows are MyHubItem views.
		final MyHubItem pets = hubItem((ViewGroup) add.findViewById(R.id.hub_add_lv), "萌宠之家");
		pets.findViewById(R.id.hub_my_item_add_iv).performClick();
		waitFor("the follow", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The wait is on the bound data's attention flag, not on the icon.
				return pets.getData().attention;
			}
		});

		// 返回圈子页, 我的圈子里有了萌宠之家
		add.finish();
		// Finishing the add screen and pausing then resuming the tabs lets the coterie tab reload
		// on resume so the new coterie is listed.
		main.pause().resume();
		waitFor("my coteries", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return hubItem((ViewGroup) tabs.findViewById(R.id.hub_my_layout), "萌宠之家") != null;
			}
		});
		hubItem((ViewGroup) tabs.findViewById(R.id.hub_my_layout), "萌宠之家").performClick();
		ActivityHub list = start(tabs, ActivityHub.class).get();
		// The title confirms the tapped coterie was handed to the list screen.
		assertEquals("萌宠之家", ((TextView) list.findViewById(R.id.hub_name_tv)).getText().toString());
		waitForText(list, "谁家的橘猫跑到3栋楼下了");
	}

	@Test
	public void writePostWithPicture() throws Exception {
		loggedInEarlier();
		ActivityController<ActivityHub> hub = openCoterie("邻里圈");
		ActivityHub list = hub.get();
		ActivityController<ActivityHubInput> send = openSendScreen(list);
		ActivityHubInput input = send.get();

		// 选两张, 删掉第二张, 再进一次相册什么也不选: 删掉的那张不能从选图里回来
		pickPictures(send, image("a.png"), image("b.png"));
		final GridView grid = (GridView) input.findViewById(R.id.hub_send_post_pic_layout);
		// The grid shows one more cell than there are pictures, so 3 means both were taken; after
		// a deletion and an empty album visit, it must be 2.
		assertEquals(3, grid.getAdapter().getCount());
		idle();
		// Child 1 is the second picture; the drain before it lets the grid lay out its cells.
		grid.getChildAt(1).findViewById(R.id.delete_pic_iv).performClick();
		idle();
		pickPictures(send);
		assertEquals(2, grid.getAdapter().getCount());

		((EmojiconEditText) input.findViewById(R.id.hub_post_send_input_et)).setText("楼下的桂花开了");
		input.findViewById(R.id.hub_post_detail_send_layout).performClick();
		// The editor finishes itself once the post is accepted, so finishing marks completion.
		waitForFinish("the post to be sent", input);

		// 回到列表, 新帖带着一张图
		hub.pause().resume();
		waitForText(list, "楼下的桂花开了");
		HubPostItem item = postItem(list, "楼下的桂花开了");
		assertEquals(1, item.getData().images.size());
		assertEquals(View.VISIBLE, item.findViewById(R.id.hub_post_pic_iv).getVisibility());
		String url = item.getData().images.get(0).url;
		// The upload is checked on disk: the file named by the last path segment of the image url
		// must exist under lehuipic and be non-empty.
		File stored = new File(new File(OSSServiceProvider.getService().getStorageDir(), "lehuipic"),
				url.substring(url.lastIndexOf('/') + 1));
		assertTrue(Files.readAllBytes(stored.toPath()).length > 0);
	}

	@Test
	public void replyWithEmoji() throws Exception {
		loggedInEarlier();
		ActivityHub list = openCoterie("邻里圈").get();
		// Child 0 of the post row is clicked to open the post detail.
		postItem(list, "小区花园的月季开了").getChildAt(0).performClick();
		ActivityHubInput detail = start(list, ActivityHubInput.class).get();
		final ListView replies = (ListView) detail.findViewById(R.id.hub_post_reply_layout);
		waitFor("the replies", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The list is scrolled to the replies only after its adapter holds more than 3
				// items.
				return replies.getAdapter().getCount() > 3;
			}
		});
		// 帖子一屏放不下, 往下翻到回复
		replies.setSelection(2);
		waitForText(detail, "真漂亮，周末带孩子去看");

		EmojiconEditText et = (EmojiconEditText) detail.findViewById(R.id.hub_post_detail_input_et);
		et.setText("好看");
		// The caret is moved to the end so the emoji is inserted after the typed text.
		et.setSelection(et.length());
		detail.findViewById(R.id.hub_post_detail_type_iv).performClick();
		idle();
		GridView emojis = (GridView) detail.findViewById(R.id.emojicons_grid);
		emojis.performItemClick(emojis.getChildAt(0), 0, 0);
		// The expected emoji comes from the same EmojiconsFragment table as grid position 0.
		String smile = EmojiconsFragment.getEmojicons()[0].getEmoji();
		assertEquals("好看" + smile, et.getText().toString());

		detail.findViewById(R.id.hub_post_detail_send_layout).performClick();
		waitForText(detail, "桂花苑小王 : 好看" + smile);
		// After sending, the reply shows with the poster's name, and the input is cleared.
		assertEquals("", et.getText().toString());
	}

	@Test
	public void likeAndSharePost() throws Exception {
		Store.User me = loggedInEarlier();
		ActivityHub list = openCoterie("邻里圈").get();
		final HubPostItem item = postItem(list, "电梯周三上午检修");
		item.findViewById(R.id.hub_post_zan_layout).performClick();
		waitFor("the like", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "6".equals(((TextView) item.findViewById(R.id.hub_post_zan_num_tv)).getText().toString());
			}
		});
		// The server is asked directly by topic and user id, which confirms the like was stored
		// and not just shown.
		JSONObject info = new JSONObject().put("topic_id", item.getData()._id).put("user_id", me.id);
		assertTrue(server.dispatch(51015, info).getJSONObject("data").getBoolean("praiser"));

		item.findViewById(R.id.hub_post_share_layout).performClick();
		final JsonStructHubPost post = item.getData();
		waitFor("the share url", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// sharUrl is set on the bound post object, and the expected value is share_base
				// followed by topic/ and the post id.
				return post.sharUrl != null;
			}
		});
		assertEquals(server.store().seed.optString("share_base") + "topic/" + post._id, post.sharUrl);
	}

	@Test
	public void secondLikeIsRefused() throws Exception {
		loggedInEarlier();
		ActivityHub list = openCoterie("邻里圈").get();
		final HubPostItem item = postItem(list, "电梯周三上午检修");
		item.findViewById(R.id.hub_post_zan_layout).performClick();
		waitFor("the like", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return item.getData().praiser;
			}
		});
		item.findViewById(R.id.hub_post_zan_layout).performClick();
		// The second tap is refused on the client: a toast appears and the count stays at 6.
		assertEquals("您已经点过赞了！", ShadowToast.getTextOfLatestToast());
		assertEquals("6", ((TextView) item.findViewById(R.id.hub_post_zan_num_tv)).getText().toString());
	}

	@Test
	public void inputScreenWithoutTypeOpens() {
		// 进程被回收后 objMap 是空的
		MyUser.getInstance().objMap.remove("hubType");
		// Built with no intent and no hubType, the input screen must still open, adding no
		// fragment and leaving id_content empty.
		ActivityHubInput input = Robolectric.buildActivity(ActivityHubInput.class).setup().get();
		assertEquals(0, ((ViewGroup) input.findViewById(R.id.id_content)).getChildCount());
	}

	@Test
	public void sendPostAfterRotation() throws Exception {
		loggedInEarlier();
		ActivityController<ActivityHub> hub = openCoterie("邻里圈");
		ActivityHub list = hub.get();
		ActivityController<ActivityHubInput> send = openSendScreen(list);
		// Recreating the editor before typing checks that the new instance still knows where to
		// post.
		send.recreate();
		ActivityHubInput input = send.get();
		((EmojiconEditText) input.findViewById(R.id.hub_post_send_input_et)).setText("转过屏再发");
		input.findViewById(R.id.hub_post_detail_send_layout).performClick();
		waitForFinish("the post to be sent", input);
		hub.pause().resume();
		waitForText(list, "转过屏再发");
	}

	@Test
	public void detailAfterRotation() throws Exception {
		loggedInEarlier();
		ActivityHub list = openCoterie("邻里圈").get();
		postItem(list, "小区花园的月季开了").getChildAt(0).performClick();
		ActivityController<ActivityHubInput> detail = start(list, ActivityHubInput.class).recreate();
		waitForText(detail.get(), "小区花园的月季开了");
	}

	@Test
	public void signUpAfterRotation() throws Exception {
		Store.User me = loggedInEarlier();
		ActivityHub list = openCoterie("运动健身").get();
		// The sign icon on this post opens a sign-up form in ActivityHub, which is recreated
		// before it is filled in.
		postItem(list, "周六早上7点").findViewById(R.id.hub_post_sign_iv).performClick();
		ActivityController<ActivityHub> sign = start(list, ActivityHub.class);
		sign.recreate();
		ActivityHub form = sign.get();
		((EditText) form.findViewById(R.id.hub_sign_name_et)).setText("王小明");
		((EditText) form.findViewById(R.id.hub_sign_phone_et)).setText(DEMO_MOBILE);
		form.findViewById(R.id.hub_sign_ok_iv).performClick();
		waitForFinish("the sign-up", form);
		JSONObject info = new JSONObject().put("topic_id", "3").put("user_id", me.id);
		// The server is asked directly whether this user now takes part in the topic.
		assertTrue(server.dispatch(51015, info).getJSONObject("data").getBoolean("participate"));
	}

	@Test
	public void expandedRowReusedForAnotherPost() throws Exception {
		loggedInEarlier();
		ActivityHub list = openCoterie("邻里圈").get();
		HubPostItem item = postItem(list, "电梯周三上午检修");
		// Expanding one post and then binding another post to the same view must reset the text to
		// its collapsed limit of 3 lines.
		item.clickOpen();
		item.setData(postItem(list, "小区花园的月季开了").getData());
		assertEquals(3, ((TextView) item.findViewById(R.id.hub_post_content_tv)).getMaxLines());
	}

	@Test
	public void cancelInAlbumKeepsEarlierPick() throws Exception {
		loggedInEarlier();
		ActivityHub list = openCoterie("邻里圈").get();
		ActivityController<ActivityHubInput> send = openSendScreen(list);
		pickPictures(send, image("a.png"));
		// 再进相册, 勾一张后点取消: 先前选的那张还在
		ActivityHubInput input = send.get();
		input.findViewById(R.id.hub_post_photo_iv).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.setting_head_gallery).performClick();
		AlbumActivity album = start(input, AlbumActivity.class).get();
		// Adding to Bimp.tempSelectBitmap mimics ticking a picture in the album, and cancel must
		// drop it while keeping the earlier single pick.
		Bimp.tempSelectBitmap.add(image("b.png"));
		album.findViewById(R.id.cancel).performClick();
		assertEquals(1, Bimp.tempSelectBitmap.size());
	}

	@Test
	public void resendAfterFailedPictureSendsOnlyItsOwn() throws Exception {
		loggedInEarlier();
		ActivityController<ActivityHub> hub = openCoterie("邻里圈");
		ActivityHub list = hub.get();
		ActivityController<ActivityHubInput> send = openSendScreen(list);
		ActivityHubInput input = send.get();
		ImageItem gone = image("gone.png");
		// 文件已不在了, 读不出来
		new File(gone.uri.getPath()).delete();
		pickPictures(send, gone, image("a.png"));
		((EmojiconEditText) input.findViewById(R.id.hub_post_send_input_et)).setText("再发一次");
		input.findViewById(R.id.hub_post_detail_send_layout).performClick();
		// 读不出的那张失败, 另一张照样传完
		final File dir = new File(OSSServiceProvider.getService().getStorageDir(), "lehuipic");
		// Files already in the folder are counted first, so only a newly uploaded file ends the
		// wait.
		final int before = dir.exists() ? dir.list().length : 0;
		waitFor("the other picture's upload", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return dir.exists() && dir.list().length > before;
			}
		});
		// A short pause and drain let the failed upload settle before that picture is removed.
		Thread.sleep(300);
		idle();
		// 删掉失败的那张再发: 帖子只带剩下的一张
		((GridView) input.findViewById(R.id.hub_send_post_pic_layout)).getChildAt(0)
				.findViewById(R.id.delete_pic_iv).performClick();
		// The removed cell 0 held the unreadable picture, which was picked first; the resent post
		// must carry only the remaining picture.
		input.findViewById(R.id.hub_post_detail_send_layout).performClick();
		waitForFinish("the post to be sent", input);
		hub.pause().resume();
		waitForText(list, "再发一次");
		assertEquals(1, postItem(list, "再发一次").getData().images.size());
	}

	@Test
	public void leaveWhileUploadFails() throws Exception {
		loggedInEarlier();
		ActivityHub list = openCoterie("邻里圈").get();
		ActivityController<ActivityHubInput> send = openSendScreen(list);
		ImageItem gone = image("gone.png");
		new File(gone.uri.getPath()).delete();
		pickPictures(send, gone);
		ActivityHubInput input = send.get();
		((EmojiconEditText) input.findViewById(R.id.hub_post_send_input_et)).setText("不发了");
		input.findViewById(R.id.hub_post_detail_send_layout).performClick();
		// The editor is destroyed while the failing upload is in progress, and draining runs any
		// callbacks that arrive afterward; the test passes as long as nothing throws.
		send.pause().stop().destroy();
		idle();
	}

	/** 首页启动后点 "圈子" 标签, 等热门圈子出来 */
	private static ActivityController<MainTabActivity> launchHubTab() throws Exception {
		ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class).setup();
		final MainTabActivity tabs = main.get();
		// Waiting for the home goods first lets the home tab finish loading before the coterie tab
		// is opened.
		waitForText(tabs, "已售");
		tabs.findViewById(R.id.id_tab_bottom_hub).performClick();
		waitFor("hot coteries", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return hubItem((ViewGroup) tabs.findViewById(R.id.hub_top_hot_layout), "邻里圈") != null;
			}
		});
		return main;
	}

	/** 从圈子页的热门圈子进一个圈子, 等它的帖子出来 */
	private static ActivityController<ActivityHub> openCoterie(String name) throws Exception {
		MainTabActivity tabs = launchHubTab().get();
		hubItem((ViewGroup) tabs.findViewById(R.id.hub_top_hot_layout), name).performClick();
		ActivityController<ActivityHub> list = start(tabs, ActivityHub.class);
		waitForPosts(list.get());
		return list;
	}

	private static void waitForPosts(final Activity list) throws Exception {
		waitFor("posts", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// More than two children in the post list is taken to mean the posts have arrived.
				return ((ViewGroup) list.findViewById(R.id.hub_post_lv)).getChildCount() > 2;
			}
		});
	}

	/** 圈子帖子列表上点写帖子, 打开发帖页 */
	private static ActivityController<ActivityHubInput> openSendScreen(Activity list) {
		list.findViewById(R.id.hub_post_edit_iv).performClick();
		return start(list, ActivityHubInput.class);
	}

	private static void waitForFinish(String what, final Activity activity) throws Exception {
		waitFor(what, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return activity.isFinishing();
			}
		});
	}

	private static <T extends Activity> ActivityController<T> start(Activity from, Class<T> cls) {
		// getNextStartedActivity removes the intent from the queue, and the assertion catches a
		// click that opened a different screen.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup();
	}

	private static MyHubItem hubItem(ViewGroup group, String name) {
		// A null group, such as a layout that is not there yet, returns null so the waits keep
		// polling.
		for (int i = 0; group != null && i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			if (v instanceof MyHubItem && ((MyHubItem) v).getData() != null
					&& name.equals(((MyHubItem) v).getData().name)) {
				return (MyHubItem) v;
			}
		}
		return null;
	}

	private static HubPostItem postItem(Activity list, String text) {
		ViewGroup lv = (ViewGroup) list.findViewById(R.id.hub_post_lv);
		for (int i = 0; i < lv.getChildCount(); i++) {
			View v = lv.getChildAt(i);
			// Only laid-out rows are searched, matching by text prefix; finding no match fails the
			// test.
			if (v instanceof HubPostItem && ((HubPostItem) v).getData().text.startsWith(text)) {
				return (HubPostItem) v;
			}
		}
		throw new AssertionError("no post " + text);
	}

	/** 一张真实的图片文件, 作相册里的一张 */
	private static ImageItem image(String name) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		// Each picture is a real image file copied from add.png; the copy fails if that name
		// already exists in the cache directory.
		Files.copy(new File("src/main/res/drawable/add.png").toPath(), file.toPath());
		ImageItem item = new ImageItem();
		item.imageId = name;
		item.uri = Uri.fromFile(file);
		return item;
	}

	/**
	 * 点相机图标, 对话框里选相册, 在相册里选好 (MediaStore 是空的, 选中的直接放进
	 * Bimp.tempSelectBitmap, 同相册的勾选) 点完成, 回到发帖页.
	 */
	private static void pickPictures(ActivityController<ActivityHubInput> send, ImageItem... picked) {
		ActivityHubInput input = send.get();
		input.findViewById(R.id.hub_post_photo_iv).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.setting_head_gallery).performClick();
		// The editor is paused while the album is in front and resumed afterward, as a real screen
		// switch would do.
		send.pause();
		AlbumActivity album = start(input, AlbumActivity.class).get();
		for (ImageItem item : picked) {
			Bimp.tempSelectBitmap.add(item);
		}
		album.findViewById(R.id.ok_button).performClick();
		// The OK button must finish the album before the editor's resume picks up the selection.
		assertTrue(album.isFinishing());
		send.resume();
		idle();
	}
}
