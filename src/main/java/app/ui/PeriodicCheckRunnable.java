package app.ui;

import com.dorridex.tv.Verificaciones;

public final class PeriodicCheckRunnable implements Runnable {

  public final int kind;
  public final Verificaciones host;

  public PeriodicCheckRunnable(Verificaciones host, int kind) {
    this.kind = kind;
    this.host = host;
  }

  @Override
  public final void run() {
    Verificaciones activity = host;
    switch (kind) {
      case 0:
        {
          new Thread(new VerifyDeviceRunnable(activity, 1)).start();
          activity.sessionHandler.postDelayed(this, 25 * 60 * 1000);
          return;
        }
      default:
        {
          new Thread(new VerifyDeviceRunnable(activity, 0)).start();
          activity.updateHandler.postDelayed(this, 60 * 60 * 1000);
        }
    }
  }
}
