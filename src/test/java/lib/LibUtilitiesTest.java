/*
 * Exercises several small utilities with one test each. It covers the ObjectPool capacity,
 * duplicate and ordering rules, ComparableOrder sorting and reversal, and EnumEntriesList lookups
 * by ordinal. It also covers the per-thread instances of the two random sources and the
 * depth-first order of traverse. It runs under Robolectric so that real Android views can be built
 * for the traversal test.
 */
package lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.DayOfWeek;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.enums.EnumEntriesList;
import app.sort.ComparableOrder;
import kotlin.sequences.SequencesKt;
import random.source.PooledRandomSource;
import random.threadlocal.ThreadLocalRandomSource;
import util.pool.ObjectPool;
import view.tree.ViewTreeTraversalKt;

/** One short test for each stand-alone utility kept in the tree (util.pool, app.sort, app.enums, random.*, view.tree). */
@RunWith(RobolectricTestRunner.class)
public class LibUtilitiesTest {

    @Test
    public void poolAcquiresReleasesRefusesDuplicatesAndFull() {
        // With capacity 2, two distinct releases fit and a third is refused.
        ObjectPool pool = new ObjectPool(2);
        Object a = new Object();
        Object b = new Object();
        assertNull(pool.acquire());
        assertTrue(pool.release(a));
        // Releasing an instance that is already pooled throws instead of returning false.
        assertThrows(IllegalStateException.class, () -> pool.release(a));
        assertTrue(pool.release(b));
        // A full pool answers false rather than throwing.
        assertFalse(pool.release(new Object()));
        // Instances come back last-in first-out: b, released second, is acquired first.
        assertSame(b, pool.acquire());
        assertSame(a, pool.acquire());
        assertNull(pool.acquire());
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void comparatorOrdersAndReverses() {
        List list = new ArrayList(Arrays.asList(3, 1, 2));
        // The raw casts let the constants sort a list of Integer.
        list.sort((java.util.Comparator) ComparableOrder.ASCENDING);
        assertEquals(Arrays.asList(1, 2, 3), list);
        list.sort((java.util.Comparator) ComparableOrder.DESCENDING);
        assertEquals(Arrays.asList(3, 2, 1), list);
        // reversed maps each constant to the other constant itself, not to a new comparator.
        assertSame(ComparableOrder.DESCENDING, ComparableOrder.ASCENDING.reversed());
        assertSame(ComparableOrder.ASCENDING, ComparableOrder.DESCENDING.reversed());
    }

    @Test
    public void enumEntriesListLooksUpByOrdinal() {
        EnumEntriesList entries = new EnumEntriesList(TimeUnit.values());
        assertEquals(TimeUnit.values().length, entries.size());
        assertSame(TimeUnit.SECONDS, entries.get(TimeUnit.SECONDS.ordinal()));
        assertTrue(entries.contains(TimeUnit.HOURS));
        assertEquals(TimeUnit.HOURS.ordinal(), entries.indexOf(TimeUnit.HOURS));
        assertEquals(TimeUnit.HOURS.ordinal(), entries.lastIndexOf(TimeUnit.HOURS));
        // Same ordinal, other enum: not an entry.
        assertFalse(entries.contains(DayOfWeek.of(1)));
        assertEquals(-1, entries.indexOf(DayOfWeek.of(1)));
        // size() is one past the last ordinal, so it is out of range.
        assertThrows(IndexOutOfBoundsException.class, () -> entries.get(entries.size()));
    }

    @Test
    public void randomSourcesGiveThreadRandoms() throws Exception {
        // ThreadLocalRandomSource hands out the calling thread's ThreadLocalRandom.
        assertSame(ThreadLocalRandom.current(), new ThreadLocalRandomSource().random());
        PooledRandomSource pooled = new PooledRandomSource();
        Random mine = pooled.random();
        // The same thread gets the same instance on every call.
        assertSame(mine, pooled.random());
        Random[] other = new Random[1];
        // The array lets the lambda pass the other thread's instance back, and join makes that
        // write visible before the check.
        Thread thread = new Thread(() -> other[0] = pooled.random());
        thread.start();
        thread.join();
        assertNotSame(mine, other[0]);
    }

    @Test
    public void viewTreeWalkIsDepthFirst() {
        Context context = RuntimeEnvironment.getApplication();
        LinearLayout root = new LinearLayout(context);
        FrameLayout group = new FrameLayout(context);
        TextView inner = new TextView(context);
        TextView leaf = new TextView(context);
        FrameLayout empty = new FrameLayout(context);
        group.addView(inner);
        root.addView(group);
        root.addView(leaf);
        root.addView(empty);
        List<Object> walked = SequencesKt.toList(ViewTreeTraversalKt.traverse(root));
        // The walk is pre-order: each parent comes before its children, and group's child inner
        // comes before group's sibling leaf. The childless FrameLayout still appears as itself.
        assertEquals(Arrays.<View>asList(root, group, inner, leaf, empty), walked);
    }
}
