package app.ui;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Request that parses the response body as a JSONArray instead of an object.
 */
public final class JsonArrayRequest extends o2.f_2 {

    public JsonArrayRequest(int method, String url, String body, n2.l_2 responseListener, n2.k_2 errorListener) {
        super(method, url, body, responseListener, errorListener);
    }

    @Override
    public final Map g() {

        // Every request sends this fixed User-Agent header.
        return new HashMap<String, String>() {{
            put("User-Agent", "okhttp/4.12.0");
        }};
    }

    // Parseamos manualmente la respuesta como JSONArray
    @Override
    public final com.bumptech.glide.manager.q_2 l(k4.c_2 networkResponse) {
        try {
            // Uses the charset from the response headers, falling back to utf-8 when none is
            // given.
            String charset = com.bumptech.glide.d_2.r("utf-8", (Map) networkResponse.m);
            String content = new String((byte[]) networkResponse.l, charset);

            JSONArray jsonArray = new JSONArray(content);

            n2.b_2 entry = com.bumptech.glide.d_2.q(networkResponse);

            return new com.bumptech.glide.manager.q_2(jsonArray, entry);

        } catch (UnsupportedEncodingException e) {
            return new com.bumptech.glide.manager.q_2(new n2.a_2(e));
        } catch (JSONException e) {
            return new com.bumptech.glide.manager.q_2(new n2.a_2(e));
        }
    }
}
