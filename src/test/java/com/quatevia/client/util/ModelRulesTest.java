/*
 * Robolectric tests for the app's data rules: how two parsers read server replies, how CommonUtil
 * checks form input and builds a request body, how DateTimeUtils writes countdowns and relative
 * times, and what the address selector and login profile keep in storage. Each test only calls
 * static helpers or builds its own objects. The one shared piece is the Application context, which
 * is passed to the parsers, to the time texts and to both stores.
 */
package com.quatevia.client.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.quatevia.client.city.selector.AddressSelector;
import com.quatevia.client.city.selector.CityBean;
import com.quatevia.client.city.selector.ProvinceBean;
import com.quatevia.client.local.LoginInfo;
import com.quatevia.client.local.LoginProfile;
import com.quatevia.client.parser.ConsumeRecordParser;
import com.quatevia.client.parser.LoginParser;
import com.quatevia.client.response.GetConsumeRecordRes;
import com.quatevia.client.response.LoginResponse;
import com.quatevia.client.response.ResponseBase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The rules the replies, forms and stored data of every screen rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void parsersReadThePayloadOnlyOnResultOneAndKeepPagingFields() {
		// With result 0 the reply counts as failed, so code and msg are read but the token in the
		// same payload is not, and getToken stays null.
		ResponseBase failed = new LoginParser(app).parse("{\"result\":0,\"code\":1002,\"msg\":\"密码错误\",\"token\":\"t\"}");
		assertEquals(1002, failed.getCode());
		assertEquals("密码错误", failed.getMsg());
		assertNull(((LoginResponse) failed).getToken());
		// A non-numeric "result" does not throw; the parsed reply simply reports result 0, the
		// failure value.
		assertEquals(0, new LoginParser(app).parse("{\"result\":\"ok\"}").getResult());

		// The second record has the string "x" as its type, so it is dropped on its own while the
		// rest of the reply still parses.
		GetConsumeRecordRes list = (GetConsumeRecordRes) new ConsumeRecordParser(app).parse("{\"result\":1,\"code\":0,"
				+ "\"dataSize\":21,\"consumeRecordList\":[{\"type\":1,\"money\":1250,\"createTime\":\"2026-12-01\"},"
				+ "{\"type\":\"x\",\"money\":5}]}");
		// dataSize is kept as sent (21) even though the list holds one record, so it can serve as
		// the paging total.
		assertEquals(21, list.getDataSize());
		assertEquals(1, list.getConsumeRecordList().size());
		// getFormatMoney turns 1250 into "12.50", so money arrives in hundredths and is shown with
		// two decimals.
		assertEquals("12.50", CommonUtil.getFormatMoney(list.getConsumeRecordList().get(0).getMoney()));
	}

	@Test
	public void formChecksAndTheRequestBody() throws Exception {
		assertTrue(CommonUtil.checkPhoneNum("13800000000"));
		// A number starting with 2 is refused, and so is "1380000000", which has ten digits
		// instead of eleven.
		assertTrue(!CommonUtil.checkPhoneNum("23800000000") && !CommonUtil.checkPhoneNum("1380000000"));
		assertTrue(CommonUtil.checkVcode("123456") && !CommonUtil.checkVcode("12a4"));
		// checkPassword returns null when the password is accepted and otherwise a message; both
		// failing inputs ("abc" and "abc12!") get one that starts with "密码".
		assertNull(CommonUtil.checkPassword("abc123"));
		assertTrue(CommonUtil.checkPassword("abc").startsWith("密码"));
		assertTrue(CommonUtil.checkPassword("abc12!").startsWith("密码"));

		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("method", "login");
		// A null value keeps its key: the body holds "deviceId" as JSON null rather than leaving
		// it out.
		map.put("deviceId", null);
		JSONObject body = new JSONObject(CommonUtil.getRequestParam(map));
		assertEquals("login", body.getString("method"));
		assertTrue(body.has("deviceId") && body.isNull("deviceId"));
	}

	@Test
	public void countdownAndTimeDescriptions() {
		// 90061000 ms is 86400000 + 3600000 + 60000 + 1000, so one day plus 01:01:01, with
		// two-digit fields.
		assertEquals("1天01:01:01", DateTimeUtils.getCountdownTime(90061000L));
		// Negative remaining time is shown as zero rather than with a minus sign.
		assertEquals("00:00:00", DateTimeUtils.getCountdownTime(-5));
		long now = System.currentTimeMillis();
		assertEquals("刚刚", DateTimeUtils.getTimeDesc(app, now - 60 * 1000));
		assertEquals("1小时前", DateTimeUtils.getTimeDesc(app, now - 2 * 3600 * 1000));
		long old = now - 3L * 24 * 3600 * 1000;
		// At three days old the relative texts no longer apply, and the description is the plain
		// FORMAT_M_D_H_M date.
		assertEquals(DateTimeUtils.getFormatTime(old, DateTimeUtils.FORMAT_M_D_H_M), DateTimeUtils.getTimeDesc(app, old));
	}

	@Test
	public void addressListSurvivesAReloadAndLogoutKeepsTheAccount() {
		CityBean city = new CityBean();
		city.setcCode("110100");
		city.setcName("北京市");
		city.setaList(Collections.emptyList());
		ProvinceBean province = new ProvinceBean();
		province.setpCode("110000");
		province.setpName("北京");
		province.setcList(Arrays.asList(city));
		AddressSelector selector = AddressSelector.getInstace(app);
		// The first number passed to saveStringToXml is read back as the address version (3).
		selector.saveStringToXml(Arrays.asList(province), 3, 4, 5);
		// Clearing the in-memory list makes initProvinceData load from storage, so the assertions
		// check the stored copy and not the one just saved.
		selector.mProvinceDatas = null;
		selector.initProvinceData();
		assertEquals("北京市", selector.mProvinceDatas.get(0).getcList().get(0).getcName());
		assertEquals(3, selector.getAddressVersion());

		LoginInfo info = new LoginInfo();
		info.setPhone("13800000000");
		info.setPassword("abc123");
		info.setToken("t");
		info.setVersionCode(7);
		LoginProfile.setLoginInfo(app, info);
		// After logout the phone and versionCode stay, while the token and password come back as
		// empty strings, not null.
		LoginProfile.logout(app);
		LoginInfo after = LoginProfile.getLoginInfo(app);
		assertEquals("13800000000", after.getPhone());
		assertEquals(7, after.getVersionCode());
		assertEquals("", after.getToken());
		assertEquals("", after.getPassword());
	}
}
