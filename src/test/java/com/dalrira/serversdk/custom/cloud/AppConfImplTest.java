/*
 * Tests AppConfImpl through SdkImpl against a LoopbackServer that answers by path: requests under
 * /saf/ get the DDNS reply and every other path gets the config reply. Each test sets the replies
 * before query() starts the server, and tearDown stops it, which clears the server property.
 */
package com.dalrira.serversdk.custom.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import com.dalrira.serversdk.custom.LoopbackServer;
import com.dalrira.serversdk.custom.SdkImpl;
import com.dalrira.serversdk.custom.api.v1.cloud.AppConf;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppConfImplTest {
    private LoopbackServer server;
    /**
     * The default DDNS answer maps the api service to cloud.example; a test may replace it before
     * it calls query().
     */
    private String ddnsReply = "{\"succ\":true,\"domains\":[{\"serviceName\":\"api\",\"domain\":\"cloud.example\"}]}";
    private String configReply;

    private JSONObject query() throws Exception {
        // The lambda reads the reply fields as each request arrives, so the values the test set
        // beforehand are the ones served.
        server = new LoopbackServer(uri -> uri.getPath().startsWith("/saf/") ? ddnsReply : configReply);
        Map<String, String> params = new HashMap<>();
        params.put("appKey", "k1");
        AppConf conf = new SdkImpl(RuntimeEnvironment.getApplication()).getCloudClient().getAppConf(params);
        return conf.queryConfig("acc 1", "B1", "E1", "S1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void configIsQueriedWithParamsAndValues() throws Exception {
        configReply = "{\"succ\":true,\"config\":{\"theme\":\"dark\"}}";
        assertEquals("dark", query().getJSONObject("config").getString("theme"));
        // The config query is the last request recorded, since the DDNS lookup comes before it.
        Uri request = server.requests.get(server.requests.size() - 1);
        assertEquals("/appconf/queryConfig", request.getPath());
        assertEquals("k1", request.getQueryParameter("appKey"));
        assertEquals("acc 1", request.getQueryParameter("account"));
        assertEquals("B1E1S1", request.getQueryParameter("Bcode") + request.getQueryParameter("Ecode")
                + request.getQueryParameter("serialNum"));
    }

    @Test
    public void nullWhenReplyIsNotJson() throws Exception {
        configReply = "not json";
        assertNull(query());
    }

    @Test
    public void nullWithoutApiDomain() throws Exception {
        ddnsReply = "{\"succ\":false}";
        configReply = "{}";
        assertNull(query());
        // Both requests are DDNS lookups, the rejection being retried with the abroad rule; with
        // no domain, no config request is made.
        assertEquals(2, server.requests.size());
    }
}
