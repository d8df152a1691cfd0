package tvgame.net;

import java.util.Vector;

public final class Progress {
	public int coins;
	public Vector data;
	public int mode;
	public int command;
	public int param;
	public int extra;
	public int seat;
	public int count;
	public int gameId;
	public int rank;
	public int health;
	public short flags;

	/**
	 * -1 marks each counter as unset. Only mode and flags start at 0, and data starts empty.
	 */
	public Progress() {
		this.data = new Vector();
		this.mode = 0;
		this.command = -1;
		this.param = -1;
		this.extra = -1;
		this.seat = -1;
		this.count = -1;
		this.gameId = -1;
		this.rank = -1;
		this.health = -1;
		this.flags = 0;
	}
}
