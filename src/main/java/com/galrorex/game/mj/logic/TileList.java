/*
 * Ordered list of TileEntry objects used for hands and the deck. Tiles enter at the end, at the
 * front, or at their sorted place through insertSorted. Marked flags let callers pick tiles by
 * index or value and then gather their values with collectMarked. Index lookups return -1 when out
 * of range, and removals take the first or last match.
 */
package com.galrorex.game.mj.logic;

import java.util.Vector;

/**
 * TileList - 牌列表
 */
public final class TileList {
    /**
     * Values that insertSorted treats as wild; both start at -1.
     */
    public static int WILD_A = -1;
    public static int WILD_B = -1;
    
    public Vector items = new Vector();

    /**
     * Adds four copies of each of the 34 entries of TileUtil.ALL_TILES, 136 tiles in all, each at
     * its sorted place.
     */
    public final void fillAll() {
        for (int copy = 0; copy < 4; copy++)
            for (int i = 0; i < 34; i++)
                insertSorted(TileUtil.ALL_TILES[i]);
    }

    public final int getTile(int idx) {
        if (idx < 0 || idx > items.size() - 1) return -1;
        TileEntry entry = (TileEntry) items.elementAt(idx);
        return entry.tile;
    }

    public final int size() {
        return items.size();
    }

    /**
     * Appends at the end without sorting.
     */
    public final void addTile(int value, boolean open) {
        TileEntry entry = new TileEntry(this, value);
        entry.open = open;
        items.addElement(entry);
    }

    /**
     * Removes one copy per listed value, so listing a value twice removes two copies if present.
     */
    public final void removeTiles(Vector tiles) {
        for (int i = 0; i < tiles.size(); i++) {
            removeTile(((Integer) tiles.elementAt(i)).intValue());
        }
    }

    public final int getLastTile() {
        if (items.size() <= 0) return -1;
        TileEntry last = (TileEntry) items.elementAt(items.size() - 1);
        return (last == null) ? -1 : last.tile;
    }

    /**
     * Appends the marked values to result in list order and returns how many were added.
     */
    public final int collectMarked(Vector result) {
        int count = 0;
        for (int i = 0; i < items.size(); i++) {
            TileEntry entry = (TileEntry) items.elementAt(i);
            if (entry.marked) {
                result.addElement(new Integer(entry.tile));
                count++;
            }
        }
        return count;
    }

    /**
     * Puts a closed tile at index 0, ahead of any sorted order.
     */
    public final void insertFront(int tile) {
        TileEntry entry = new TileEntry(this, tile);
        entry.open = false;
        items.insertElementAt(entry, 0);
    }

    public final void clear() {
        items.removeAllElements();
    }

    /**
     * Removes only the first entry with this value; if nothing matches, the list is unchanged.
     */
    public final void removeTile(int tile) {
        for (int i = 0; i < items.size(); i++) {
            TileEntry entry = (TileEntry) items.elementAt(i);
            if (entry != null && entry.tile == tile) {
                items.removeElementAt(i);
                return;
            }
        }
    }

    /**
     * Returns -1 on an empty list; otherwise it removes and returns the last tile.
     */
    public final int removeLast() {
        if (items.isEmpty()) return -1;
        TileEntry last = (TileEntry) items.lastElement();
        int tile = last.tile;
        items.removeElementAt(items.size() - 1);
        return tile;
    }

    public final void insertSorted(int tile) {
        TileEntry newEntry = new TileEntry(this, tile);
        int key = tile;
        // 癞子牌按减去 800 后的值参与排序
        if (key == WILD_A || key == WILD_B) {
            key -= 800;
        }
        if (items.size() == 0) {
            items.insertElementAt(newEntry, 0);
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            TileEntry entry = (TileEntry) items.elementAt(i);
            int cmpVal = entry.tile;
            if (cmpVal == WILD_A || cmpVal == WILD_B) {
                cmpVal -= 800;
            }
            // Inserts before the first entry whose key is not smaller, so equal tiles go ahead of
            // existing copies: adding 5 to 3,5,8 puts it at index 1.
            if (key <= cmpVal) {
                items.insertElementAt(newEntry, i);
                return;
            }
        }
        // The key is larger than every existing key, so the tile goes last.
        items.addElement(newEntry);
    }

    public final int removeFirst() {
        if (items.isEmpty()) return -1;
        int tile = ((TileEntry) items.firstElement()).tile;
        items.removeElementAt(0);
        return tile;
    }

    public final void markTile(int index) {
        // Out-of-range indexes are ignored.
        if (index < 0 || index > items.size() - 1) return;
        TileEntry entry = (TileEntry) items.elementAt(index);
        entry.marked = true;
    }

    public final int countMarked() {
        int count = 0;
        for (int i = 0; i < items.size(); i++) {
            TileEntry entry = (TileEntry) items.elementAt(i);
            if (entry.marked) {
                count++;
            }
        }
        return count;
    }

    /**
     * Marks every copy of the value, unlike markFirst.
     */
    public final void markByValue(int value) {
        for (int i = 0; i < items.size(); i++) {
            TileEntry entry = (TileEntry) items.elementAt(i);
            if (entry != null && entry.tile == value) {
                entry.marked = true;
            }
        }
    }

    /**
     * Rebuilds the list through insertSorted; the new entries start with open and marked set to
     * false, so earlier flags are lost.
     */
    public final void resort() {
        Vector saved = new Vector();
        for (int i = 0; i < items.size(); i++) {
            saved.addElement(new Integer(getTile(i)));
        }
        items.removeAllElements();
        for (int j = 0; j < saved.size(); j++) {
            insertSorted(((Integer) saved.elementAt(j)).intValue());
        }
    }

    /**
     * Marks only the first unmarked copy, so repeated calls mark successive copies; calls beyond
     * the count do nothing.
     */
    public final void markFirst(int tile) {
        for (int i = 0; i < items.size(); i++) {
            TileEntry entry = (TileEntry) items.elementAt(i);
            if (!entry.marked && entry.tile == tile) {
                entry.marked = true;
                return;
            }
        }
    }

    /**
     * Counts every entry with this value, marked or not.
     */
    public final int countTile(int tile) {
        int count = 0;
        for (int i = 0; i < items.size(); i++) {
            TileEntry entry = (TileEntry) items.elementAt(i);
            if (entry != null && entry.tile == tile) {
                count++;
            }
        }
        return count;
    }

    /**
     * Clears marks only; open flags stay as they are.
     */
    public final void unmarkAll() {
        for (int i = 0; i < items.size(); i++) {
            TileEntry entry = (TileEntry) items.elementAt(i);
            entry.marked = false;
        }
    }
}
