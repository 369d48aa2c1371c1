package app.ui;

import android.widget.Toast;

import com.android.volley.Response;
import com.dorridex.tv.PlayerActivity;

import kotlin.text.MatchResult;
import kotlin.text.Regex;

/**
 * Page scan of the player's web route: the first stream link in the page that the regex finds is
 * played with the channel's title and headers; a page without one shows a toast.
 */
public final class PageScanListener implements Response.Listener<String> {
    public final Regex regex;
    public final PlayerActivity activity;
    public final String title;
    public final String jsonParams;

    public PageScanListener(Regex regex, PlayerActivity activity, String title, String jsonParams) {
        this.regex = regex;
        this.activity = activity;
        this.title = title;
        this.jsonParams = jsonParams;
    }

    @Override
    public final void onResponse(String response) {
        MatchResult match = regex.find(response, 0);
        if (match != null) {
            activity.playMediaSource(match.getValue(), "", null, title, jsonParams);
        } else {
            AppToast.make(Toast.LENGTH_SHORT, activity, "No se encontró el enlace del canal").show();
        }
    }
}
