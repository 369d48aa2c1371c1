/*
 * Handles a failed Volley request made for the player. On selected HTTP status codes, it drops the
 * player's cached token and its expiry and wipes the matching preferences file. In every case it
 * then prints the error and invokes callback with the string "null". Mode 0 serves the path
 * request from ContentUrlInvoker and clears jwt_cache. Other modes serve the play request and
 * clear jwt_cache_now.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.dorridex.tv.PlayerActivity;

public final class PlayerErrorListener implements com.android.volley.Response.ErrorListener {
    public final  int mode;

    public final  PlayerActivity player;
    public final  kotlin.jvm.functions.Function1 callback;

    public PlayerErrorListener(PlayerActivity player, kotlin.jvm.functions.Function1 callback, int mode) {
        this.mode = mode;
        this.player = player;
        this.callback = callback;
    }

    @Override
    public final void onErrorResponse(com.android.volley.VolleyError error) {
        kotlin.jvm.functions.Function1 callback = this.callback;
        PlayerActivity player = this.player;
        switch (mode) {
            case 0:
                com.android.volley.NetworkResponse networkResponse = error.networkResponse;
                // networkResponse is null for failures with no HTTP reply, such as a timeout or no
                // connection. Then the token cache is left as it is and only "null" is reported.
                if (networkResponse != null) {
                    int statusCode = networkResponse.statusCode;
                    if (statusCode == 401 || statusCode == 430 || statusCode == 403 || statusCode == 404) {
                        Log.d("FLOW", "JWT inválido → limpiando cache y reintentando...");
                        player.setJwtToken(null);
                        player.setJwtExpiry(0L);

                        SharedPreferences prefs = player.getSharedPreferences("jwt_cache", Context.MODE_PRIVATE);
                        // clear() removes every key in jwt_cache, not only the token. apply()
                        // writes to disk later, but the in-memory values are empty at once.
                        prefs.edit()
                                .clear()
                                .apply();
                        Log.e("JWT", "Token borrado por error 401/403");
                    }
                }
                error.printStackTrace();
                // The token fields are already cleared when callback runs, so any follow-up
                // request made from it does not reuse the rejected token.
                callback.invoke("null");
                break;
            default:
                com.android.volley.NetworkResponse networkResponse2 = error.networkResponse;
                if (networkResponse2 != null) {
                    int statusCode2 = networkResponse2.statusCode;
                    // This branch reacts to only 401 and 403. For example, a 404 leaves
                    // jwt_cache_now untouched but still reports "null".
                    if (statusCode2 == 401 || statusCode2 == 403) {
                        // JWT Now inválido o expirado → borrar cache
                        player.setJwtTokenNow(null);
                        player.setJwtTokenNowExpiry(0L);

                        SharedPreferences prefs = player.getSharedPreferences("jwt_cache_now", Context.MODE_PRIVATE);
                        prefs.edit()
                                .clear()
                                .apply();
                        Log.e("JWT NOW", "Token borrado por error 401/403");
                        Log.d("EXPRESS", "JWT INVALIDO");
                    }
                }
                error.printStackTrace();
                callback.invoke("null");
                break;
        }
    }
}
