package app.ui;

import com.dorridex.tv.activitysplash;

public final class SplashProgressRunnable implements Runnable {

    public final int kind;

    public final activitysplash activity;

    public SplashProgressRunnable(
            activitysplash activity,
            int kind
    ) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                while (activity.progressValue < 100) {
                    activity.progressValue++;
                    activity.handler.post(new SplashProgressRunnable(
                                    activity,
                                    1
                            )
                    );
                    try {
                        Thread.sleep(40);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                return;
            default:
                activity.progressBar.setProgress(activity.progressValue);
        }
    }
}
