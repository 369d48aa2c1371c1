package stubs.lib;

import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;

/**
 * Stand-in for kotlin.sequences.TransformingSequence (internal in the Kotlin stdlib): the source
 * sequence and the function applied to each item. view.tree.ViewTreeIterator(MappedSequence) walks it.
 */
public final class MappedSequence {
    public final Sequence<?> sequence;
    public final Function1<Object, Object> transformer;

    public MappedSequence(Sequence<?> sequence, Function1<Object, Object> transformer) {
        this.sequence = sequence;
        this.transformer = transformer;
    }
}
