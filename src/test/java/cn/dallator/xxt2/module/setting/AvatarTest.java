/*
 * Tests the avatar flow from the settings page. A chooser offers option 1, which opens the
 * gallery, and option 2, which deletes; the test then goes through DealPicActivity's rotate and
 * confirm steps, the upload and the deletion. The picked file goes as a gallery result into
 * settings, which starts DealPicActivity; its result is handed back to settings to upload. NATIVE
 * graphics mode decodes bitmaps for real, so sizes and bytes can be compared.
 */
package cn.dallator.xxt2.module.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.module.common.activity.DealPicActivity;
import cn.dallator.xxt2.module.common.helper.PreferencesHelper;
import cn.dallator.xxt2.utils.image.AsyncImageLoader;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvatarTest extends SettingsBase {

	@Test
	public void parentPicksRotatesAndUploadsAnAvatarSeesItAndDeletesIt() throws Exception {
		final Activity settings = settingsOf("13900000001", "123456");
		PreferencesHelper prefs = new PreferencesHelper(settings);
		settings.findViewById(R.id.set_pic_layout).performClick();
		pick(2);
		// Deleting is refused while the avatar is still the default one.
		assertEquals("当前头像为默认头像,不可删除", ShadowToast.getTextOfLatestToast());

		settings.findViewById(R.id.set_pic_layout).performClick();
		pick(1);
		Intent gallery = nextStarted(settings);
		// The gallery's answer is a file URI, delivered to settings as the result of the intent it
		// started.
		shadowOf(settings).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("kid.jpg"))));
		Intent deal = nextStarted(settings);
		final DealPicActivity dealPic = Robolectric.buildActivity(DealPicActivity.class, deal).setup().get();
		waitFor(() -> ((ImageView) dealPic.findViewById(R.id.showimg)).getDrawable() != null);
		dealPic.findViewById(R.id.trunImgBtn).performClick();
		expectExit(() -> dealPic.findViewById(R.id.confire).performClick());
		Intent result = shadowOf(dealPic).getResultIntent();
		// DealPicActivity's result code and intent are passed on to settings as the result of the
		// intent settings started.
		shadowOf(settings).receiveResult(deal, shadowOf(dealPic).getResultCode(), result);
		waitForToast("头像修改成功");
		Bitmap top = ((BitmapDrawable) ((ImageView) settings.findViewById(R.id.top_bar_left_img)).getDrawable())
				.getBitmap();
		assertEquals("decoded at half size, then turned a quarter", 10, top.getWidth());
		assertEquals(20, top.getHeight());
		waitFor(() -> new PreferencesHelper(settings).getPhoto("s1") > 10000);
		// The thumbnail URL is built from the stored photo value. The bytes it serves must equal
		// the file DealPicActivity wrote, which shows the upload stored that file unchanged.
		String portrait = AsyncImageLoader.getThumbnailPhotoUrl(1, "s1", prefs.getPhoto("s1"));
		try (InputStream in = new URL(portrait).openStream()) {
			assertArrayEquals(Files.readAllBytes(new File(result.getStringExtra("path")).toPath()), in.readAllBytes());
		}

		settings.findViewById(R.id.set_pic_layout).performClick();
		pick(2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("头像删除成功");
		// Deleting clears the photo value both in local preferences and on the student's server
		// record.
		assertEquals(0, prefs.getPhoto("s1"));
		assertEquals("0", server.store.find("students", "Sid", "s1").get("Photo").getAsString());
	}

	@Test
	public void aDamagedPictureCannotBeRotatedOrConfirmed() throws Exception {
		Activity settings = settingsOf("13800000001", "123456");
		File damaged = new File(Environment.getExternalStorageDirectory(), "DCIM/damaged.jpg");
		damaged.getParentFile().mkdirs();
		// The file has a picture's name but holds text, so decoding it fails.
		Files.write(damaged.toPath(), "not a picture".getBytes());
		// This row opens the same chooser as the one in the first test.
		settings.findViewById(R.id.set_user_photo).performClick();
		pick(1);
		shadowOf(settings).receiveResult(nextStarted(settings), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(damaged)));
		final DealPicActivity dealPic = Robolectric.buildActivity(DealPicActivity.class, nextStarted(settings))
				.setup().get();
		waitForToast("图片不存在或已损坏");
		// The confirm row and the rotate button are hidden, so a picture that failed to load
		// cannot go further.
		assertEquals(View.GONE, dealPic.findViewById(R.id.confirely).getVisibility());
		assertEquals(View.GONE, dealPic.findViewById(R.id.trunImgBtn).getVisibility());
		expectExit(() -> dealPic.findViewById(R.id.top_bar_left_btn).performClick());
		// Leaving with the back button reports RESULT_CANCELED, so settings gets no picture.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(dealPic).getResultCode());
		assertTrue(dealPic.isFinishing());
	}
}
