package f3;

import android.os.Handler;
import android.os.Message;

/**
 * Stand-in for the Handler.Callback (kind 1) that the shrinker merged under f3.g_2 and that
 * app.ui.MultiPurposeCallback's default constructor passes to a main-thread Handler it does not
 * keep. Its library is not identified and its body is not in the tree: it handles no message.
 */
public final class g_2 implements Handler.Callback {
    public g_2(int kind, Object owner) {
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }
}
