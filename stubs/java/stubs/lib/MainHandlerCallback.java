package stubs.lib;

import android.os.Handler;
import android.os.Message;

/**
 * Stand-in for the Handler.Callback (kind 1) that app.ui.MultiPurposeCallback's default
 * constructor passes to a main-thread Handler it does not keep. Its library is not identified and
 * its body is not in the tree: it handles no message.
 */
public final class MainHandlerCallback implements Handler.Callback {
    public MainHandlerCallback(int kind, Object owner) {
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }
}
