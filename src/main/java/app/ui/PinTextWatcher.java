package app.ui;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.dorridex.tv.R;

/**
 * Watches the PIN field of a dialog. Each edit sets the progress bar to the typed length, and at
 * exactly four characters the text is checked against the stored PIN. A match closes the dialog
 * and starts the intent it was given. A mismatch shows a toast, shakes the field, and clears it.
 */
public final class PinTextWatcher implements TextWatcher {

    public final  ProgressBar progressBar;
    public final  AlertDialog dialog;
    public final  Context context;
    public final  Intent intent;

    public final  EditText pinField;

    public PinTextWatcher(ProgressBar progressBar, AlertDialog dialog, Context context, Intent intent, EditText pinField) {
        this.progressBar = progressBar;
        this.dialog = dialog;
        this.context = context;
        this.intent = intent;
        this.pinField = pinField;

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // String.valueOf turns a null Editable into "null", so the code never dereferences null
        // here.
        String typed = String.valueOf(editable);
        int length = typed.length();
        ProgressBar progressBar = this.progressBar;
        // For example, typing "12" sets progress to 2, so the bar's maximum must match the
        // four-digit length to fill at the last digit.
        progressBar.setProgress(length);
        // Only a length of exactly 4 is compared. A longer text, if the field allows it, is never
        // checked.
        if (typed.length() == 4) {
                    // The text is compared against the "pin" setting of user_preferences.
                    boolean matches = typed.equals(this.context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE).getString("pin", "6969"));
                    Context context = this.context;
                    if (!matches) {
                        AppToast.make(Toast.LENGTH_SHORT, context, "Código incorrecto...").show();
                        Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);
                        pinField.startAnimation(shake);
                        // Clearing the Editable inside afterTextChanged calls this method again
                        // with length 0. That nested call resets progress and skips the
                        // comparison.
                        this.pinField.getText().clear();
                        progressBar.setProgress(0);
                    } else {
                        Intent intent = this.intent;
                        // The dialog is dismissed before the activity starts, so it does not stay
                        // open behind the new screen.
                        this.dialog.dismiss();
                        context.startActivity(intent);
                    }
        }
    }
}
