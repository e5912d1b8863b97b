/*
 * Tests the domain resolver against a LoopbackServer that answers by the matchType and app query
 * parameters. Each test starts a fresh server, which also resets the resolver singleton, and
 * tearDown stops it. The cases cover common request parameters, caching and bypassing the cache,
 * and retrying a rejection with the abroad rule. They also cover no retry after a failed reply, a
 * fresh or stale local cache, and test mode.
 */
package com.dalrira.serversdk.custom.ddns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.os.Environment;

import com.dalrira.serversdk.custom.LoopbackServer;
import com.dalrira.serversdk.custom.internal.common.storage.PrefStore;
import com.dalrira.serversdk.custom.internal.common.storage.PrefStoreFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DDNSDomainResolverTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private LoopbackServer server;

    /** Channel rules for "chan", an abroad rule only for "far", nothing else. */
    private DDNSDomainResolver start() throws Exception {
        server = new LoopbackServer(uri -> {
            String rule = uri.getQueryParameter("matchType") + ":" + uri.getQueryParameter("app");
            if (rule.equals("channel:chan") || rule.equals("abroad:far")) {
                // The reply lists another service first and pads the domain with spaces, so the
                // resolver has to pick the entry by serviceName and trim it, giving for example
                // channel.chan.
                return "{\"succ\":true,\"domains\":[{\"serviceName\":\"other\",\"domain\":\"x\"},"
                        + "{\"serviceName\":\"" + uri.getQueryParameter("app") + "\",\"domain\":\" " + rule.replace(':', '.') + " \"}]}";
            }
            // A succ false reply counts as a rejection, while app broken gets {}, which counts as
            // a failed reply.
            return uri.getQueryParameter("app").equals("broken") ? "{}" : "{\"succ\":false}";
        });
        return (DDNSDomainResolver) DDNSDomainResolver.getInstance(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void channelAnswerIsSentWithCommonParamsAndCached() throws Exception {
        DDNSDomainResolver resolver = start();
        assertEquals("channel.chan", resolver.getDomain("chan"));
        // With no channel property, matchKey is sent as NO_CHANNEL; abroad is 1 under the test
        // runner's default locale.
        assertEquals("NO_CHANNEL", server.requests.get(0).getQueryParameter("matchKey"));
        assertEquals(context.getPackageName(), server.requests.get(0).getQueryParameter("pkg"));
        assertEquals("1", server.requests.get(0).getQueryParameter("abroad"));
        // The repeat lookup comes from the cache with no new request; passing false skips the
        // cache and asks again.
        assertEquals("channel.chan", resolver.getDomain("chan"));
        assertEquals(1, server.requests.size());
        assertEquals("channel.chan", resolver.getDomain("chan", false));
        assertEquals(2, server.requests.size());
    }

    @Test
    public void rejectionIsRetriedAbroad() throws Exception {
        // far is rejected under the channel rule and granted under abroad, so the second request
        // carries matchType abroad.
        assertEquals("abroad.far", start().getDomain("far"));
        assertEquals("abroad", server.requests.get(1).getQueryParameter("matchType"));
        // none is rejected both ways, which adds two requests (four in all) and gives null.
        assertNull(((DDNSDomainResolver) DDNSDomainResolver.getInstance(context)).getDomain("none", false));
        assertEquals(4, server.requests.size());
    }

    @Test
    public void failedRequestIsNotRetriedAbroad() throws Exception {
        assertNull(start().getDomain("broken"));
        assertEquals(1, server.requests.size());
        // With a channel set, a rejection is not retried abroad either.
        ShadowSystemProperties.override("ro.vendor.channel.number", "C7");
        assertNull(DDNSDomainResolver.getInstance(context).getDomain("far"));
        // The channel property's value is sent as matchKey.
        assertEquals("C7", server.requests.get(1).getQueryParameter("matchKey"));
        assertEquals(2, server.requests.size());
    }

    @Test
    public void cacheIsUsedWhileFreshAndAsLastResort() throws Exception {
        DDNSDomainResolver resolver = start();
        PrefStore store = PrefStoreFactory.getStore(context);
        // Cache entries live in the SDK's own preference file as ddns_cache_<service>, with a
        // ddns_cache_time_<service> timestamp.
        store.putString("ddns_cache_kept", "kept.example");
        store.putLong("ddns_cache_time_kept", System.currentTimeMillis());
        assertEquals("kept.example", resolver.getDomain("kept"));
        assertEquals(0, server.requests.size());
        // Skipping the cache, both rejected requests give null; the fresh entry is not used as a
        // fallback here.
        assertNull(resolver.getDomain("kept", false));

        // An entry four days old is stale: two more requests are rejected (four in all), and the
        // stale domain is returned as a last resort.
        store.putLong("ddns_cache_time_kept", System.currentTimeMillis() - 4L * 24 * 60 * 60 * 1000);
        assertEquals("kept.example", resolver.getDomain("kept"));
        assertEquals(4, server.requests.size());
    }

    @Test
    public void testModeGivesTheFixedDomain() throws Exception {
        DDNSDomainResolver resolver = start();
        Map<String, String> params = new HashMap<>();
        assertNull(resolver.requestDomain(params, false));
        // requestDomain fills app in as api in the map it is given.
        assertEquals("api", params.get("app"));

        ShadowSystemProperties.override("persist.qiku.ccserver_test", "YES");
        assertEquals("tapi.vendor.example", resolver.requestDomain(null, true));
        ShadowSystemProperties.override("persist.qiku.ccserver_test", "");
        // With the property cleared, a file in external storage that lists the app's package on
        // one of its lines turns test mode on.
        File file = new File(Environment.getExternalStorageDirectory(), "qiku_configcenter_server.test");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), ("other\n" + context.getPackageName() + "\n").getBytes());
        assertEquals("tapi.vendor.example", resolver.getDomain("api"));
        // In test mode, asking for api makes no request, so the count stays at two.
        assertEquals(2, server.requests.size());
        assertEquals("channel.chan", resolver.getDomain("chan"));
    }
}
