package app.ui;

/**
 * Volley string request built with the three-argument constructor, which Volley sends as a GET.
 */
public final class SimpleStringRequest extends com.android.volley.toolbox.StringRequest {


    public SimpleStringRequest(String url,
                               com.android.volley.Response.Listener<String> listener,
                               com.android.volley.Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }
}
