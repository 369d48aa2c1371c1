package r7;

import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;

/**
 * Stand-in for kotlin.sequences.TransformingSequence (internal in the Kotlin stdlib): b is the
 * source sequence, c the function applied to each item. view.tree.ViewTreeIterator(m_2) walks it.
 */
public final class m_2 {
    public final Sequence<?> b;
    public final Function1<Object, Object> c;

    public m_2(Sequence<?> b, Function1<Object, Object> c) {
        this.b = b;
        this.c = c;
    }
}
