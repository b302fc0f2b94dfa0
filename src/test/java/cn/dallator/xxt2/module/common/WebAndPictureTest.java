/*
 * Exercises the points-mall WebView, the local picture viewer and the server picture preview. The
 * mall test rebuilds the signed query the page must carry, which is an encrypted mobile, a time in
 * Unix seconds and an MD5 over "shop", that time and a fixed suffix. It then calls the page's
 * JavaScript bridge directly. The picture tests write small JPEGs through picture() and check the
 * decoded bitmap width of 40. They also check the result code and cleared image path after a
 * delete, and the single file saved under DCIM/xxt. Native graphics mode makes Robolectric decode
 * real bitmaps, which is what lets widths be compared.
 */
package cn.dallator.xxt2.module.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.common.App;
import cn.dallator.xxt2.module.common.activity.PicPreViewActivity;
import cn.dallator.xxt2.module.common.activity.ShowPicActivity;
import cn.dallator.xxt2.module.common.activity.WebViewAcitvity;
import cn.dallator.xxt2.module.setting.SettingsBase;
import cn.dallator.xxt2.utils.encrypt.DESUtil;
import cn.dallator.xxt2.utils.encrypt.MD5Util;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebAndPictureTest extends SettingsBase {

	@Test
	public void thePointsMallOpensSignedAndItsBridgeAnswersOnlyTheOwnPhone() throws Exception {
		WebViewAcitvity mall = open(settingsOf("13900000001", "123456"), R.id.point_layout, WebViewAcitvity.class);
		assertEquals("积分说明", text(mall, R.id.top_bar_titleTv));
		WebView web = (WebView) mall.findViewById(R.id.doings_Webview);
		Uri page = Uri.parse(shadowOf(web).getLastLoadedUrl());
		assertEquals("shop.example", page.getHost());
		String des = new DESUtil().getDES2013("13900000001");
		assertEquals(des, page.getQueryParameter("mobile"));
		String time = page.getQueryParameter("Time");
		// The time is only required to be within 60 seconds of now, since the page was built
		// moments earlier; a value one second behind still passes.
		assertTrue(Math.abs(Long.parseLong(time) - System.currentTimeMillis() / 1000) < 60);
		// The crc is recomputed from the time read back out of the URL, so the check holds
		// whichever second the page was signed in.
		assertEquals(MD5Util.getMD5("shop" + time + "CRC_SALT_PLACEHOLDER"), page.getQueryParameter("crc"));
		WebViewAcitvity.PayHelper bridge = (WebViewAcitvity.PayHelper) shadowOf(web).getJavascriptInterface("PayHelper");
		// Any value other than the user's own encrypted mobile is answered with '0' through a
		// javascript: URL; only the matching value gets a reply of at least 12 base64-style
		// characters.
		bridge.callEx("someone else");
		assertEquals("javascript:CallResult('0')", shadowOf(web).getLastLoadedUrl());
		bridge.callEx(des);
		assertTrue(shadowOf(web).getLastLoadedUrl().matches("javascript:CallResult\\('[A-Za-z0-9+/=]{12,}'\\)"));
	}

	@Test
	public void aChosenPictureIsPreviewedAndRemovedAndAMissingOneClosesTheScreen() throws Exception {
		final File pic = picture("chosen.jpg");
		// Setting App's image path first lets the delete below be seen clearing it to an empty
		// string.
		App.getInstance().setImgpath(pic.getPath());
		final ShowPicActivity show = Robolectric.buildActivity(ShowPicActivity.class,
				new Intent().putExtra("picPath", pic.getPath())).setup().get();
		assertEquals(40, ((BitmapDrawable) ((ImageView) show.findViewById(R.id.look_pic)).getDrawable()).getBitmap()
				.getWidth());
		// expectExit wraps the tap because deleting closes the screen, which must report
		// DELETE_PIC as its result.
		expectExit(() -> show.findViewById(R.id.top_bar_right_btn_s).performClick());
		assertEquals(ShowPicActivity.DELETE_PIC, shadowOf(show).getResultCode());
		assertEquals("", App.getInstance().getImgpath());
		// A path with no file behind it makes the screen exit during setup itself.
		expectExit(() -> Robolectric.buildActivity(ShowPicActivity.class,
				new Intent().putExtra("picPath", pic.getPath() + ".gone")).setup());
	}

	@Test
	public void aServerPictureIsDownloadedForPreviewAndSavedToTheGallery() throws Exception {
		mainOf("13900000001", "123456");
		// The Filename the server replies with is the key the preview screen is given.
		String key = upload(Files.readAllBytes(picture("sent.jpg").toPath()));
		final PicPreViewActivity preview = Robolectric.buildActivity(PicPreViewActivity.class,
				new Intent().putExtra("key", key).putExtra("type", 3)).setup().get();
		// The download finishes asynchronously; shownWidth returns -1 until a bitmap is there, and
		// 40 is the width of the written picture.
		waitFor(() -> shownWidth(preview) == 40);
		preview.findViewById(R.id.top_bar_right_btn).performClick();
		File saved = new File(Environment.getExternalStorageDirectory(), "DCIM/xxt");
		assertEquals("图片已保存到" + saved.getPath(), ShadowToast.getTextOfLatestToast());
		// Saving must create exactly one file in the gallery folder.
		assertEquals(1, saved.list().length);
		expectExit(() -> preview.findViewById(R.id.top_bar_left_btn).performClick());
	}

	/** Sends a file the way a message's picture is sent (ac=upfile) and returns its Filename. */
	private String upload(byte[] file) throws Exception {
		// The picture bytes are posted as the whole request body, not as a multipart form.
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "HttpHandler.ashx?ac=upfile&type=3&Id=p1")
				.openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(file);
		}
		try (InputStream in = c.getInputStream()) {
			// The reply is read as UTF-8 JSON and only its Filename field is used.
			JsonObject reply = JsonParser.parseString(new String(in.readAllBytes(), "UTF-8")).getAsJsonObject();
			return reply.get("Filename").getAsString();
		}
	}

	/** Width of the picture in the zoomable view that PicPreViewActivity puts into its look_pic container. */
	private static int shownWidth(Activity preview) {
		ImageView zoom = (ImageView) ((ViewGroup) preview.findViewById(R.id.look_pic)).getChildAt(0);
		// Returning -1 while no bitmap is set lets waitFor keep polling instead of failing on a
		// cast.
		return zoom.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) zoom.getDrawable()).getBitmap().getWidth()
				: -1;
	}
}
