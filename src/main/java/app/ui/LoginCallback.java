package app.ui;

import com.dorridex.tv.Login;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

import app.dispatch.DispatchRunnable;
import app.http.ResponseCodeRunnable;
import app.task.TaskRunnable;

/**
 * OkHttp callback for login. OkHttp runs callbacks off the main thread, so every UI outcome is
 * posted through runOnUiThread.
 */
public final class LoginCallback implements Callback {
    public final  int mode;

    public final  Login login;

    public  LoginCallback(Login login, int mode) {
        this.mode = mode;
        this.login = login;
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        switch (mode) {
            case 0:
                login.runOnUiThread(new ErrorReportRunnable(10, this, e));
                break;
            default:
                login.runOnUiThread(new ErrorReportRunnable(15, this, e));
                break;
        }
    }

    @Override
    public final void onResponse(Call call, Response response) throws IOException {
        switch (this.mode) {
            case 0:
                // The body can be consumed only once. It is read up front, as "" when missing, so
                // later checks reuse it.
                String body = "";

                if (response.body() != null) {
                    body = response.body().string();
                }

                int code = response.code();

                // Any non-2xx code stops here with the code shown, before the body is parsed.
                if (!response.isSuccessful()) {
                    // Error del servidor (no-2xx)
                    login.runOnUiThread(new ResponseCodeRunnable(code, 2, this));
                    return;
                }

                try {

                    // El servidor también puede responder HTML en lugar de JSON
                    String trimmed = body.trim();
                    // HTML is detected by prefix only, after trimming. Other non-JSON text fails
                    // in the JSONObject constructor and goes to the catch.
                    if (trimmed.startsWith("<!DOCTYPE") || trimmed.startsWith("<html")) {
                        login.runOnUiThread(new LoginErrorRunnable(this, 0));
                        return;
                    }

                    // FORMATO estándar backend → { "response": {...} }
                    JSONObject main = new JSONObject(body);

                    // Only a top-level "response" object is accepted. "message" and "detail"
                    // default to "" when absent.
                    if (main.has("response")) {
                        JSONObject jo = main.getJSONObject("response");

                        String res = jo.optString("message", "");
                        String error = jo.optString("detail", "");

                        login.runOnUiThread(new TaskRunnable(this, res, error, jo, 2));
                    } else {
                        // JSON raro → estructura inesperada
                        login.runOnUiThread(new LoginErrorRunnable(this, 1));
                    }

                } catch (Exception e) {
                    // Catches parse failures and any exception thrown while posting, reporting
                    // them on the UI thread instead of the network thread.
                    login.runOnUiThread(new ErrorReportRunnable(11, this, e));
                }
                break;
            default:
                // For other modes the body is never read, only closed, and the success status
                // decides the outcome.
                response.close();
                if (!response.isSuccessful()) {
                    login.runOnUiThread(new ErrorReportRunnable(16, this, response));
                    return;
                }

                login.runOnUiThread(new DispatchRunnable(17, this));
                break;
        }
    }
}
