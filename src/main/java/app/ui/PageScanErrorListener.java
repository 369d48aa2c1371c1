package app.ui;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/** Error listener of the player's page scan (kind 17): the failed page load is logged. */
public final class PageScanErrorListener implements Response.ErrorListener {
    public final int kind;

    public PageScanErrorListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        switch (kind) {
            case 17:
            default:
                Log.e("SCAN", "No se pudo cargar la página", error);
        }
    }
}
