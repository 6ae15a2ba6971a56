/*
 * Checks reply parsing from raw JSON strings. It covers the base64 body of the web info reply in
 * both its data and url forms. A failed reply must keep R and P but leave the body null. Success
 * replies missing their array fields must come out with empty lists instead of null, and adding a
 * page without data must append nothing.
 */
package com.alravia.net.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReplyParseTest {

	@Test
	public void webInfoReplyDecodesItsBase64Content() {
		// "<p>你好</p>" under "data" (60010), a URL under "url" (60011)
		Json_60010_60011_Get_Web_Url html = new Json_60010_60011_Get_Web_Url(
				"{\"E\":60010,\"R\":1,\"P\":\"\",\"title\":\"公告\",\"data\":\"PHA+5L2g5aW9PC9wPg==\"}");
		// urlHtml holds the decoded body whichever field carried it.
		assertEquals("<p>你好</p>", html.urlHtml);
		assertEquals("公告", html.title);
		Json_60010_60011_Get_Web_Url url = new Json_60010_60011_Get_Web_Url(
				"{\"E\":60011,\"R\":1,\"P\":\"\",\"url\":\"aHR0cDovLzEyNy4wLjAuMS8=\"}");
		assertEquals("http://127.0.0.1/", url.urlHtml);
	}

	@Test
	public void failedReplyLeavesTheBodyUnread() {
		Json_60010_60011_Get_Web_Url failed = new Json_60010_60011_Get_Web_Url(
				"{\"E\":60010,\"R\":0,\"P\":\"没有这条资讯\",\"data\":\"PHA+\"}");
		assertEquals(0, failed.R);
		assertEquals("没有这条资讯", failed.P);
		// With R 0 the data field is present yet not decoded.
		assertNull(failed.urlHtml);
	}

	@Test
	public void successReplyWithoutItsArraysParsesEmpty() {
		String ok = "{\"R\":1,\"P\":\"\"}";
		assertTrue(new Json_20001_S(ok).data.isEmpty());
		assertTrue(new Json_20003_S_Goods(ok).data.isEmpty());
		assertTrue(new Json_20004_S_Home_Goods(ok).neighbor.isEmpty());
		assertTrue(new Json_30004_Delect_Goods(ok).datas.isEmpty());
		assertTrue(new Json_30013_Send_Type_List(ok).datas.isEmpty());
		assertTrue(new Json_40002_Order_List(ok).datas.isEmpty());
		assertTrue(new Json_60009_Get_Banner_Info(ok).datas.isEmpty());
		// 下一页没有 data 时什么也不追加
		Json_60001_S banners = new Json_60001_S("{\"R\":1,\"page\":1,\"data\":{\"images\":[{}]}}");
		banners.addGoods(new Json_60001_S(ok));
		// The one images entry from the first page stays, and nothing is appended.
		assertEquals(1, banners.data.images.size());
	}
}
