package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.Response;
import com.dorridex.tv.PlayerActivity;

import kotlin.jvm.functions.Function1;

/**
 * The player's Volley listeners for token answers, by kind:
 * 3 the signed-token answer of the cdn check (a = the stream URL, b = the callback): the token is
 * appended to the stream URL as its query, an empty answer reports "null";
 * 4 the device token of the "now" route (a = the ContentUrlInvoker, b = the activity) and
 * 5 the token of the check route (same arguments): the token is kept in the activity and in the
 * "jwt_cache_now" / "jwt_cache" prefs ("jwt", "exp") and handed on to the invoker.
 */
public final class TokenResponseListener implements Response.Listener<String> {
    public final int kind;
    public final Object a;
    public final Object b;

    public TokenResponseListener(int kind, Object a, Object b) {
        this.kind = kind;
        this.a = a;
        this.b = b;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void onResponse(String response) {
        String token = response == null ? "" : response.trim();
        switch (kind) {
            case 3: {
                String streamUrl = (String) a;
                Function1<Object, Object> callback = (Function1<Object, Object>) b;
                if (token.isEmpty()) {
                    callback.invoke("null");
                } else {
                    callback.invoke(streamUrl + (streamUrl.contains("?") ? "&" : "?") + token);
                }
                break;
            }
            default: {
                Function1<Object, Object> tokenReceiver = (Function1<Object, Object>) a;
                PlayerActivity activity = (PlayerActivity) b;
                if (token.isEmpty()) {
                    tokenReceiver.invoke(null);
                    break;
                }
                boolean now = kind == 4;
                long exp = now ? PlayerActivity.Companion.getJwtExpiry(token) : PlayerActivity.Companion.getJwtExp(token);
                if (now) {
                    activity.setJwtTokenNow(token);
                    activity.setJwtTokenNowExpiry(exp);
                } else {
                    activity.setJwtToken(token);
                    activity.setJwtExpiry(exp);
                }
                SharedPreferences prefs = activity.getSharedPreferences(now ? "jwt_cache_now" : "jwt_cache", Context.MODE_PRIVATE);
                prefs.edit().putString("jwt", token).putLong("exp", exp).apply();
                Log.d(now ? "JWT NOW" : "JWT", "Token nuevo guardado exp=" + exp);
                tokenReceiver.invoke(token);
                break;
            }
        }
    }
}
