package tvgame.net;

import java.util.Vector;

public final class Progress {
	public int coins;
	public Vector cards;
	public int mode;
	public int lives;
	public int seed;
	public int gold;
	public int stage;
	public int xp;
	public int tier;
	public int speed;
	public int health;
	public short flags;

	/**
	 * -1 marks each counter as unset. Only mode and flags start at 0, and cards starts empty.
	 */
	public Progress() {
		this.cards = new Vector();
		this.mode = 0;
		this.lives = -1;
		this.seed = -1;
		this.gold = -1;
		this.stage = -1;
		this.xp = -1;
		this.tier = -1;
		this.speed = -1;
		this.health = -1;
		this.flags = 0;
	}
}
