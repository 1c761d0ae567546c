/*
 * Calls NewWebService's static methods against PlatformServer. Before each test the server is
 * started and reloaded, and endPoint is set to the face web server of area "2" in IpConfig.ipMap.
 * One test checks the values in the server's data for a known person and app; the other checks
 * what unknown IDs or apps return.
 */
package znit.face.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torririo.mode.AppInfo;
import com.torririo.mode.IpConfig;
import com.torririo.mode.Person;
import com.torririo.mode.XmlObj;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class NewWebServiceTest {
	private static final String ZHANG = "150207196503120019";

	@Before
	public void server() {
		PlatformServer.start();
		PlatformServer.reload();
		// endPoint is static, so it is set again before every test.
		NewWebService.endPoint = IpConfig.ipMap.get("2").getFaceWebServer();
	}

	/**
	 * Builds the request object that GetPersonInfo takes, from an ID number and an app id.
	 */
	private static XmlObj obj(String idCard, String appId) {
		XmlObj obj = new XmlObj();
		obj.setIdCard(idCard);
		obj.setAppId(appId);
		return obj;
	}

	@Test
	public void answersWhatTheDataFileHolds() throws Exception {
		List<AppInfo> apps = NewWebService.getAppInfoByIDCard("320703195811230024");
		assertEquals(2, apps.size());
		assertEquals("LYG02", apps.get(1).getAppId());
		assertEquals("连云港市工伤保险待遇认证", apps.get(1).getAppName());

		Person person = NewWebService.GetPersonInfo(obj(ZHANG, "BT01"));
		JSONObject p = new JSONObject(person.toString());
		assertEquals("张伟", p.getString("PersonName"));
		assertEquals("1965-03-12", p.getString("Birthday"));
		assertEquals("5", person.getFaceStatus());
		assertEquals("ORG-BT", person.getOfficeId());
		assertTrue(p.getString("IDPhoto").length() > 100);

		List<Person> history = NewWebService.GetFaceHistory(ZHANG, "BT01");
		assertEquals(2, history.size());
		assertEquals("2024-09-20 10:05:11", history.get(0).getIdentifyTime());
		assertEquals("手机端自助认证", history.get(0).getFaceIdentifyMethod());
		assertEquals("经办人员认证", history.get(1).getFaceIdentifyMethod());
		// The last identify time equals the time of the first history entry.
		assertEquals("2024-09-20 10:05:11", NewWebService.getLastIdentifyTime(ZHANG, "BT01"));
		assertEquals("0472-5100001", NewWebService.QueryApp_Org(ZHANG, "ORG-BT").getTel());
	}

	@Test
	public void unknownIdOrAppGivesNullOrEmpty() {
		String nobody = "110101199001011234";
		assertNull(NewWebService.getAppInfoByIDCard(nobody));
		// A known ID paired with an app it does not belong to also gives null.
		assertNull(NewWebService.GetPersonInfo(obj(ZHANG, "GT01")));
		assertTrue(NewWebService.GetFaceHistory(nobody, "BT01").isEmpty());
		assertEquals("", NewWebService.getLastIdentifyTime(nobody, "BT01"));
		// QueryApp_Org still returns an object for an unknown ID, but with a null organisation
		// name.
		assertNull(NewWebService.QueryApp_Org(nobody, "ORG-BT").getOrgName());
	}
}
