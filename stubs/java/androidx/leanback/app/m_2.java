package androidx.leanback.app;

/**
 * Stand-in for the class the shrinker merged under androidx.leanback.app.m_2 (kind 3), the target
 * of app.ui.MultiPurposeCallback kind 9 (selectItem). Not a leanback class: leanback 1.0.0 has no
 * such public type, and its body is not in the tree. Only the members called: the constructor and
 * a(position).
 */
public final class m_2 {
    public final int kind;
    public int selected = -1;

    public m_2(int kind) {
        this.kind = kind;
    }

    public void a(int position) {
        selected = position;
    }
}
