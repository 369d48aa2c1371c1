package app.ui;

import android.widget.Toast;

import app.core.ApiClient;
import app.core.ApiUrls;

import com.dorridex.tv.Verificaciones;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class VerifyDeviceRunnable implements Runnable {

  public final int kind;

  public final Verificaciones host;

  public VerifyDeviceRunnable(Verificaciones host, int kind) {
    this.kind = kind;
    this.host = host;
  }

  @Override
  public final void run() {
    Verificaciones activity = host;
    switch (kind) {
      case 0:
        {
          try {
            FormBody formBody = new FormBody
                    .Builder()
                    .add("gmail", activity.userEmail)
                    .build();

            Request peticionVerifyDate = new Request
                    .Builder()
                    .url(ApiUrls.verifyDateUrl)
                    .post(formBody)
                    .build();

            OkHttpClient client = ApiClient.createClient();
            Call call = client.newCall(peticionVerifyDate);

            Response response = call.execute();

            // Capturamos la respuesta como JSONArray
            if (response.isSuccessful() && response.body() != null) {
              String responseData = response.body().string();

              try {
                JSONArray jsonArray = new JSONArray(responseData);
                JSONObject item = jsonArray.getJSONObject(0);

                String status = item.optString("status", "");
                String diasRestantes = item.optString("restan", "");
                String plan = item.optString("plan", "");
                String expiracion = item.optString("expira", "");

                // Mostramos resultados en el hilo principal

                activity
                        .runOnUiThread(new VerificationResultRunnable(
                                activity,
                                status,
                                diasRestantes,
                                plan,
                                expiracion
                        ));

              } catch (JSONException e) {
                e.printStackTrace();
                activity.runOnUiThread(new VerifyDeviceRunnable(activity, 5));
              }

            } else {
              activity.runOnUiThread(new VerifyDeviceRunnable(activity, 6));
            }

            response.close();

          } catch (Exception e) {
            e.printStackTrace();
            activity.runOnUiThread(new VerifyDeviceRunnable(activity, 7));
          }

          return;
        }
      case 1:
        {
          try {
            FormBody formBody = new FormBody
                    .Builder()
                    .add("usuario", activity.userEmail)
                    .add("android_id", activity.androidId)
                    .build();

            Request request = new Request
                    .Builder()
                    .url(ApiUrls.verifyDeviceUrl)
                    .post(formBody)
                    .build();

            OkHttpClient client = ApiClient.createClient();
            Call call = client.newCall(request);

            Response response = call.execute();

            if (response.isSuccessful() && response.body() != null) {
              String responseData = response.body().string();

              try {
                JSONArray jsonArray = new JSONArray(responseData);
                JSONObject item = jsonArray.getJSONObject(0);
                String msg = item.optString("msg", "");

                // Ejecutamos acción en el hilo principal
                activity
                        .runOnUiThread(new BlockedScreenRunnable(
                                activity,
                                msg,
                                1
                        ));

              } catch (JSONException e) {
                e.printStackTrace();
                activity.runOnUiThread(new VerifyDeviceRunnable(activity, 2));
              }
            } else {
              activity.runOnUiThread(new VerifyDeviceRunnable(activity, 3));
            }

            response.close();

          } catch (IOException e) {
            e.printStackTrace();
            activity.runOnUiThread(new VerifyDeviceRunnable(activity, 4));
          }

          return;
        }
      case 2:
        {
          AppToast
                  .make(
                          Toast.LENGTH_SHORT,
                          activity,
                          "Error al parsear respuesta del servidor"
                  )
                  .show();
          return;
        }
      case 3:
        {
          AppToast
                  .make(
                          Toast.LENGTH_SHORT,
                          activity,
                          "Error al verificar dispositivo"
                  )
                  .show();
          return;
        }
      case 4:
        {
          AppToast
                  .make(
                          Toast.LENGTH_SHORT,
                          activity,
                          "Error de conexión al verificar dispositivo"
                  )
                  .show();
          return;
        }
      case 5:
        {
          AppToast
                  .make(
                          Toast.LENGTH_SHORT,
                          activity,
                          "Error al parsear respuesta del servidor"
                  )
                  .show();
          return;
        }
      case 6:
        {
          AppToast
                  .make(
                          Toast.LENGTH_SHORT,
                          activity,
                          "Error al verificar la fecha"
                  )
                  .show();
          return;
        }
      default:
        {
          AppToast
                  .make(
                          Toast.LENGTH_SHORT,
                          activity,
                          "Error de conexión"
                  )
                  .show();
        }
    }
  }
}
