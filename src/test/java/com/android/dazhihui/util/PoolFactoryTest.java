/*
 * Checks the pool PoolFactory builds over a PoolSource. Item holds a next link, and Source counts
 * creations and records each handout and release callback. A released item is handed out again
 * before a new one is made. At most the pool's size of items are kept, and kept items come back
 * last-in first-out.
 */
package com.android.dazhihui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class PoolFactoryTest {

    /**
     * next is the link the pool may set while the item is free; once the item is handed out again
     * it must read null.
     */
    static class Item implements Poolable<Item> {
        Item next;

        @Override
        public void setItem(Item item) {
            next = item;
        }

        @Override
        public Item getItem() {
            return next;
        }
    }

    static class Source implements PoolSource<Item> {
        int created;
        final List<Item> acquired = new ArrayList<>();
        final List<Item> recycled = new ArrayList<>();

        @Override
        public Item getItem() {
            // Counts new items; the tests expect a new one only when the pool has none kept.
            created++;
            return new Item();
        }

        @Override
        public void setItem(Item item) {
            // Called on every handout, new or reused: two handouts give two entries.
            acquired.add(item);
        }

        @Override
        public void recycleItem(Item item) {
            // Called on every release, even one the full pool does not keep: three releases give
            // three entries.
            recycled.add(item);
        }
    }

    @Test
    public void aReleasedItemIsHandedOutAgainInsteadOfANewOne() {
        Source source = new Source();
        Pool<Item> pool = PoolFactory.createPool(source, 2);

        Item first = pool.getItem();
        pool.setItem(first);
        Item again = pool.getItem();

        assertSame(first, again);
        assertEquals(1, source.created);
        assertEquals(2, source.acquired.size());
        assertEquals(1, source.recycled.size());
        assertNull(again.getItem());
    }

    @Test
    public void thePoolKeepsNoMoreThanItsSizeAndHandsOutTheLastReleasedFirst() {
        Source source = new Source();
        Pool<Item> pool = PoolFactory.wrapPool(PoolFactory.createPool(source, 2));
        Item a = pool.getItem();
        Item b = pool.getItem();
        Item c = pool.getItem();

        pool.setItem(a);
        pool.setItem(b);
        pool.setItem(c);

        assertEquals(3, source.recycled.size());
        // The size-2 pool kept a and b and dropped c; b comes out first, then a.
        assertSame(b, pool.getItem());
        assertSame(a, pool.getItem());
        Item fresh = pool.getItem();
        assertNotSame(c, fresh);
        // The third get finds the pool empty and creates a new item, the fourth in all.
        assertEquals(4, source.created);
    }
}
