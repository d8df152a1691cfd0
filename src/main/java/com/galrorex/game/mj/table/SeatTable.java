/*
 * Keeps a count and a tile list for each of four seats, offers queries on the counts, and has a
 * syncState that writes or reads them in TableUtil.mapSeat order.
 */
package com.galrorex.game.mj.table;

import com.galrorex.game.mj.logic.TableUtil;
import java.util.Vector;

public final class SeatTable {
    public int[] seatCounts;
    public Vector[] seatTiles;

    {
        this.seatCounts = new int[4];
        this.seatTiles = new Vector[4];
    }

    public SeatTable() {
        for (int i = 0; i < 4; ++i) {
            this.seatCounts[i] = 0;
            this.seatTiles[i] = new Vector();
        }
    }

    // walks the seats backwards from ctrPos and returns the first seat with the highest count, or -1 if all are zero
    public final int richestSeat(final int ctrPos) {
        int val = 0;
        int best = -1;
        int i = ctrPos;
        do {
            // The test is strict, so ties go to the first seat visited: counts {0, 5, 5, 2} from
            // ctrPos 2 visit seats 2, 1, 0, 3 and return 2.
            if (val < this.seatCounts[i]) {
                val = this.seatCounts[i];
                best = i;
            }
            i--;
            // Adding 4 before the modulo keeps the index from going negative when stepping back
            // from seat 0.
            i = (i + 4) % 4;
        } while (i != ctrPos);
        return best;
    }

    public final void reset() {
        for (int i = 0; i < 4; ++i) {
            this.seatCounts[i] = 0;
            this.seatTiles[i].removeAllElements();
        }
    }

    /**
     * An index outside 0..3 is ignored; otherwise the seat's list is replaced by the vector's
     * elements, which must be Integers.
     */
    public final void setSeat(final int index, final int count, final Vector vector) {
        if (index < 0 || index > 3) {
            return;
        }
        this.seatCounts[index] = count;
        this.seatTiles[index].removeAllElements();
        for (int i = 0; i < vector.size(); ++i) {
            this.seatTiles[index].addElement((Integer) vector.elementAt(i));
        }
    }

    /**
     * Writer and reader visit seats 0..3 through the same mapSeat, so written data returns to the
     * same seat; each seat is stored as its count, its tile count, then its tiles.
     */
    public final void syncState(final Vector vector, final boolean b) {
        if (b) {
            for (int i = 0; i < 4; ++i) {
                int mapSeat = TableUtil.mapSeat(i);
                TableUtil.writeInt(vector, this.seatCounts[mapSeat]);
                TableUtil.writeInt(vector, this.seatTiles[mapSeat].size());
                for (int j = 0; j < this.seatTiles[mapSeat].size(); ++j) {
                    TableUtil.writeInt(vector, (int) this.seatTiles[mapSeat].elementAt(j));
                }
            }
        } else {
            for (int k = 0; k < 4; ++k) {
                final int seat = TableUtil.mapSeat(k);
                this.seatCounts[seat] = TableUtil.readInt(vector);
                // Tiles read here are appended to the seat's existing list.
                for (int l = TableUtil.readInt(vector), n = 0; n < l; ++n) {
                    int tile = TableUtil.readInt(vector);
                    this.seatTiles[seat].addElement(new Integer(tile));
                }
            }
        }
    }

    public final boolean allZero() {
        for (int i = 0; i < 4; ++i) {
            if (this.seatCounts[i] != 0) {
                return false;
            }
        }
        return true;
    }

    public final int countNonZero() {
        int n = 0;
        for (int i = 0; i < 4; ++i) {
            if (this.seatCounts[i] != 0) {
                ++n;
            }
        }
        return n;
    }
}
