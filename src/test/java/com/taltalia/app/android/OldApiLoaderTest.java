/*
 * Exercises OldApiLoader and OldApiRequest against the ApiServer's old web API. start() builds a
 * GET loader for an action and its parameters, collects every result its listener receives into a
 * list, and starts the loader. The test then waits either on that list or on the request queue's
 * finished listener to know when delivery has happened. A request sent straight to the queue shows
 * how the same failure reaches an error listener.
 */
package com.taltalia.app.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import host.ApiServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OldApiLoaderTest {

    private ApiServer mServer;
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        mServer = ApiServer.start();
        mServer.reset();
        TestSupport.newProcess();
    }

    private List<JSONObject> start(String action, Map<String, String> params) {
        List<JSONObject> delivered = new ArrayList<>();
        OldApiLoader loader = new OldApiLoader(mContext, Request.Method.GET, action, params, true);
        // Listener id 0 adds each delivered result, null included, to the returned list, which
        // fills later.
        loader.registerListener(0, (l, data) -> delivered.add(data));
        loader.startLoading();
        return delivered;
    }

    @Test
    public void deliversTheAnswerWithTheAccessKeyAndAnErrorCodeIsAnError() throws Exception {
        TestSupport.logIn(ApiServer.ALICE, ApiServer.ALICE_KEY);
        Map<String, String> params = new HashMap<>();
        params.put("PhotoID", "5");
        List<JSONObject> photo = start("PhotoGetInfo", params);
        TestSupport.waitUntil(() -> !photo.isEmpty());
        // The photo URL is ApiServer.IMG plus the photo path, and the query string must carry both
        // the access key and the action.
        assertEquals(ApiServer.IMG + "photo/5_level1.png", photo.get(0).getString("Level1PhotoURL"));
        assertTrue(mServer.requests().stream().anyMatch(r -> r.startsWith("/Web/WebAPI.php?")
                && r.contains("AccessKey=" + ApiServer.ALICE_KEY) && r.contains("PerformAction=PhotoGetInfo")));

        // The same action for a photo that is not there: ErrorCode 103.
        List<Request<?>> finished = new ArrayList<>();
        // Registered before the second load so that its completion can be waited for; the size
        // check then runs only once that request is done.
        NetworkUtils.getRequestQueue(mContext).addRequestFinishedListener(finished::add);
        // The first load has already delivered, so changing the shared map only sets PhotoID 999
        // for the next request.
        params.put("PhotoID", "999");
        List<JSONObject> missing = start("PhotoGetInfo", params);
        TestSupport.waitUntil(() -> finished.stream().anyMatch(r -> r instanceof OldApiRequest));
        // The error is delivered as a null result, so the loader's callbacks still fire.
        assertEquals(1, missing.size());
        assertNull(missing.get(0));

        List<VolleyError> errors = new ArrayList<>();
        // Sent straight to the queue, the same request reports its failure to the error listener
        // as an OldApiError whose message joins the code and the text.
        NetworkUtils.getRequestQueue(mContext).add(
                OldApiRequest.newRequest(Request.Method.GET, "PhotoGetInfo", params, r -> { }, errors::add));
        TestSupport.waitUntil(() -> !errors.isEmpty());
        assertTrue(errors.get(0) instanceof OldApiError);
        assertEquals("[103] No such photo", errors.get(0).getMessage());
    }
}
