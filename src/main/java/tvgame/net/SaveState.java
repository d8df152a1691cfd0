/*
 * Adds a Progress and an Inventory to the save fields, and offers a copy constructor that builds a
 * separate copy of another SaveState.
 */
package tvgame.net;

public final class SaveState extends SaveBase {
	public Progress progress;
	public Inventory inventory;

	public SaveState()
	{
		this.progress = new Progress();
		this.inventory = new Inventory();
	}
	/**
	 * Copies every base and Progress field, and every Inventory field except weight. The Vectors
	 * stay this object's own: progress.data takes the same Integer elements, which must be Integer
	 * or the cast throws, and each inventory entry is rebuilt through new RecordList.
	 */
	public SaveState(SaveState o) {
		this.progress = new Progress();
		this.inventory = new Inventory();
		super.id=o.id;
		super.rank=o.rank;
		super.count=o.count;
		super.label=o.label;
		DataCodec.copyBytes(o.data, this.data);
		super.flags=o.flags;
		this.progress.command=o.progress.command;
		this.progress.mode=o.progress.mode;
		this.progress.extra=o.progress.extra;
		this.progress.coins=o.progress.coins;
		this.progress.seat=o.progress.seat;
		this.progress.data.removeAllElements();
		for (int i=0; i<o.progress.data.size(); i++)
			this.progress.data.addElement((Integer)o.progress.data.elementAt(i));
		this.progress.param=o.progress.param;
		this.progress.health=o.progress.health;
		this.progress.rank=o.progress.rank;
		this.progress.gameId=o.progress.gameId;
		this.progress.count=o.progress.count;
		this.progress.flags=o.progress.flags;
		this.inventory.slotIndex=o.inventory.slotIndex;
		this.inventory.maxUsed=o.inventory.maxUsed;
		this.inventory.capacity=o.inventory.capacity;
		this.inventory.pack.copyFrom(o.inventory.pack);
		this.inventory.entries.removeAllElements();
		for (int i=0; i<o.inventory.entries.size(); i++)
			this.inventory.entries.addElement(new RecordList((RecordList)o.inventory.entries.elementAt(i)));
		this.inventory.used=o.inventory.used;
		this.inventory.label=o.inventory.label;
	}
}
