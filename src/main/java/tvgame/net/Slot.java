/*
 * A plain record of one slot's values, with -1 marking unset ids, kind and level and empty strings
 * for name and title; copyFrom and the copy constructor copy one slot into another.
 */
package tvgame.net;

public final class Slot {
	public int token;
	public int code;
	public short weight;
	public byte flags;
	public byte[] keyA = new byte[8];
	public byte[] keyB = new byte[8];
	public byte[] keyC = new byte[8];
	public int mainId;
	public int subId;
	public int energy;
	public int power;
	public int misses;
	public int hits;
	public int score;
	public int bonus;
	public int kind;
	public String name;
	public String title;
	public int state;
	public int level;
	public int timer;
	public boolean locked;
	public boolean ready;
	public String userKey = "";

	public Slot()
	{
		this.mainId=-1;
		this.subId=-1;
		this.energy=0;
		this.power=0;
		this.misses=0;
		this.hits=0;
		this.score=0;
		this.bonus=0;
		this.kind=-1;
		this.name="";
		this.title="";
		this.state=0;
		this.level=-1;
		this.timer=0;
		this.locked=false;
		for(int i=0; i<this.keyB.length; i++)
			this.keyB[i] = 0;
		for(int i=0; i<this.keyA.length; i++)
			this.keyA[i] = 0;
		for(int i=0; i<this.keyC.length; i++)
			this.keyC[i] = 0;
		this.ready= false;
	}
	public Slot(Slot o) {
		this.copyFrom(o);
	}
	/**
	 * Copies every field except token, flags and userKey, which a copy made by Slot(Slot) leaves
	 * at 0, 0 and an empty string. The key arrays stay this object's own and are passed to
	 * DataCodec.copyBytes as the second argument.
	 */
	public final void copyFrom(Slot o) {
		this.mainId=o.mainId;
		this.subId=o.subId;
		this.kind=o.kind;
		this.title=o.title;
		this.state=o.state;
		this.level=o.level;
		this.name=o.name;
		this.bonus=o.bonus;
		this.score=o.score;
		this.hits=o.hits;
		this.misses=o.misses;
		this.power=o.power;
		this.energy=o.energy;
		this.code=o.code;
		this.weight=o.weight;
		this.timer=o.timer;
		this.locked=o.locked;
		DataCodec.copyBytes(o.keyA, this.keyA);
		DataCodec.copyBytes(o.keyB, this.keyB);
		DataCodec.copyBytes(o.keyC, this.keyC);
		this.ready=o.ready;
	}
	/**
	 * True only when state is 2.
	 */
	public final boolean isActive() {
		return this.state==2;
	}
}
