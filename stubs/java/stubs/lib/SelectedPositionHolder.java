package stubs.lib;

/**
 * Stand-in for the target of app.ui.MultiPurposeCallback kind 9 (selectItem), built with kind 3.
 * Not a leanback class: leanback 1.0.0 has no such public type, and its body is not in the tree.
 * Only the members called: the constructor and select(position).
 */
public final class SelectedPositionHolder {
    public final int kind;
    public int selected = -1;

    public SelectedPositionHolder(int kind) {
        this.kind = kind;
    }

    public void select(int position) {
        selected = position;
    }
}
