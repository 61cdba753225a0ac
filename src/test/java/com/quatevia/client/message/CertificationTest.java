/*
 * Drives CompanyCertificationActivity while logged in to StubServer: the save button's checks, a
 * licence photo returned through SettingHeadPicActivity, the read-only states, and picks that must
 * set no licence. logIn runs before each test and creates a bare host activity that serves as
 * context for intents and requests. held reads the company record from StubServer, so the checks
 * see what the server stored, not just what the screen shows. takeLicencePhoto writes image bytes
 * to the path the chooser was given, in place of the camera.
 */
package com.quatevia.client.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.quatevia.client.R;
import com.quatevia.client.StubServer;
import com.quatevia.client.activity.CompanyCertificationActivity;
import com.quatevia.client.parser.CompanyAuthParser;
import com.quatevia.client.parser.ParserBase;
import com.quatevia.client.response.CompanyAuthResponse;
import com.quatevia.client.setting.SettingHeadPicActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * Company certification as the Mine tab opens it (extra "companystate": 0 none, 1 reviewing,
 * 2 certified, 3 rejected), logged in; the licence photo comes back from the chooser as a photo.
 */
@RunWith(RobolectricTestRunner.class)
public class CertificationTest {
	private Activity host;

	@Before
	public void logIn() throws Exception {
		StubServer.login(RuntimeEnvironment.getApplication());
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private CompanyCertificationActivity open(int state) {
		Intent intent = new Intent(host, CompanyCertificationActivity.class);
		intent.putExtra("companystate", state);
		// The state extra decides, at creation, whether the fields can be edited and whether the
		// save button shows.
		return Robolectric.buildActivity(CompanyCertificationActivity.class, intent).setup().get();
	}

	private CompanyAuthResponse held() throws Exception {
		// getCompanyAuth takes no parameters, so the map is null.
		return (CompanyAuthResponse) StubServer.send(host, null, "getCompanyAuth", true, new CompanyAuthParser(host));
	}

	private void save(Activity page, String toast) {
		// btn_right is the save button; a failed check shows a toast, and only the latest toast is
		// compared.
		page.findViewById(R.id.btn_right).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Taps the licence and comes back from the chooser as after a photo: the camera has written the
	 * file the chooser was given, the chooser answers reqCode 10008. (Its camera button can't run
	 * here: Android scans the file:// output Uri through a media provider Robolectric lacks.)
	 */
	private void takeLicencePhoto(Activity page) throws Exception {
		page.findViewById(R.id.company_img).performClick();
		// The licence tap starts SettingHeadPicActivity for a result and passes it the path to
		// write to as the extra imgPath.
		IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(SettingHeadPicActivity.class.getName(), pick.intent.getComponent().getClassName());
		try (FileOutputStream out = new FileOutputStream(pick.intent.getStringExtra("imgPath"))) {
			// Writes fixed image bytes to that path, so a file exists where the screen will look
			// for the photo.
			out.write(Base64.getDecoder().decode(
					"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="));
		}
		// A result carrying reqCode 10008 makes the screen read the written file as the licence;
		// img_delete then shows.
		shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("reqCode", 10008));
		assertEquals(View.VISIBLE, page.findViewById(R.id.img_delete).getVisibility());
	}

	@Test
	public void aCompanyIsSubmittedWithNameNumberAndLicence() throws Exception {
		CompanyCertificationActivity page = open(0);
		// The checks run in a fixed order: name first, then registration number, then licence,
		// each with its own toast.
		save(page, "企业名称不能为空");
		((EditText) page.findViewById(R.id.company_name)).setText("示例科技有限公司");
		save(page, "企业注册号不能为空");
		((EditText) page.findViewById(R.id.company_num)).setText("914403000000000001");
		save(page, "请上传企业的营业执照");

		takeLicencePhoto(page);
		page.findViewById(R.id.btn_right).performClick();
		assertTrue(StubServer.idleUntil(page::isFinishing));
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
		// Once the upload and submit finish, the screen closes with RESULT_OK and reports
		// companystate 1 (reviewing).
		assertEquals(1, shadowOf(page).getResultIntent().getIntExtra("companystate", 0));
		assertEquals("914403000000000001", held().getCompanyId());
		// The server stores the entered number and an image path under the upload directory.
		assertTrue(held().getCompanyImg().contains("/edw-v3/upload/"));
	}

	@Test
	public void aPickReturningToARecreatedScreenOrWithNoFilePathSetsNoLicence() throws Exception {
		ActivityController<CompanyCertificationActivity> controller = Robolectric.buildActivity(
				CompanyCertificationActivity.class, new Intent(host, CompanyCertificationActivity.class)).setup();
		controller.get().findViewById(R.id.company_img).performClick();
		// The chooser was started before the recreate, so its answers below reach a new instance
		// of the screen.
		controller.recreate();
		CompanyCertificationActivity page = controller.get();
		// Neither answer, 10008 on the recreated screen or 10009 with a content Uri, sets a
		// licence; img_delete stays hidden and save still asks for one.
		shadowOf(page).callOnActivityResult(10007, Activity.RESULT_OK, new Intent().putExtra("reqCode", 10008));
		shadowOf(page).callOnActivityResult(10007, Activity.RESULT_OK,
				new Intent().putExtra("reqCode", 10009).setData(Uri.parse("content://media/external/images/media/1")));
		assertEquals(View.GONE, page.findViewById(R.id.img_delete).getVisibility());
		((EditText) page.findViewById(R.id.company_name)).setText("示例科技有限公司");
		((EditText) page.findViewById(R.id.company_num)).setText("914403000000000001");
		save(page, "请上传企业的营业执照");
	}

	@Test
	public void pendingAndCertifiedAreReadOnlyARejectedOneTakesANewLicence() throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		map.put("name", "被驳回的公司");
		map.put("id", "914403000000000002");
		map.put("image", "/edw-v3/img/licence-120x90.png");
		// Stores a company record through addCompanyAuth first; a result of 1 means the server
		// accepted it, and its image path is kept for the comparison below.
		assertEquals(1, StubServer.send(host, map, "addCompanyAuth", true, new ParserBase(host)).getResult());
		String oldLicence = held().getCompanyImg();

		for (int state : new int[] { 1, 2 }) {
			CompanyCertificationActivity page = open(state);
			EditText name = (EditText) page.findViewById(R.id.company_name);
			// The screen fills its fields from the server's record after opening, hence the wait
			// for the stored name.
			assertTrue(StubServer.idleUntil(() -> "被驳回的公司".equals(name.getText().toString())));
			// In states 1 and 2 the name and licence are disabled, and the save and delete buttons
			// are hidden.
			assertFalse(name.isEnabled());
			assertFalse(page.findViewById(R.id.company_img).isEnabled());
			assertEquals(View.GONE, page.findViewById(R.id.btn_right).getVisibility());
			assertEquals(View.GONE, page.findViewById(R.id.img_delete).getVisibility());
		}

		CompanyCertificationActivity page = open(3);
		EditText name = (EditText) page.findViewById(R.id.company_name);
		assertTrue(StubServer.idleUntil(() -> "被驳回的公司".equals(name.getText().toString())));
		assertTrue(name.isEnabled());
		assertEquals(View.VISIBLE, page.findViewById(R.id.img_delete).getVisibility());
		// State 3 can be edited; removing the old licence makes save ask for a new one.
		page.findViewById(R.id.img_delete).performClick();
		save(page, "请上传企业的营业执照");

		takeLicencePhoto(page);
		page.findViewById(R.id.btn_right).performClick();
		assertTrue(StubServer.idleUntil(page::isFinishing));
		// The new upload replaces the stored image path, so it differs from the one submitted
		// before.
		assertNotEquals(oldLicence, held().getCompanyImg());
		assertTrue(held().getCompanyImg().contains("/edw-v3/upload/"));
	}
}
