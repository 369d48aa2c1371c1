package app.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import kotlin.jvm.functions.Function1;

/**
 * Error listener of the player's token requests (11 the device token of the "now" route, 12 the
 * token of the check route): the token receiver gets no token, so its callback reports "null".
 */
public final class TokenErrorListener implements Response.ErrorListener {
    public final int kind;
    public final Object a;

    public TokenErrorListener(int kind, Object a) {
        this.kind = kind;
        this.a = a;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void onErrorResponse(VolleyError error) {
        switch (kind) {
            case 11:
            case 12:
            default:
                error.printStackTrace();
                ((Function1<Object, Object>) a).invoke(null);
        }
    }
}
