package stubs.lib;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Stand-in for material's BottomSheetDialog together with the edge-to-edge state it keeps private
 * (material 1.4.0): its edge-to-edge callback and bottom sheet view. Its behavior and window are
 * the real dialog's. app.dispatch.Dispatcher's insets role (default kind) works on it.
 */
public class EdgeToEdgeBottomSheetDialog extends BottomSheetDialog {
    public BottomSheetBehavior.BottomSheetCallback edgeToEdgeCallback;
    public FrameLayout bottomSheet;

    public EdgeToEdgeBottomSheetDialog(Context context) {
        super(context);
    }
}
