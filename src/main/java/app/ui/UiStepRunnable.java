package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function2;

/**
 * UI-thread steps by kind:
 * 3 (TaskRunnable kind 3): a = downloaded update (File, null when the download failed),
 *   b = status TextView, c = MainActivity; hands the APK to the package installer.
 * 4 (TaskRunnable kind 4): a = cookie callback (String, String) -> Unit, b = cookie, c = final URL.
 * 5 (Dispatcher kind 7): a = SettingsActivity, b = device names, c = device ids; shows the
 *   active devices to pick the one to remove (DeviceDialogListener mode 1).
 */
public final class UiStepRunnable implements Runnable {

    public final Object a;
    public final Object b;
    public final Object c;
    public final int kind;

    public UiStepRunnable(Object a, Object b, Object c, int kind) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.kind = kind;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        switch (kind) {
            case 3: {
                File file = (File) a;
                TextView textView = (TextView) b;
                Activity activity = (Activity) c;
                if (file == null) {
                    textView.setText("Error al descargar la actualización.");
                    return;
                }
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    textView.setText("No se pudo instalar la actualización.");
                }
                return;
            }
            case 4:
                ((Function2<String, String, ?>) a).invoke((String) b, (String) c);
                return;
            default: {
                Activity activity = (Activity) a;
                List<String> names = (List<String>) b;
                new AlertDialog.Builder(activity)
                        .setTitle("Dispositivos activos")
                        .setSingleChoiceItems(names.toArray(new CharSequence[0]), -1, null)
                        .setPositiveButton("Eliminar", new DeviceDialogListener(activity, (ArrayList<Object>) c, 1))
                        .setNegativeButton("Cancelar", null)
                        .show();
            }
        }
    }
}
