package app.ui;

import java.util.HashMap;
import java.util.Map;

import k4.c_2;
import n2.a_2;
import o2.f_2;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/** POST a /mobile/contents/play. */
public final class PlayRequest extends f_2 {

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
                "https://tvsamwproxy.boldmss.com/mobile/contents/play",
                body.toString(),
                listener, errorListener);

        this.token = token;
        this.deviceUuid = deviceUuid;
    }

    @Override
    public final Map g() {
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
    public final com.bumptech.glide.manager.q_2 l(c_2 response) {
        try {
            String json = new String((byte[]) response.l,
                    com.bumptech.glide.d_2.r("utf-8", (Map) response.m));
            JSONObject jsonObj = new JSONObject(json);
            return new com.bumptech.glide.manager.q_2(jsonObj, com.bumptech.glide.d_2.q(response));
        } catch (UnsupportedEncodingException e) {
            return new com.bumptech.glide.manager.q_2(new a_2(e));
        } catch (JSONException je) {
            return new com.bumptech.glide.manager.q_2(new a_2(je));
        }

    }
}
