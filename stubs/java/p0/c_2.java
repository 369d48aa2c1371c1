package p0;

import android.net.Uri;
import android.os.Bundle;

import androidx.core.view.ContentInfoCompat;

/**
 * Stand-in for androidx.core's ContentInfoCompat.BuilderCompat, which androidx.core keeps
 * package-private: the builder role app.dispatch.Dispatcher (kind 3) plays over a platform
 * ContentInfo.Builder. Only the members it implements: build, setExtras, v (setLinkUri), y (setFlags).
 */
public interface c_2 {
    ContentInfoCompat build();

    void setExtras(Bundle extras);

    void v(Uri linkUri);

    void y(int flags);
}
