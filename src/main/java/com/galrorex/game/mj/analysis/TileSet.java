/*
 * Counts tiles by value: addTile merges repeats into TileCount entries kept in descending tile
 * order. Alongside them, extra holds loose values on a stack that popExtra takes from the end.
 * count sums both parts, and copy builds a new set with fresh entries and the same extras.
 */
package com.galrorex.game.mj.analysis;

import java.util.Vector;

/**
 * TileSet - 多种牌的统计
 */
public final class TileSet {
    /**
     * Sorted from highest tile to lowest; findEntry skips entries whose count is 0.
     */
    public Vector counts = new Vector();
    public Vector extra = new Vector();

    @Override
    public final Object clone() {
        return copy();
    }

    public final TileCount findEntry(int tile) {
        for (int i = 0; i < counts.size(); i++) {
            TileCount entry = (TileCount) counts.elementAt(i);
            if (entry != null) {
                if (tile == entry.tile && entry.count > 0) {
                    return entry;
                }
            }
        }
        return null;
    }

    /**
     * Returns -1 when the stack is empty; otherwise it removes and returns the value added last.
     */
    public final int popExtra() {
        int i = -1;
        if (extra.size() > 0) {
            i = ((Integer) extra.lastElement()).intValue();
            extra.removeElementAt(extra.size() - 1);
            return i;
        } else {
            return i;
        }
    }

    public final void addTile(int tile) {
        // A -1 value is dropped without changing any count.
        if (tile == -1) return;
        TileCount entry = findEntry(tile);
        if (entry != null) {
            entry.count++;
        } else {
            TileCount created = new TileCount(this);
            created.tile = tile;
            created.count = 1;
            boolean append = true;
            // Inserts before the first entry with a smaller tile to keep descending order: adding
            // 7 to 9,5,2 places it at index 1, giving 9,7,5,2. A tile smaller than all others is
            // appended.
            for (int i = 0; i < counts.size(); i++) {
                if (tile > ((TileCount) counts.elementAt(i)).tile) {
                    counts.insertElementAt(created, i);
                    append = false;
                    break;
                }
            }
            if (append) counts.addElement(created);
        }
    }

    public final int count() {
        int total = 0;
        for (int i = 0; i < counts.size(); i++) {
            TileCount entry = (TileCount) counts.elementAt(i);
            if (entry != null) {
                total += entry.count;
            }
        }
        // Each loose extra value counts as one tile, so entries with counts 2 and 3 plus one extra
        // give 6.
        return extra.size() + total;
    }

    public final TileSet copy() {
        TileSet result = new TileSet();
        for (int i = 0; i < counts.size(); i++) {
            TileCount source = (TileCount) counts.elementAt(i);
            TileCount duplicate = new TileCount(this);
            duplicate.count = source.count;
            duplicate.tile = source.tile;
            result.counts.addElement(duplicate);
        }
        for (int j = 0; j < extra.size(); j++) {
            result.addExtra(((Integer) extra.elementAt(j)).intValue());
        }
        return result;
    }

    public final void addExtra(int tile) {
        extra.addElement(new Integer(tile));
    }

    public final TileCount getEntry(int idx) {
        if (idx < 0 || idx > counts.size() - 1) return null;
        return (TileCount) counts.elementAt(idx);
    }
}
