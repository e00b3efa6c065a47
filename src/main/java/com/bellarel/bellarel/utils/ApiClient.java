/*
 * Fetches the newest news item from the server with Volley and hands its text and timestamp to a
 * caller-supplied callback. getLatestNews builds a fresh request queue on each call and sends one
 * GET request. Volley then delivers either the parsed JSON object or a failure, and each path ends
 * in a call to onSuccess or onError.
 */
package com.bellarel.bellarel.Utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bellarel.bellarel.utils.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {
    private static final String TAG = "ApiClient";
    private static final String API_URL = "http://library-books.example/api/product/get_latest_news.php";

    public interface NewsCallback {
        void onSuccess(String desc, String createdAt);

        void onError(String error);
    }

    /**
     * Returns at once. The callback runs later, on the main thread where Volley delivers its
     * listener calls, after the response or error arrives.
     */
    public static void getLatestNews(Context context, NewsCallback callback) {
        RequestQueue queue = Volley.newRequestQueue(context);
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.GET,
                Constants.serverUrl(API_URL),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Both keys must be present. A response missing either one, such as
                            // {"desc":"x"}, is reported as "No news found" and not parsed.
                            if (response.has("desc") && response.has("created_at")) {
                                String desc = response.getString("desc");
                                String createdAt = response.getString("created_at");
                                callback.onSuccess(desc, createdAt);
                            } else {
                                callback.onError("No news found");
                            }
                        } catch (JSONException e) {
                            callback.onError("JSON Parsing error: " + e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failures and HTTP error statuses both arrive here. The message
                        // can be null, which gives "Request error: null".
                        callback.onError("Request error: " + error.getMessage());
                    }
                }
        );

        // Add the request to the RequestQueue
        queue.add(request);
    }
}
