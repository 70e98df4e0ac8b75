package au.gov.eldaren.nrsapp.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import au.gov.eldaren.nrsapp.StandIns;
import au.gov.eldaren.nrsapp.util.PreferenceUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app reaches the stand-in web service by the host name its code fixes, and the settings it
 * loads from there point it at the stand-in XMPP server and operator.
 */
@RunWith(RobolectricTestRunner.class)
public class HostsTest {

	@Test
	public void defaultConfigComesFromTheStandInWebService() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		AtomicBoolean loaded = new AtomicBoolean();
		APIClient.loadDefaultConfig(context, () -> loaded.set(true));
		StandIns.awaitWebService("\"path\":\"/UserDefaults\"");
		for (int i = 0; i < 100 && !loaded.get(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(loaded.get());
		assertEquals("http://appservice.example", PreferenceUtils.getWebServiceUrl(context));
		assertEquals("chat.relay.example", PreferenceUtils.getServer(context));
		assertEquals(StandIns.OPERATOR_JID, PreferenceUtils.getInternetRelayOperator(context));
	}
}
