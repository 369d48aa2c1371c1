package app.ui;

import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

// Listener para capturar eventos de teclado al navegar hacia el borde derecho
public final class EdgeKeyListener implements View.OnKeyListener {
    public final int mode;

    public final int index;
    public final RecyclerView.Adapter<?> adapter;

    public EdgeKeyListener(int index, RecyclerView.Adapter<?> adapter, int mode) {
        this.mode = mode;
        this.index = index;
        this.adapter = adapter;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // The mode does not change the outcome. adapter must be a ContentAdapter, or the cast
        // throws ClassCastException.
        switch (this.mode) {
            case 0:
                ContentAdapter contentAdapter = (ContentAdapter) this.adapter;
                // Only ACTION_DOWN is checked. The matching key-up and every other key return
                // false and are handled normally.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    // With an empty list, size() - 1 is -1, so no index matches and nothing is
                    // consumed.
                    if (this.index == ((ArrayList) contentAdapter.items).size() - 1) {
                        return true;
                    }
                }
                return false;
            case 1:
                ContentAdapter contentAdapter2 = (ContentAdapter) this.adapter;
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    if (this.index == contentAdapter2.items.size() - 1) {
                        return true;
                    }
                }
                return false;
            default:
                ContentAdapter contentAdapter3 = (ContentAdapter) this.adapter;
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    if (this.index == contentAdapter3.items.size() - 1) {
                        return true;
                    }
                }
                return false;
        }
    }
}
