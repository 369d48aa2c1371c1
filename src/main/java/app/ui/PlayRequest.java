package app.ui;

import java.util.HashMap;
import java.util.Map;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/** POST a /mobile/contents/play. */
public final class PlayRequest extends JsonRequest<Object> {

    public final String token;
    public final String deviceUuid;

    /**
     * @param body            cuerpo JSON (se envía como string)
     * @param listener        callback de éxito
     * @param errorListener   callback de error
     */
    public PlayRequest(
            JSONObject body,
            String token,
            String deviceUuid,
            JsonResponseListener listener,
            PlayerErrorListener errorListener
    ) {
        super(1,
                app.core.ApiUrls.PLAY_URL,
                body.toString(),
                listener, errorListener);

        this.token = token;
        this.deviceUuid = deviceUuid;
    }

    @Override
    public final Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json");
        headers.put("Authorization", "Bearer " + token);
        headers.put("Device-Uuid", deviceUuid);
        headers.put("Origin", "https://nowtv.express.com.ar");
        headers.put("Referer", "https://nowtv.express.com.ar/");
        headers.put("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/145.0.0.0 Safari/537.36");
        return headers;
    }

    @Override
    public final Response<Object> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            JSONObject jsonObj = new JSONObject(json);
            return Response.success(jsonObj, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }

    }
}
