package tvgame.gamebase;

/**
 * Loads the pictures the hall screens share (the midlet's image fields and GameConfig.digits) from
 * the assets, once per Activity.
 */
final class Loader {
	/** The midlet whose pictures are loaded; a new Activity loads its own. */
	private static GameMIDletBase loadedFor = null;

	static synchronized void prepare() {
		GameMIDletBase midlet = GameMIDletBase.getInstance();
		if (midlet == null || loadedFor == midlet) {
			return;
		}
		midlet.slotFocusImage = BitmapUtil.loadBitmap(midlet, "hall/slot_focus.png");
		midlet.slotImage = BitmapUtil.loadBitmap(midlet, "hall/slot.png");
		midlet.slotEmptyImage = BitmapUtil.loadBitmap(midlet, "hall/slot_empty.png");
		midlet.backgroundImage = BitmapUtil.loadBitmap(midlet, "hall/background.png");
		midlet.hallBackground = BitmapUtil.loadBitmap(midlet, "hall/hall_bg.png");
		midlet.logoBitmap = BitmapUtil.loadBitmap(midlet, "hall/logo.png");
		midlet.footerBitmap = BitmapUtil.loadBitmap(midlet, "hall/footer.png");
		midlet.seatBitmap = BitmapUtil.loadBitmap(midlet, "hall/seat.png");
		midlet.readySeatBitmap = BitmapUtil.loadBitmap(midlet, "hall/seat_ready.png");
		for (int i = 0; i < GameConfig.digits.length; i++) {
			GameConfig.digits[i] = BitmapUtil.loadBitmap(midlet, "hall/digit_" + i + ".png");
		}
		loadedFor = midlet;
	}
}
