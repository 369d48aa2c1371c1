/*
 * Receives a token as the argument of a one-argument Kotlin function. When the token is non-null,
 * it builds one Volley request and adds it to the player's shared queue, and the listeners passed
 * in deliver the result or failure to callback. The request built depends on mode, which only the
 * chosen constructor sets. A null token skips the network and hands callback the string "null".
 * The error listener passes that same value on failure, so callers see one signal for both cases.
 */
package app.ui;

import app.core.AppServices;
import com.dorridex.tv.PlayerActivity;

import java.net.URLEncoder;

import org.json.JSONObject;

public final class ContentUrlInvoker implements kotlin.jvm.functions.Function1 {
    /**
     * Mode 0 comes from the constructor that takes contentId second and selects the path query.
     * Mode 1 comes from the one that takes player second and selects the JSON play request.
     */
    public final  int mode;

    public final  kotlin.jvm.functions.Function1 callback;
    public final  PlayerActivity player;
    public final  String contentId;
    public final  String baseUrl;

    public ContentUrlInvoker(kotlin.jvm.functions.Function1 callback, PlayerActivity player, String contentId, String baseUrl) {
        this.mode = 1;
        this.callback = callback;
        this.player = player;
        this.contentId = contentId;
        this.baseUrl = baseUrl;
    }

    public ContentUrlInvoker(kotlin.jvm.functions.Function1 callback, String contentId, String baseUrl, PlayerActivity player) {
        this.mode = 0;
        this.callback = callback;
        this.contentId = contentId;
        this.baseUrl = baseUrl;
        this.player = player;
    }

    @Override
    public final Object invoke(Object obj) {
        try {
            switch (this.mode) {
                case 0:
                    String token = (String) obj;
                    if (token != null) {
                        // For example, a contentId of " a b/c " trims to "a b/c", encodes to
                        // "a+b%2Fc", and gives baseUrl + "?path=a+b%2Fc".
                        String replacement = kotlin.text.StringsKt.trim((CharSequence) this.contentId)
                                .toString();

                        // Asegurar URL encode
                        String encodedReplacement = URLEncoder.encode(replacement, "UTF-8");
                        String url = baseUrl + "?path=" + encodedReplacement;

                        // The token response listener gets the trimmed but unencoded value, not
                        // the encoded one placed in the URL.
                        AuthStringRequest request = new AuthStringRequest(url,
                                token,
                                new TokenResponseListener(3, replacement, callback),
                                new PlayerErrorListener(player, callback, 0));

                        AppServices.requestQueue(player)
                                .add(request);
                    } else {
                        callback.invoke("null");
                    }
                    return kotlin.Unit.INSTANCE;
                default:
                    String token2 = (String) obj;
                    if (token2 != null) {
                        JSONObject body = new JSONObject();
                        // Unlike the path branch, contentId is sent exactly as given, without
                        // trimming.
                        body.put("content_id", contentId);
                        PlayRequest playRequest = new PlayRequest(body, token2, baseUrl,

                                // ----- Listener -----
                                new JsonResponseListener(2, callback),

                                // ----- ErrorListener -----
                                new PlayerErrorListener(player, callback, 1));

                        // Enviar la request
                        AppServices.requestQueue(player)
                                .add(playRequest);
                    } else {
                        callback.invoke("null");
                    }
                    return kotlin.Unit.INSTANCE;
            }
        } catch (Throwable thrown) {
            // Checked exceptions, such as UnsupportedEncodingException or JSONException from put,
            // reach the caller of invoke unchanged instead of wrapped.
            throw rethrow(thrown);
        }
    }

    // Relanza excepciones comprobadas sin declararlas
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so nothing is checked at runtime. The declared return type only
        // lets the call site write throw and satisfy the compiler.
        throw (T) thrown;
    }
}
