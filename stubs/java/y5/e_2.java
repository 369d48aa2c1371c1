package y5;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Stand-in for material's BottomSheetDialog together with the edge-to-edge state it keeps private
 * (material 1.4.0): v = edgeToEdgeCallback, r = the bottom sheet view. Its behavior and window are
 * the real dialog's. app.dispatch.Dispatcher's insets role (default kind) works on it.
 */
public class e_2 extends BottomSheetDialog {
    public BottomSheetBehavior.BottomSheetCallback v;
    public FrameLayout r;

    public e_2(Context context) {
        super(context);
    }
}
