/*
 * Handles two kinds of click on the login screen. Mode 0 toggles whether the password field shows
 * its text and swaps the eye icon to match. Any other mode reads and trims both fields, checks
 * them in a fixed order, and only if all checks pass starts an asynchronous user validation. A
 * LoginCallback in mode 0 then handles that validation's reply.
 */
package app.ui;

import android.graphics.PorterDuff;
import android.text.InputType;
import android.view.View;

import com.dorridex.tv.Login;
import com.dorridex.tv.R;

import app.core.ApiClient;

public final class LoginClickListener implements View.OnClickListener {
    public final  int mode;

    public final  Login login;

    public  LoginClickListener(Login login, int mode) {

        this.mode = mode;
        this.login = login;
    }

    @Override
    public final void onClick(View view) {

        switch (mode) {
            case 0:
                boolean wasVisible = login.passwordVisible;
                login.passwordVisible = !wasVisible;
                // wasVisible is the state before the toggle, so a first click, when it is false, reveals
                // the password.
                if (!wasVisible) {
                    login.passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    login.passwordToggle.setImageResource(R.drawable.pw_ojo);
                    // The white SRC_IN filter is applied again after each icon change, so both
                    // drawables are tinted the same.
                    login.passwordToggle.setColorFilter(login.getColor(android.R.color.white), PorterDuff.Mode.SRC_IN);

                } else {
                    login.passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    login.passwordToggle.setImageResource(R.drawable.pw_ocultar);
                    login.passwordToggle.setColorFilter(login.getColor(android.R.color.white), PorterDuff.Mode.SRC_IN);
                }
                break;
            default:
                // Guardar variables en el atributo global
                login.email = login.emailField.getText().toString().trim();
                login.password = login.passwordField.getText().toString().trim();

                // Only the first failing check shows an error and takes focus. For example, an
                // empty email hides any password problem.
                if (login.email.isEmpty()) {
                    login.emailField.setError(login.getResources().getString(R.string.email_error));
                    login.emailField.requestFocus();
                } else if (login.password.isEmpty()) {
                    login.passwordField.setError(login.getResources().getString(R.string.password_error));
                    login.passwordField.requestFocus();
                } else if (login.password.length() < 4) {
                    login.passwordField.setError(login.getResources().getString(R.string.password_error_less_than));
                    login.passwordField.requestFocus();
                } else {

                    // The call is asynchronous. LoginCallback mode 0 receives the reply and posts
                    // its UI work back through runOnUiThread.
                    ApiClient.validateUser(
                            login.httpClient,
                            login.email,
                            login.password,
                            login.androidId,
                            login.deviceModel,
                            new LoginCallback(login, 0)
                    );
                }
                break;


        }
    }
}
