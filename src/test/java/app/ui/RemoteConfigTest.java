/*
 * The rules of the remote config document (RemoteConfigStore.fetchConfig and parseConfig), fetched
 * from the backend stand-in: which switches a document can set and how out-of-range values end.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import com.solvizo.autologin.StandIns;

import com.solvizo.autologin.BackendJobsTest.Rig;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {
    @Before
    public void resetStatics() {
        StandIns.resetAppStatics();
    }

    @Test
    public void documentValuesAreCheckedAndKeptAcrossTheCache() throws Exception {
        try (Rig rig = Rig.start()) {
            // Every value is out of range or unusable: minVersion −3, a notice of 240 characters
            // wrapped in spaces, jitter 9000, announcement given as a string, and an extra "beta"
            // key.
            rig.write("backend-config.json", "{\"features\":{\"announcement\":\"off\",\"telemetry\":false,\"beta\":false},"
                    + "\"minVersion\":-3,\"forceUpdate\":true,\"notice\":\"  " + "通知".repeat(120) + "  \",\"rateLimitJitterMs\":9000}");
            CampusHelper.prefs = rig.app.getSharedPreferences("yzu_server", 0);
            RemoteConfigStore.INSTANCE.fetchConfig(rig.app);
            // minVersion is raised to 0, the notice is trimmed and cut to 200 characters, and
            // jitter is capped at 5000. The string "off" leaves announcement at true, "beta" is
            // dropped, and the missing features keep their defaults.
            RemoteConfig expected = new RemoteConfig(0, true, "通知".repeat(100), 5000,
                    Map.of("announcement", true, "telemetry", false, "selfUpdate", true, "ugCourse", true));
            assertEquals(expected, RemoteConfigStore.INSTANCE.getConfig());
            // Five minutes later the stored document is parsed again, to the same values.
            RemoteConfigStore.INSTANCE.setCacheTime(System.currentTimeMillis() - 300_000L);
            assertEquals(expected, RemoteConfigStore.INSTANCE.getConfig());

            // A document without a "features" object is not taken up, and the previous config
            // stays.
            rig.write("backend-config.json", "{\"minVersion\":3,\"rateLimitJitterMs\":-5}");
            RemoteConfigStore.INSTANCE.fetchConfig(rig.app);
            assertEquals(expected, RemoteConfigStore.INSTANCE.getConfig());
            // With an empty "features" object the document is accepted: minVersion 3, jitter −5
            // raised to 0, no notice, forceUpdate false and default features.
            rig.write("backend-config.json", "{\"features\":{},\"minVersion\":3,\"rateLimitJitterMs\":-5}");
            RemoteConfigStore.INSTANCE.fetchConfig(rig.app);
            assertEquals(new RemoteConfig(3, false, "", 0, RemoteConfigStore.INSTANCE.getDefaultFeatures()), RemoteConfigStore.INSTANCE.getConfig());
        }
    }
}
