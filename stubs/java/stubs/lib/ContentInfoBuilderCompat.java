package stubs.lib;

import android.net.Uri;
import android.os.Bundle;

import androidx.core.view.ContentInfoCompat;

/**
 * Stand-in for androidx.core's ContentInfoCompat.BuilderCompat, which androidx.core keeps
 * package-private: the builder role app.dispatch.Dispatcher (kind 3) plays over a platform
 * ContentInfo.Builder. Only the members it implements: build, setExtras, setLinkUri, setFlags.
 */
public interface ContentInfoBuilderCompat {
    ContentInfoCompat build();

    void setExtras(Bundle extras);

    void setLinkUri(Uri linkUri);

    void setFlags(int flags);
}
