/*
 * Checks the legacy WebService against PlatformServer, reached through the http.proxyHost and
 * http.proxyPort system properties, for a known ID, an unknown ID and an unreachable service.
 */
package znit.face.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torririo.mode.Person;

import java.net.ServerSocket;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {

	@Test
	public void answersThroughTheProxy() throws Exception {
		PlatformServer.start();
		PlatformServer.reload();
		// WebService's address is fixed: the proxy setting leads it to the stand-in server
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + PlatformServer.PORT);
		try {
			Person person = WebService.GetPersonInfo("150207196503120019", "张伟");
			JSONObject p = new JSONObject(person.toString());
			assertEquals("1965-03-12", p.getString("Birthday"));
			assertEquals("汉族", p.getString("Nationality"));
			assertEquals("5", person.getFaceStatus());
			// the legacy service lists the methods 1..5 only
			List<Person> history = WebService.GetFaceHistory("150207196503120019");
			assertEquals(1, history.size());
			assertEquals("2024-03-15 09:12:30", history.get(0).getIdentifyTime());
			assertEquals("经办人员认证", history.get(0).getFaceIdentifyMethod());

			// an unknown ID: the empty answer reads anyType{}
			assertEquals("", new JSONObject(WebService.GetPersonInfo("110101199001011234", "无此人").toString())
					.getString("PersonName"));
			assertTrue(WebService.GetFaceHistory("110101199001011234").isEmpty());

			// the service unreachable: no template, no crash
			ServerSocket closed = new ServerSocket(0);
			closed.close();
			System.setProperty("http.proxyPort", "" + closed.getLocalPort());
			// getFaceTemplate answers an unreachable service with an empty string.
			assertEquals("", WebService.getFaceTemplate());
		} finally {
			// Cleared in finally so that later tests in the same JVM do not go through the proxy.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}
}
