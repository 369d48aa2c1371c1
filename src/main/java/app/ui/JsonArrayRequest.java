/*
 * Volley request that sends an optional string body and parses the reply as a JSON array,
 * delivering the array to the success listener.
 */
package app.ui;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import org.json.JSONArray;
import org.json.JSONException;

public final class JsonArrayRequest extends JsonRequest<Object> {

    public JsonArrayRequest(int method, String url, String body, Response.Listener<Object> responseListener, Response.ErrorListener errorListener) {
        super(method, url, body, responseListener, errorListener);
    }

    @Override
    public final Map<String, String> getHeaders() {

        // Returns a new map holding only a User-Agent entry. This replaces the base class headers
        // rather than adding to them.
        return new HashMap<String, String>() {{
            put("User-Agent", "okhttp/4.12.0");
        }};
    }

    // Parseamos manualmente la respuesta como JSONArray
    @Override
    public final Response<Object> parseNetworkResponse(NetworkResponse networkResponse) {
        try {
            // The charset comes from the Content-Type header and falls back to utf-8 when none is
            // given.
            String charset = HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8");
            String content = new String(networkResponse.data, charset);

            // A reply that is a JSON object or plain text throws JSONException here, so the error
            // listener receives a ParseError.
            JSONArray jsonArray = new JSONArray(content);

            // Cache metadata is derived from the response headers, so Volley can store the reply
            // according to them.
            Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(networkResponse);

            return Response.success(jsonArray, entry);

        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }
}
