/*
 * A data holder with no logic: a pack RecordList, an entries Vector and counters where -1 marks
 * unset; SaveState copies it field by field.
 */
package tvgame.net;

import java.util.Vector;

public final class Inventory {
	public short weight;
	public RecordList pack;
	public Vector entries;
	public int capacity;
	public String label;
	public int used;
	public int maxUsed;
	public int slotIndex;

	public Inventory() {
		this.pack = new RecordList(6);
		this.entries = new Vector();
		this.capacity = -1;
		this.label = "";
		this.used = 0;
		this.maxUsed = -1;
		this.slotIndex = -1;
	}
}
