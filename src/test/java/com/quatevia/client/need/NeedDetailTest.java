/*
 * Covers the second posting step, the photo scaling in ImageUtil and the place-order screen. The
 * posting test builds a NeedBean by hand, starts DetailedDescriptionActivity through IntentUtil,
 * fills two photo slots with takePhoto and submits. It then finds the new order in the server's
 * bidding list by the orderId the chat intent carries. Photos are real JPEGs of seeded random
 * noise from writeNoise, so decoding and scaling run on actual image bytes.
 */
package com.quatevia.client.need;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.TextView;

import com.easemob.chatuidemo.activity.ChatActivity;
import com.quatevia.client.R;
import com.quatevia.client.StubServer;
import com.quatevia.client.activity.DetailedDescriptionActivity;
import com.quatevia.client.activity.PlaceOrderActivity;
import com.quatevia.client.bean.FourOrderBean;
import com.quatevia.client.bean.NeedBean;
import com.quatevia.client.parser.FourOrderListParser;
import com.quatevia.client.response.GetFourOrderListRes;
import com.quatevia.client.setting.SettingHeadPicActivity;
import com.quatevia.client.util.ImageUtil;
import com.quatevia.client.util.IntentUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Step 2 of posting a need (DetailedDescriptionActivity) with its photos, the scaling a photo gets
 * before upload, and the place-order screen.
 */
@RunWith(RobolectricTestRunner.class)
public class NeedDetailTest {

	@Test
	public void detailWithTwoPhotosPostsTheOrderAndOpensItsBiddingChat() throws Exception {
		StubServer.login(RuntimeEnvironment.getApplication());
		NeedBean need = new NeedBean();
		// nanoTime makes the description unique, so the order found later is checked against this
		// test's text.
		need.setDescription("商城首页改版 " + System.nanoTime());
		need.setAddress("上海市浦东新区");
		need.setProvince("上海市");
		need.setCity("上海市");
		need.setArea("浦东新区");
		need.setPrice(3000);
		need.setTags("界面设计");
		need.setTypeIds("3");
		Activity form = Robolectric.buildActivity(Activity.class).setup().get();
		IntentUtil.gotoDetailedDescriptionActivity(form, need);
		// The detail step is started for a result, so its intent comes from
		// getNextStartedActivityForResult.
		Intent start = shadowOf(form).getNextStartedActivityForResult().intent;
		DetailedDescriptionActivity detail = Robolectric.buildActivity(DetailedDescriptionActivity.class, start)
				.setup().get();
		// The bean's price of 3000 shows behind the label prefix.
		assertEquals("出价：3000", ((TextView) detail.findViewById(R.id.txt_price)).getText().toString());

		// Slots 1 and 3 are filled and 2 is left empty. Each filled slot must then show its delete
		// icon.
		takePhoto(detail, R.id.need_image1);
		takePhoto(detail, R.id.need_image3);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_neeed_delete1).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_need_delete3).getVisibility());
		// One num_right click comes before the submit, and the posted order is later expected to
		// report bidMaxNum 4.
		detail.findViewById(R.id.num_right).performClick();
		detail.findViewById(R.id.submit).performClick();

		// Submitting runs asynchronously, and the activity finishing marks completion. Only then
		// are the success toast, RESULT_OK and the started ChatActivity checked.
		assertTrue(StubServer.idleUntil(detail::isFinishing));
		assertEquals("需求发布成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		Intent chat = shadowOf(detail).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat intent's orderId is the only link to the new order and is used below to find
		// it.
		String orderId = chat.getStringExtra("orderId");

		// My orders, bidding tab.
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", "0");
		map.put("pageSize", "10");
		map.put("pageNum", "1");
		GetFourOrderListRes orders = (GetFourOrderListRes) StubServer.send(detail, map, "getOrderList", true,
				new FourOrderListParser(detail));
		// posted stays null if the order is not on page 1 of ten, and the next assertion then
		// throws.
		FourOrderBean posted = null;
		for (FourOrderBean order : orders.getOrderList()) {
			if (order.getOrderId().equals(orderId)) {
				posted = order;
			}
		}
		assertEquals(need.getDescription(), posted.getDescription());
		assertEquals(4, posted.getBidMaxNum());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aLargePhotoIsScaledDownAndStillHasItsBytes() throws Exception {
		// Native graphics mode makes compress and decode work on real pixels. A 2000×3000 noise
		// JPEG must come back as a different file that decodes at 720×1080, the same 2:3 ratio.
		// inJustDecodeBounds reads only the size.
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "IMG_large.jpg");
		writeNoise(photo, 2000, 3000);
		File scaled = ImageUtil.getScaledImageFile(RuntimeEnvironment.getApplication(), photo.getAbsolutePath());
		assertNotEquals(photo, scaled);
		assertTrue(scaled.length() > 0);
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(scaled.getAbsolutePath(), bounds);
		assertEquals(720, bounds.outWidth);
		assertEquals(1080, bounds.outHeight);

		// A 100×100 picture must come back as the very same file, unscaled.
		File small = new File(RuntimeEnvironment.getApplication().getCacheDir(), "IMG_small.jpg");
		writeNoise(small, 100, 100);
		assertEquals(small, ImageUtil.getScaledImageFile(RuntimeEnvironment.getApplication(), small.getAbsolutePath()));

		// A large file that is no picture gives no file (the upload then says the image failed).
		File broken = new File(RuntimeEnvironment.getApplication().getCacheDir(), "IMG_broken.jpg");
		// 300 KiB of bytes that form no image must give null rather than a file.
		Files.write(broken.toPath(), new byte[300 * 1024]);
		assertNull(ImageUtil.getScaledImageFile(RuntimeEnvironment.getApplication(), broken.getAbsolutePath()));
	}

	@Test
	public void placeOrderScreenShows() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// Built from the intent IntentUtil records. The title and the hidden loading view are
		// checked right after setup, with no server wait.
		IntentUtil.gotoPlaceOrderActivity(host);
		Activity screen = Robolectric.buildActivity(PlaceOrderActivity.class, shadowOf(host).getNextStartedActivity())
				.setup().get();
		assertEquals("下单", ((TextView) screen.findViewById(R.id.txt_title)).getText().toString());
		assertEquals(View.GONE, screen.findViewById(R.id.loading).getVisibility());
	}

	/** Taps a photo slot; the chooser answers "photo taken" after the camera wrote imgPath. */
	private static void takePhoto(DetailedDescriptionActivity detail, int slot) throws Exception {
		// The slot click must start SettingHeadPicActivity for a result. A 40×30 JPEG is written
		// at the path in its imgPath extra, and the result is returned with reqCode 10008 in the
		// data.
		detail.findViewById(slot).performClick();
		Intent choose = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(SettingHeadPicActivity.class.getName(), choose.getComponent().getClassName());
		writeNoise(new File(choose.getStringExtra("imgPath")), 40, 30);
		shadowOf(detail).receiveResult(choose, Activity.RESULT_OK, new Intent().putExtra("reqCode", 10008));
	}

	private static void writeNoise(File file, int width, int height) throws Exception {
		// Seed 1 gives the same image on every run. OR-ing 0xFF000000 keeps each pixel opaque
		// while the low 24 bits are random RGB.
		int[] pixels = new int[width * height];
		Random random = new Random(1);
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = 0xFF000000 | random.nextInt(0x1000000);
		}
		// Encodes at quality 100 in memory, then writes the bytes. try-with-resources closes the
		// stream even if the write fails.
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(jpeg.toByteArray());
		}
	}
}
