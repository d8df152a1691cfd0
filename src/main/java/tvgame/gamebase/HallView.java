/*
 * Draws and drives the hall where a player picks a table and seat in a networked game room. The
 * hall is a paged grid of tables, composed into the off-screen backBuffer and put on screen when
 * render(true) posts message 1000 to handleMessage. Keys, digit shortcuts and touches move a table
 * cursor (cursor, scrollOffset, visibleEnd) and a seat cursor (cursorActive, cursorSlot), and open
 * the shared input box for table numbers, passwords and table requests. A chosen seat goes through
 * onSeatClicked to the registry held by DataCodec. A thread started by the constructor repaints
 * the title strip about three times a second, times out the info popup and re-renders when the
 * registry asks; render, onSeatClicked and that title drawing all take the view's lock.
 */
package tvgame.gamebase;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import com.game.menu.res.Ids;
import com.game.menu.res.Layouts;

import tvgame.net.DataCodec;
import tvgame.net.Player;
import tvgame.net.RecordList;
import tvgame.net.Registry;
import tvgame.net.RoomClient;
import tvgame.net.Server;
import tvgame.net.Slot;

public final class HallView extends GameView implements Runnable {
	/**
	 * The menu dialog opened by showMenu; each call replaces it with a new one whose two button
	 * listeners receive this view.
	 */
	AlertDialog dialog;
	protected GameMIDletBase game;
	protected Bitmap backBuffer;
	private CanvasPainter painter;
	/**
	 * True while the cursor picks a seat (cursorSlot) at the table under cursor rather than a
	 * table; Enter turns it on, and pressing a direction again on the seat already on that side,
	 * or tapping another table without a handler, turns it off.
	 */
	protected boolean cursorActive = false;
	/**
	 * Top-left corner of the seat info popup, recomputed by drawInfoPanel each time it draws.
	 */
	protected int popupX;
	protected int popupY;
	protected boolean found;
	/**
	 * Index of the first table on the current page; tableTop counts rows from it, so changing it
	 * moves every table on screen.
	 */
	protected int scrollOffset;
	/**
	 * One past the last table index drawn on the page; the cursor moves clamp the cursor below it,
	 * and drawTables paints background over page slots at or beyond it.
	 */
	protected int visibleEnd;
	/**
	 * Table index where the next autoSeat scan starts; resetState sets it back to 0.
	 */
	private int scanIndex = 0;
	protected int touchX;
	protected int touchY;
	protected int touchSize;
	/**
	 * Where the game-type flag was last placed; drawTables sets it for each seat drawn at a table
	 * with revision 0.
	 */
	protected int flagX;
	protected int flagY;
	/**
	 * Loaded in the constructor inside one try block, so a failed load leaves that bitmap and
	 * every one after it null.
	 */
	protected Bitmap handBitmap = null;
	protected Bitmap flagsBitmap = null;
	protected Bitmap siteFlagBitmap = null;
	protected Bitmap quickBitmap = null;
	protected Bitmap tableBitmap = null;
	protected Bitmap boxBitmap = null;
	protected Bitmap sitBoxBitmap = null;
	protected Bitmap lockBitmap = null;
	protected Bitmap listBgBitmap = null;
	protected Bitmap bgBitmap = null;
	/**
	 * Layout of the info popup: panelHeight is 7 * 25 + 5 = 180, room for the seven text lines
	 * drawInfoPanel writes lineHeight apart after a 3 pixel top padding.
	 */
	static protected int markerWidth = 8;
	static protected int lineHeight = 25;
	static protected int panelWidth = 160;
	static protected int panelHeight = lineHeight * 7 + 5;

	/**
	 * x of a table: its column times a sixth of the table sheet's width, plus a 192 pixel margin.
	 * With a 1044 pixel sheet and 4 columns, table 6 is in column 2 at 2 * 1044 / 6 + 192 = 540.
	 */
	protected int tableLeft(final int tableNum) {
		return tableNum % GameConfig.columns * tableBitmap.getWidth() / 6 + 192;
	}

	/**
	 * y of a table: its row counted from scrollOffset times the sheet height, plus 104. With 4
	 * columns and scrollOffset 8, table 13 is in row (13 - 8) / 4 = 1.
	 */
	protected int tableTop(final int tableNum) {
		return (tableNum - scrollOffset) / GameConfig.columns * tableBitmap.getHeight() + 104;
	}

	/**
	 * x of a seat avatar: seat 0 near the left edge (+11), seat 1 near the right (+127), seats 2
	 * and 3 centred (+69); any other seat number falls back to seat 0's position.
	 */
	protected int seatLeft(final int tableNum, final int seatNum) {

		switch (seatNum) {
		case 0:
			return tableLeft(tableNum) + 11;
		case 1:
			return tableLeft(tableNum) + 127;
		case 2:
		case 3:
			return tableLeft(tableNum) + 69;
		default:
			break;
		}

		return tableLeft(tableNum) + 11;

	}

	/**
	 * y of a seat avatar: seats 0 and 1 at mid-height (+69), seat 2 at the top (+11), seat 3 at
	 * the bottom (+127); others as seat 0.
	 */
	protected int seatTop(final int tableNum, final int seatNum) {

		switch (seatNum) {
		case 0:
		case 1:
			return tableTop(tableNum) + 69;
		case 2:
			return tableTop(tableNum) + 11;
		case 3:
			return tableTop(tableNum) + 127;
		default:
			break;
		}

		return tableTop(tableNum) + 69;
	}

	/**
	 * Reference point for the hand and flag markers: a twelfth of the sheet width to the right of
	 * the table's left edge and half the sheet height down.
	 */
	protected int markerLeft(final int tableNum) {
		return tableLeft(tableNum) + tableBitmap.getWidth() / 12;
	}

	protected int markerTop(final int tableNum) {
		return tableTop(tableNum) + tableBitmap.getHeight() / 2;
	}

	/**
	 * Whether drawTables writes seat names; it starts from GameMIDletBase.showNames and key code 8
	 * toggles it.
	 */
	protected boolean showInfo = GameMIDletBase.showNames;
	/**
	 * Set after the seat password is entered so that the repeated onSeatClicked gets past the
	 * password box for a locked table; every request onSeatClicked sends clears it again.
	 */
	private boolean confirmed;
	/**
	 * headerDirty makes the next render repaint the whole background and header, infoDirty the
	 * footer line; render clears both after drawing.
	 */
	public boolean headerDirty;
	public boolean infoDirty;
	public boolean enabled;
	private String titleText;
	/**
	 * Times of table taps and seat Enter presses, stored as decimal strings of the low 32 bits of
	 * the clock; only the last two entries are compared, to filter out repeats.
	 */
	List tapTimes = new ArrayList<>();
	private int lastTapTime = (int) System.currentTimeMillis();

	/**
	 * Loads the hall bitmaps, creates the design-size backBuffer the painter draws into, starts
	 * the refresh thread and composes the first page. A failed image load is printed and not
	 * rethrown. render(false) composes the frame without posting message 1000.
	 */
	public HallView(final android.content.Context context, final GameMIDletBase parent) {
		super(context, parent);
		this.confirmed = false;
		this.headerDirty = true;
		this.infoDirty = true;
		this.enabled = true;
		this.titleText = null;
		this.game = parent;

		try {
			this.handBitmap = BitmapUtil.loadBitmap(this.game, "hall/d_hand.png");
			this.flagsBitmap = BitmapUtil.loadBitmap(this.game, "hall/d_flags.png");
			this.siteFlagBitmap = BitmapUtil.loadBitmap(this.game, "hall/d_siteFlag.png");
			this.quickBitmap = BitmapUtil.loadBitmap(this.game, "hall/d_quick.png");
			this.tableBitmap = BitmapUtil.loadBitmap(this.game, "hall/d_table.png");
			this.boxBitmap = BitmapUtil.loadBitmap(this.game, "hall/d_box.png");
			this.sitBoxBitmap = BitmapUtil.loadBitmap(this.game, "hall/d_sitBox.png");
			this.lockBitmap = BitmapUtil.loadBitmap(this.game, "hall/d_lock.png");
			this.listBgBitmap = BitmapUtil.loadBitmap(this.game, "hall/d_listBg.png");

			this.bgBitmap = BitmapUtil.loadBitmap(this.game, "hall/hall_bg2.png");
		} catch (Exception e) {
			e.printStackTrace();
		}

		this.backBuffer = Bitmap.createBitmap(designWidth, designHeight, Bitmap.Config.ARGB_8888);
		this.painter = new CanvasPainter(new Canvas(this.backBuffer));
		this.found = false;

		if (bgBitmap != null) {
			this.painter.drawBitmapAligned(this.bgBitmap, 0, 0, 20);
		}
		this.touchX = 0;
		this.touchY = 0;
		this.touchSize = 0;
		this.flagX = 0;

		this.thread = new Thread(this);
		this.thread.start();

		this.scrollOffset = 0;
		this.visibleEnd = GameConfig.pageSize;
		this.render(false);
	}

	public static void prepare() {
	}

	/**
	 * Purpose of the open input box as handleKey reads it on confirm or cancel: 0 table number, 1
	 * seat password, 2 table password, 3 and 4 table requests.
	 */
	private byte mode;

	/**
	 * mode is updated even when the input box is already open; the box then keeps its state and a
	 * later confirm is handled under the new mode. Otherwise each case sets the box's title image
	 * (none for the password boxes) and the other init arguments, then clears it.
	 */
	private void showMode(final byte type) {
		mode = type;

		if (!this.game.inputBox.isActive()) {
			switch (type) {
			case 0:
				this.game.inputBox.init("hall/d_title1.png", 3, false);
				this.game.inputBox.reset();
				break;
			case 1:
				this.game.inputBox.init(null, 12, true);
				this.game.inputBox.reset();
				break;
			case 2:
				this.game.inputBox.init(null, 12, true);
				this.game.inputBox.reset();
				break;
			case 3:
				this.game.inputBox.init("hall/d_title2.png", 9, false);
				this.game.inputBox.reset();
				break;
			case 4:
				this.game.inputBox.init("hall/d_title3.png", 9, false);
				this.game.inputBox.reset();
			default:
				break;
			}
		}

	}

	protected boolean infoVisible = false;
	protected int cursor = 0;
	protected int cursorSlot = 0;

	/**
	 * Clearing titleText makes the next header render look up the room name again from serverList.
	 */
	private void leaveTable() {
		if (DataCodec.getInstance().handler != null) {
			DataCodec.getInstance().handler.leaveRoom();
		}
		this.titleText = null;
		this.game.backToRooms();
	}

	/**
	 * Scans every container for the one with index tableNumber and reports whether it holds a
	 * record with subId slot; also false when there is no handler. autoSeat takes false to mean a
	 * free seat.
	 */
	private static boolean hasSlot(final int tableNumber, final int slot) {
		if (DataCodec.getInstance().handler != null) {
			for (int i = 0; i < DataCodec.getInstance().handler.containers.size(); ++i) {
				final RecordList table = (RecordList) DataCodec.getInstance().handler.containers
						.elementAt(i);
				if (tableNumber == table.index) {
					for (int j = 0; j < table.records.size(); ++j) {
						if (slot == ((Slot) table.records.elementAt(j)).subId) {
							return true;
						}
					}
				}
			}

		}
		return false;
	}

	/**
	 * Moves the table cursor up one row. Off the page's top row the cursor just moves. On the top
	 * row of a later page the page moves up one row as well: with 4 columns and pageSize 8,
	 * scrollOffset 8 and cursor 9 become 4 and 5, with visibleEnd 12.
	 */
	private void scrollBackward() {
		if (cursor >= scrollOffset + GameConfig.columns) {
			cursor -= GameConfig.columns;
		} else if (scrollOffset > 0) {
			scrollOffset -= GameConfig.columns;
			visibleEnd = scrollOffset + GameConfig.pageSize;
			cursor -= GameConfig.columns;
		} else {
			visibleEnd = RoomClient.tableCount;
			// Up from the top row of the first page wraps to the last page. scrollOffset is
			// rounded up to a row start and the cursor keeps its column on the bottom row. With 4
			// columns, pageSize 8, tableCount 30 and cursor 1, this gives offset 24, visibleEnd 30
			// and cursor 29.
			scrollOffset = RoomClient.tableCount - GameConfig.pageSize;
			if (scrollOffset < 0) {
				scrollOffset = 0;
			}
			final int offset = scrollOffset % GameConfig.columns;
			if (offset != 0) {
				scrollOffset += GameConfig.columns - offset;
			}
			cursor = scrollOffset + GameConfig.pageSize - (GameConfig.columns - cursor % GameConfig.columns);
			if (cursor >= visibleEnd) {
				cursor = visibleEnd - 1;
			}
		}
	}

	/**
	 * Moves the cursor down one row. Above the page's bottom row it just moves, clamped to the
	 * last table. On the bottom row it scrolls one row while tables remain, else it wraps to the
	 * first page in the same column. With 4 columns, 2 rows, pageSize 8 and tableCount 30, cursor
	 * 6 on page 0 gives scrollOffset 4, visibleEnd 12 and cursor 10; cursor 29 on the last page
	 * wraps to 0, 8 and 1.
	 */
	private void scrollForward() {
		if (cursor < scrollOffset + GameConfig.columns * (GameConfig.rows - 1)) {
			cursor = cursor + GameConfig.columns;
			if (cursor >= visibleEnd) {
				cursor = visibleEnd - 1;
			}
		} else if (visibleEnd < RoomClient.tableCount) {
			scrollOffset = scrollOffset + GameConfig.columns;
			visibleEnd = visibleEnd + GameConfig.columns;
			if (visibleEnd > RoomClient.tableCount) {
				visibleEnd = RoomClient.tableCount;
			}
			cursor = cursor + GameConfig.columns;
			if (cursor >= visibleEnd) {
				cursor = visibleEnd - 1;
			}
		} else {
			scrollOffset = 0;
			visibleEnd = GameConfig.pageSize;
			if (visibleEnd > RoomClient.tableCount) {
				visibleEnd = RoomClient.tableCount;
			}
			cursor = cursor % GameConfig.columns;
			if (cursor >= visibleEnd) {
				cursor = visibleEnd - 1;
			}
		}
	}

	/**
	 * Handles table-cursor keys: up and down page through scrollBackward and scrollForward, left
	 * and right wrap within the row, Enter starts seat selection at seat 0 with the info popup
	 * shown, and Menu opens the function dialog.
	 */
	private void moveCursor(final int keyCode) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			scrollBackward();
			break;

		case KeyEvent.KEYCODE_DPAD_DOWN:
			scrollForward();
			break;

		case KeyEvent.KEYCODE_DPAD_RIGHT:
			cursor = cursor + 1;
			// Landing on a multiple of columns means the cursor left its row, so it returns to the
			// row's first table. Past visibleEnd on a short last row it steps back by visibleEnd %
			// columns: with 4 columns and visibleEnd 30, cursor 29 becomes 30 and then 28.
			if (cursor > 0 && cursor % GameConfig.columns == 0) {
				cursor = cursor - GameConfig.columns;
			} else if (cursor >= visibleEnd) {
				cursor = cursor - visibleEnd % GameConfig.columns;
			}
			break;

		case KeyEvent.KEYCODE_DPAD_LEFT:
			// From a row's first table the cursor jumps to the row's last one, clamped on a short
			// row: cursor 28 with visibleEnd 30 gives 31 and then 29.
			if (cursor % GameConfig.columns == 0) {
				cursor = cursor + GameConfig.columns - 1;
				if (cursor >= visibleEnd) {
					cursor = visibleEnd - 1;
				}
			} else {
				cursor = cursor - 1;
			}
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			cursorActive = true;
			cursorSlot = 0;
			infoVisible = true;
			// Restarts the 2800 ms timer after which run hides the popup.
			lastTouchTime = System.currentTimeMillis();
			break;
		case KeyEvent.KEYCODE_MENU:
			showMenu();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds an AlertDialog around the menuDialog layout, shows it, then attaches listeners to its
	 * two buttons; dialog keeps the reference.
	 */
	private void showMenu() {
		System.out.println("xxxxxxxxxxxx");
		LayoutInflater inflater = LayoutInflater.from(game);
		System.out.println("xxxxxxxxxxxx");
		View content = inflater.inflate(Layouts.menuDialog, null);
		Button autoSeatButton = (Button) content.findViewById(Ids.cancelButton);
		Button cancelButton = (Button) content.findViewById(Ids.noticeButton);
		dialog = new AlertDialog.Builder(game).setTitle("功能").setView(content).create();
		dialog.show();
		autoSeatButton.setOnClickListener(new AutoSeatListener(this));
		cancelButton.setOnClickListener(new CancelMenuListener(this));
	}

	/**
	 * Composes the current page into backBuffer. First come table frames and labels for each page
	 * slot, then locks, seats, hand markers, game flags and names taken from the handler's
	 * containers for tables on the page.
	 */
	private void drawTables() {
		for (int i = scrollOffset; i < scrollOffset + GameConfig.pageSize; ++i) {
			if (i < visibleEnd) {
				// The sheet frame comes from the seat count and the table's parity, frame (maxSize
				// - 2) * 2 + i % 2, so maxSize 4 and table 5 use frame 5 at source x 870.
				painter.drawBitmapRegion(
						tableBitmap,
						((RecordList.maxSize - 2) * 2 + i % 2) * 174,
						0,
						174,
						174,
						tableLeft(i), tableTop(i));
				// Labels are 1-based; from index 9 (label 10) two digits are drawn, tens at +144
				// and units at +156, so index 14 shows 1 and 5.
				if (i > 8) {
					painter.drawBitmapAligned(GameConfig.digits[(i + 1) / 10],
							tableLeft(i) + 144, tableTop(i) + 149, 0);
					painter.drawBitmapAligned(GameConfig.digits[(i + 1) % 10],
							tableLeft(i) + 156, tableTop(i) + 149, 0);
				} else {
					painter.drawBitmapAligned(GameConfig.digits[i + 1], tableLeft(i) + 156,
							tableTop(i) + 149, 0);
				}
			} else {
				// Slots past visibleEnd on a short last page get the hall background copied over
				// them, so tables from an earlier page do not stay visible.
				painter.drawBitmapRegion(game.hallBackground, tableLeft(i) + 0,
						tableTop(i) + 0, 174,
						174, tableLeft(i), tableTop(i));
			}
		}
		if (DataCodec.getInstance().handler != null
				&& DataCodec.getInstance().handler.containers != null) {
			for (int j = 0; j < DataCodec.getInstance().handler.containers.size(); ++j) {

				final RecordList table = (RecordList) DataCodec.getInstance().handler.containers
						.elementAt(j);
				if (table != null && table.index >= scrollOffset
						&& table.index < visibleEnd) {
					if (table.locked) {
						painter.drawBitmapAligned(lockBitmap,
								tableLeft(table.index) + 20, tableTop(table.index) + 13,
								0);
					}
					// In registry mode 5 with errorCode other than 201, seat records are not
					// drawn; every seat of the tables at page offsets 1, 3, 5 and 7 is drawn as
					// seatBitmap instead.
					if (DataCodec.getInstance().handler.getMode() == 5
							&& DataCodec.getInstance().errorCode != 201) {
						if (table.index == scrollOffset + 1
								|| table.index == scrollOffset + 3
								|| table.index == scrollOffset + 5
								|| table.index == scrollOffset + 7) {
							for (int p = 0; p < RecordList.maxSize; ++p) {
								painter.drawBitmapAligned(game.seatBitmap,
										seatLeft(table.index, p),
										seatTop(table.index, p), 0);
							}
						}
					} else {
						for (int k = 0; k < table.records.size(); ++k) {
							final Slot seat = (Slot) table.records.elementAt(k);
							// Records that are not active are drawn as seats: seatBitmap at level
							// 0, readySeatBitmap at any other level.
							if (seat != null && !seat.isActive()) {
								if (seat.level == 0) {
									painter.drawBitmapAligned(game.seatBitmap,
											seatLeft(table.index, seat.subId),
											seatTop(table.index, seat.subId),
											0);
								} else {
									painter.drawBitmapAligned(game.readySeatBitmap,
											seatLeft(table.index, seat.subId),
											seatTop(table.index, seat.subId),
											0);
								}

								// The hand marker goes on the seat's side of the marker point: 27
								// pixels left for seat 0, 8 right for seat 1, 27 up for seat 2 and
								// 8 down for seat 3, with -9 on the other axis.
								if (seat.locked && table.revision != 0) {
									final int handLeft;
									switch (seat.subId) {
									case 0:
										handLeft = markerLeft(table.index) - 27;
										break;
									case 1:
										handLeft = markerLeft(table.index) + 27 - 19;
										break;
									case 2:
									case 3:
										handLeft = markerLeft(table.index) - 9;
										break;
									default:
										handLeft = markerLeft(table.index) - 9;
										break;
									}
									final int handTop;
									switch (seat.subId) {
									case 0:
									case 1:
										handTop = markerTop(table.index) - 9;
										break;
									case 2:
										handTop = markerTop(table.index) - 27;
										break;
									case 3:
										handTop = markerTop(table.index) + 27 - 19;
										break;
									default:
										handTop = markerTop(table.index) - 9;
										break;
									}
									painter.drawBitmapAligned(handBitmap,
											handLeft,
											handTop,
											0);
								}
								// At tables with revision 0 the flag is a 32 by 20 cell of
								// flagsBitmap chosen by handler.gameType; types not listed draw no
								// flag.
								if (table.revision == 0) {
									flagX = markerLeft(table.index) - 16;
									flagY = markerTop(table.index) - 10;
									switch (DataCodec.getInstance().handler.gameType) {
									case 1:
										painter.drawBitmapRegion(flagsBitmap,
												0, 0, 32, 20, flagX, flagY);
										break;
									case 2:
										painter.drawBitmapRegion(flagsBitmap,
												32, 0, 32, 20, flagX, flagY);
										break;
									case 3:
										painter.drawBitmapRegion(flagsBitmap,
												192, 0, 32, 20, flagX, flagY);
										break;
									case 6:
									case 7:
									case 8:
									case 9:
									case 10:
									case 11:
									case 12:
									case 13:
									case 14:
									case 15:
									case 16:
									case 17:
									case 18:
									case 19:
									case 20:
									case 22:
									case 24:
										painter.drawBitmapRegion(flagsBitmap,
												160, 0, 32, 20, flagX, flagY);
										break;
									case 26:
									case 27:
									case 28:
									case 29:
									case 30:
									case 31:
									case 32:
										painter.drawBitmapRegion(flagsBitmap,
												64, 0, 32, 20, flagX, flagY);
										break;
									default:
										break;
									}
								}
								if ((showInfo)) {
									try {
										String name = seat.title;
										int nameLeft;
										int nameTop;
										// Names over 8 characters are cut to 8 plus an ellipsis.
										// Seats 0 and 1 put the name 3 pixels under the avatar,
										// seats 2 and 3 to its right, 14 pixels above its bottom.
										// Any exception, such as from a null title, skips only
										// that name.
										if (seat.title.length() > 8) {
											name = seat.title.substring(0, 8)
													+ "...";
										}
										if (seat.subId == 0) {
											nameLeft = seatLeft(
													table.index, seat.subId);
											nameTop = seatTop(table.index,
													seat.subId)
													+ game.seatBitmap.getHeight() + 3;
											painter.setTextSize(10);
											painter.setColor(0xffffff);
											painter.drawText(name, nameLeft,
													nameTop);
										} else if (seat.subId == 1) {
											nameLeft = seatLeft(
													table.index, seat.subId);
											nameTop = seatTop(table.index,
													seat.subId)
													+ game.seatBitmap.getHeight() + 3;
											painter.setTextSize(10);
											painter.setColor(0xffffff);
											painter.drawText(name, nameLeft,
													nameTop);

										} else {
											nameLeft = seatLeft(
													table.index, seat.subId)
													+ game.seatBitmap.getWidth() + 2;
											nameTop = seatTop(table.index,
													seat.subId)
													+ game.seatBitmap.getHeight() - 14;
											painter.setTextSize(10);
											painter.setColor(0xffffff);
											painter.drawText(name, nameLeft,
													nameTop);

										}
									} catch (Exception e) {
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Draws the stats popup for the selected seat while seat selection is active. It needs a
	 * container for the cursor table on the current page and a record whose subId is cursorSlot;
	 * the first match is drawn and the method returns. Without a match nothing is drawn and
	 * infoVisible is set.
	 */
	private void drawInfoPanel() {
		if (this.cursorActive) {
			for (int i = 0; i < DataCodec.getInstance().handler.containers.size(); ++i) {
				if (DataCodec.getInstance().handler == null) {
					return;
				}
				final RecordList table = (RecordList) DataCodec.getInstance().handler.containers
						.elementAt(i);
				if (table != null && table.index == cursor
						&& table.index >= scrollOffset && table.index < visibleEnd) {
					for (int k = 0; k < table.records.size(); ++k) {
						final Slot seat = (Slot) table.records.elementAt(k);
						if (seat != null && !seat.isActive()
								&& hasSlot(cursor, cursorSlot)
								&& seat.subId == cursorSlot) {
							// The popup hangs below the seat, except on the page's last row, where
							// it sits panelHeight above the seat; with pageSize 8 and 4 columns,
							// cursor offsets 4 to 7 open upward.
							if (cursor - scrollOffset < GameConfig.pageSize
									- GameConfig.columns) {
								popupX = seatLeft(table.index, seat.subId);
								popupY = seatTop(table.index, seat.subId)
										+ game.seatBitmap.getHeight();
							} else {
								popupX = seatLeft(table.index, seat.subId);
								popupY = seatTop(table.index, seat.subId)
										- panelHeight;
							}
							// On the rightmost column, seats 1 to 3 get the popup right-aligned to
							// the avatar's right edge so it stays inside the screen.
							if (this.cursor % GameConfig.columns == GameConfig.columns - 1
									&& (cursorSlot == 1 || cursorSlot == 2 || cursorSlot == 3)) {
								popupX = seatLeft(table.index, seat.subId)
										+ game.seatBitmap.getWidth() - panelWidth;
							}

							final int tipLeft = this.popupX;
							final int tipTop = this.popupY;
							painter.setColor(0xffffff);
							painter.drawLine(tipLeft, tipTop, tipLeft, tipTop
									+ panelHeight);
							painter.drawLine(tipLeft, tipTop, tipLeft
									+ panelWidth, tipTop);
							painter.setColor(0x296785);
							painter.drawLine(tipLeft + panelWidth, tipTop,
									tipLeft + panelWidth, tipTop + panelHeight);
							painter.drawLine(tipLeft, tipTop + panelHeight,
									tipLeft + panelWidth, tipTop + panelHeight);
							painter.setColor(0x9deb64);
							painter.fillRect(tipLeft, tipTop, panelWidth,
									panelHeight);
							painter.setColor(0x50961d);
							painter.fillRect(tipLeft, tipTop, markerWidth,
									panelHeight);

							// The second of the seven lines shows keyC formatted by
							// DataCodec.toDecimalString in registry mode 1, and score in any other
							// mode.
							int textY = tipTop + 3;
							painter.setColor(0x33);
							painter.setTextSize(18);

							painter.drawText(seat.title, tipLeft + markerWidth + 5,
									textY);
							textY += lineHeight;
							if (DataCodec.getInstance().handler.getMode() == 1) {
								painter.drawText("财富：" + DataCodec.toDecimalString(seat.keyC, false), tipLeft + markerWidth + 5, textY);
							} else {
								painter.drawText("积分：" + seat.score, tipLeft + markerWidth + 5, textY);
							}
							textY += lineHeight;
							painter.drawText("级别：" + seat.name, tipLeft + markerWidth + 5, textY);
							textY += lineHeight;
							painter.drawText("赢：" + seat.hits, tipLeft + markerWidth + 5, textY);
							textY += lineHeight;
							painter.drawText("输：" + seat.misses,
									tipLeft + markerWidth + 5, textY);
							textY += lineHeight;
							painter.drawText("和：" + seat.power, tipLeft + markerWidth + 5, textY);
							textY += lineHeight;
							painter.drawText("断线率：" + seat.energy, tipLeft + markerWidth + 5, textY);

							// Restores the text size and colour that the rest of render draws
							// with.
							painter.setTextSize(30);
							painter.setColor(0xffffff);
							return;
						}
					}
				}
			}
			infoVisible = true;
			return;
		}

	}

	/**
	 * Turns a chosen table and seat into a request. With leavePending it leaves the table as Back
	 * does. Otherwise it marks the view busy and calls applyState(false, 792); while the handler
	 * is playing and header flag bit 2 is set, it only calls applyState(false, 793).
	 */
	private synchronized void onSeatClicked(final int index, final int subId) {
		boolean occupied;
		occupied = false;
		if (GameMIDletBase.leavePending) {
			DataCodec.ready = false;
			resetState();
			leaveTable();
			render(true);
		} else {

			busy = true;
			DataCodec.getInstance().handler.session.callback.applyState(false, 792);
			if (DataCodec.getInstance().handler.isPlaying() && (DataCodec.getInstance().header.flags & 2) == 2) {
				DataCodec.getInstance().handler.session.callback.applyState(false, 793);

			} else {

				final RecordList table = DataCodec.getInstance().handler.findContainer(index);
				final Registry conn = DataCodec.getInstance().handler;
				// occupied means the seat already holds a record with level >= 0. A subId outside 0 to
				// maxSize-1 always counts as a free seat.
				if (subId >= 0 && subId < RecordList.maxSize) {
					final RecordList target = conn.findContainer(index);
					if (target != null) {
						final Slot seat = target.findById(subId);
						if (seat != null && seat.level >= 0) {
							occupied = true;
						}
					}
				}

				if (occupied) {
					// an occupied seat can only be watched at a table without revision
					if (table.revision == 0) {
						// gameType 9 refuses watching with a toast. Otherwise seatPending is set,
						// which blocks seat taps and Enter until it is cleared, for example by
						// cancelling the password box.
						if (DataCodec.getInstance().handler.gameType == 9) {
							BitmapUtil.showToast(this.game, "该游戏不允许旁观哦！");
						} else {
							GameMIDletBase.seatPending = true;
							if (DataCodec.getInstance().errorCode != 201
									&& DataCodec.getInstance().handler.getMode() == 5) {
								DataCodec.getInstance().handler.session.callback
										.applyState(false, 792);
								DataCodec.getInstance().handler.selectSeat(true, -1, -1);
								DataCodec.getInstance().handler.selectSeat(false, index, subId);
								confirmed = false;
							} else if (table.locked && !confirmed) {
								this.cursorSlot = subId;
								showMode((byte) 1);
							} else {
								DataCodec.getInstance().handler.session.callback
										.applyState(false, 792);
								DataCodec.getInstance().handler.selectSeat(true, -1, -1);
								DataCodec.getInstance().handler.sitDown(index, subId);
								confirmed = false;
							}
						}
					}
				} else {
					// For a free seat, errorCode 200 or 201 only calls applyState(false, 791) and
					// sends no request.
					if (DataCodec.getInstance().errorCode == 200) {
						DataCodec.getInstance().handler.session.callback
								.applyState(false, 791);
					} else if (DataCodec.getInstance().errorCode == 201) {
						DataCodec.getInstance().handler.session.callback
								.applyState(false, 791);
					} else {
						// A locked table first opens the password box (mode 1). Confirming it sets
						// confirmed and calls back in with cursor and cursorSlot, so cursorSlot is
						// set to this seat (a touch picks a seat without moving cursorSlot).
						if (table.locked && !confirmed) {
							this.cursorSlot = subId;
							showMode((byte) 1);
						} else {
							GameMIDletBase.seatPending = true;

							DataCodec.getInstance().handler.session.callback
									.applyState(false, 792);
							DataCodec.getInstance().handler.selectSeat(true, -1, -1);
							DataCodec.getInstance().handler.selectSeat(false, index, subId);
							confirmed = false;
						}
					}
				}
			}
		}

	}

	/**
	 * Returns to the first page with no seat selection, restarts the autoSeat scan and closes the
	 * input box; both leave paths call it first.
	 */
	private void resetState() {
		scrollOffset = 0;
		visibleEnd = GameConfig.pageSize;
		cursor = 0;
		cursorActive = false;
		cursorSlot = 0;
		this.scanIndex = 0;
		this.game.inputBox.deactivate();
	}

	@Override
	public void updateGame() {

	}

	@Override
	public void render(final CanvasPainter painter) {
		if (this.backBuffer != null) {
			painter.drawBitmapAligned(this.backBuffer, 0, 0, 0);
		}
	}

	/**
	 * Result of the last inputBox.handleKey call: handleKey treats 1 as confirm and -1 as cancel.
	 */
	private int keyResult;
	private boolean rendering;

	private int frameCounter;

	/**
	 * Composes one frame into backBuffer. With no handler it returns before the try, so no message
	 * is posted. With postFrame, the finally block posts message 1000 even after an exception, and
	 * handleMessage then calls drawFrame.
	 */
	public synchronized void render(boolean postFrame) {
		if (DataCodec.getInstance().handler == null) {

			return;
		}
		try {
			this.painter.setTextSize(30);
			// A header repaint clears to the hall background, calls syncState, looks up titleText
			// once from the selected game and room, and draws the quick button at 449, 41, where
			// handleTouch has the table-number hit box.
			if (this.headerDirty) {
				painter.setColor(0);
				painter.drawBitmapAligned(this.game.hallBackground, 0, 0, 0);
				GameMIDletBase.syncState();

				if (this.titleText == null) {
					this.titleText = ((Player) ((Server) GameMIDletBase.serverList.gameList
							.elementAt(GameMIDletBase.serverList.selectedGame)).players
							.elementAt(GameMIDletBase.serverList.selectedRoom)).name;
				}
				System.out.println("iiiiiiiiiiiiiii" + this.titleText);
				painter.drawBitmapAligned(this.quickBitmap, 449, 41, 0);
				this.headerDirty = false;
				this.infoDirty = true;
			}
			this.drawTables();
			// frameCounter cycles 1 to 20 and then 0, so the footer is forced to repaint at 0 and
			// at 11, twice in every 21 renders.
			++this.frameCounter;
			if (this.frameCounter > 20) {
				this.frameCounter = 0;
			}

			if (this.frameCounter != 0 && this.frameCounter != 11) {
			} else {
				this.infoDirty = true;
			}
			if (this.headerDirty || this.infoDirty) {
				painter.setColor(0);
				painter.drawBitmapAligned(game.footerBitmap, 0, 649, 0);
				// The default help line is drawn only when hintText is empty; otherwise hintText
				// is drawn over the footer below, in its own colour.
				if (GameMIDletBase.hintText.equals("")) {
					painter.drawText("方向键选择座位 确定键坐下，菜单键进入其他功能。",
							40, 654);
				}
				this.infoDirty = false;
				painter.setColor(0xffffff);
			}

			// boxBitmap frames the cursor table even while a seat is selected.
			painter.drawBitmapAligned(this.boxBitmap, tableLeft(cursor),
					tableTop(cursor), 0);
			if (!GameMIDletBase.hintText.equals("")) {
				painter.drawBitmapAligned(game.footerBitmap, 0, 649, 0);

				painter.setTextSize(30);
				painter.setColor(0xffc705);
				painter.drawText(GameMIDletBase.hintText, 40, 654);
				painter.setColor(0xffffff);
			}
			// The seat frame sits 3 pixels outside the avatar; seats 2 and 3 also get
			// siteFlagBitmap to their left.
			if (this.cursorActive) {
				final int selLeft = seatLeft(this.cursor, this.cursorSlot);
				final int selTop = seatTop(cursor, this.cursorSlot);
				if (this.cursorSlot == 2 || this.cursorSlot == 3) {
					painter.drawBitmapAligned(this.siteFlagBitmap, selLeft
							- this.siteFlagBitmap.getWidth(), selTop, 0);
				}
				painter.drawBitmapAligned(this.sitBoxBitmap, selLeft - 3,
						selTop - 3, 0);
			}
			if (this.infoVisible) {
				// The popup uses the same condition as key code 8: not registry mode 5, unless
				// errorCode is 201.
				if ((DataCodec.getInstance().handler.getMode() != 5 || DataCodec.getInstance().errorCode == 201)) {
					this.drawInfoPanel();
				}
			}

			// The input box and the menu bar are drawn last so they lie over the tables and the
			// popup.
			if (this.game.inputBox.isActive()) {
				this.game.inputBox.draw(painter);
			}

			GameMIDletBase.serverList.drawMenuBar(painter);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (postFrame) {
				this.rendering = false;
				handler.sendEmptyMessage(1000);
			}
		}
	}

	@Override
	public boolean handleTouch(final int action, final float fx, final float fy) {
		if (action != 0) {
			return true;
		} else {
			if ((!DataCodec.getInstance().handler.waiting) && !(fx < 0.0F) && !(fy < 0.0F)
					&& !DataCodec.getInstance().handler.blocked && !DataCodec.ready) {

				if (inRect(fx, fy, 449, 41, 140, 48)) {
					showMode((byte) 0);
					render(true);
				} else if (inRect(fx, fy, 589, 41, 140, 48)) {
					autoSeat();
					render(true);
				} else if (inRect(fx, fy, 0, 350, 150, 700)) {
					System.out.println("fanfan");
					this.scrollForward();
					this.render(true);
				} else if (inRect(fx, fy, 0, 0, 150, 350)) {

					System.out.println("fanfan");
					this.scrollBackward();
					this.render(true);
				} else {
					for (int index = this.scrollOffset; index < this.visibleEnd; ++index) {
						// Table hit boxes start 25 pixels below tableTop and are 174 pixels
						// square, and the loop stops at the first table hit. Within 500 ms of
						// GameMIDletBase.lastSeatTime the tap changes nothing.
						if (inRect(fx, fy, this.tableLeft(index),
								this.tableTop(index) + 25, 174, 174)) {
							this.lastTapTime = (int) (System
									.currentTimeMillis());
							if (System.currentTimeMillis() - GameMIDletBase.lastSeatTime >= 500) {
								String timeStamp = Integer
										.toString(this.lastTapTime);
								// The time is recorded for every table tap, so a tap on the table
								// body also counts as the previous tap in the seat check below.
								this.tapTimes.add(timeStamp);

								if (DataCodec.getInstance().handler != null) {
									cursor = index;

									// taps closer than a second to the previous one are ignored
									if (inRect(fx, fy, this.seatLeft(index, 0),
											this.seatTop(index, 0), 36, 36)) {
										int tapSize = tapTimes.size();
										if (tapSize > 1) {
											int last = Integer
													.parseInt((String) tapTimes
															.get(--tapSize));
											int prev = Integer
													.parseInt((String) tapTimes
															.get(--tapSize));
											int diff = last - prev;
											if (diff > 1000) {
												if (!GameMIDletBase.seatPending) {

													this.onSeatClicked(
															this.cursor,
															0);

												}
											}
										} else {
											if (!GameMIDletBase.seatPending) {

												this.onSeatClicked(this.cursor,
														0);

											}
										}
									} else if (RecordList.maxSize > 1
											&& inRect(fx, fy,
													this.seatLeft(index, 1),
													this.seatTop(index, 1), 36,
													36)) {

										int tapSize = tapTimes.size();
										if (tapSize > 1) {
											int last = Integer
													.parseInt((String) tapTimes
															.get(--tapSize));
											int prev = Integer
													.parseInt((String) tapTimes
															.get(--tapSize));
											int diff = last - prev;
											if (diff > 1000) {
												if (!GameMIDletBase.seatPending) {

													this.onSeatClicked(
															this.cursor, 1);

												}
											}
										} else {
											if (!GameMIDletBase.seatPending) {

												this.onSeatClicked(this.cursor,
														1);

											}
										}
									} else if (RecordList.maxSize > 2
											&& inRect(fx, fy,
													this.seatLeft(index, 2),
													this.seatTop(index, 2), 36,
													36)) {

										int tapSize = tapTimes.size();
										if (tapSize > 1) {
											int last = Integer
													.parseInt((String) tapTimes
															.get(--tapSize));
											int prev = Integer
													.parseInt((String) tapTimes
															.get(--tapSize));
											int diff = last - prev;
											if (diff > 1000) {
												if (!GameMIDletBase.seatPending) {

													this.onSeatClicked(
															this.cursor, 2);

												}
											}
										} else {
											if (!GameMIDletBase.seatPending) {

												this.onSeatClicked(this.cursor,
														2);

											}
										}
									} else if (RecordList.maxSize > 3
											&& inRect(fx, fy,
													this.seatLeft(index, 3),
													this.seatTop(index, 3), 36,
													36)) {

										int tapSize = tapTimes.size();
										if (tapSize > 1) {
											int last = Integer
													.parseInt((String) tapTimes
															.get(--tapSize));
											int prev = Integer
													.parseInt((String) tapTimes
															.get(--tapSize));
											int diff = last - prev;
											if (diff > 1000) {
												if (!GameMIDletBase.seatPending) {

													this.onSeatClicked(
															this.cursor, 3);

												}
											}
										} else {
											if (!GameMIDletBase.seatPending) {

												this.onSeatClicked(this.cursor,
														3);

											}
										}
									}
								} else {
									// Without a handler a tap on another table only moves the
									// cursor there and ends seat selection.
									if (this.cursor != index) {
										this.cursor = index;

										this.cursorActive = false;
									}
								}
								// Shows the current backBuffer at once, without composing a new
								// frame first.
								this.drawFrame();
							}
							break;
						}
					}
				}
			}
			System.out.println("x=" + fx);
			System.out.println("y=" + fy);

			return true;
		}
	}

	@Override
	public boolean handleKey(final int keyCode, KeyEvent event) {
		// KEYCODE_0 acts like Back, unless a number box is open, where it types 0. The first press
		// only hides the info popup, and a second press leaves the table.
		if (keyCode == KeyEvent.KEYCODE_0 && !this.game.inputBox.isActive()
				|| keyCode == KeyEvent.KEYCODE_BACK) {

			if (infoVisible) {
				this.infoVisible = false;
				this.render(true);
			} else {

				System.out.print("backback22222");
				DataCodec.ready = false;
				resetState();
				leaveTable();
				render(true);
			}
		} else {
			if (DataCodec.getInstance().handler.waiting) {

				return true;
			}

			if (this.game.inputBox.isActive()) {
				this.keyResult = this.game.inputBox.handleKey(keyCode);
				if (this.keyResult == 1) {
					switch (this.mode) {
					case 0:
						if (this.game.inputBox.getText().length() > 0) {
							try {
								final int num = Integer
										.parseInt(this.game.inputBox.getText());
								// The number entered is 1-based. Values outside 1 to tableCount,
								// and text that does not parse, are ignored.
								if (num > 0 && num <= RoomClient.tableCount) {
									this.cursor = num - 1;
									// Puts the chosen table in the top row of the page and clamps
									// to the last page, which starts on a row (at 0 when every
									// table fits on one page). With 4 columns, pageSize 8 and
									// tableCount 32, entering 29 gives cursor 28, scrollOffset 24
									// and visibleEnd 32; with tableCount 30, scrollOffset 24 and
									// visibleEnd 30.
									this.scrollOffset = (this.cursor / GameConfig.columns)
											* GameConfig.columns;
									this.visibleEnd = this.scrollOffset
											+ GameConfig.pageSize;
									if (this.visibleEnd > RoomClient.tableCount) {
										this.visibleEnd = RoomClient.tableCount;
										this.scrollOffset = RoomClient.tableCount
												- GameConfig.pageSize;
										if (this.scrollOffset < 0) {
											this.scrollOffset = 0;
										} else if (this.scrollOffset % GameConfig.columns != 0) {
											this.scrollOffset += GameConfig.columns
													- this.scrollOffset % GameConfig.columns;
										}
									}
									this.cursorActive = false;
								}
							} catch (Exception ex) {
							}
						}
						break;
					// The trimmed password is hashed and its first 16 bytes copied into
					// seatPassword. confirmed then lets the repeated onSeatClicked get past the
					// locked-table check, at the cursor table and the cursorSlot saved when the
					// box opened.
					case 1:
						if (this.game.inputBox.getText().length() > 0) {
							System.arraycopy(GameMIDletBase.getInstance().hasher.digest(this.game.inputBox
									.getText().trim()), 0,
									DataCodec.getInstance().handler.seatPassword, 0, 16);
							this.confirmed = true;

							this.onSeatClicked(this.cursor, this.cursorSlot);
						}
						break;
					// The table password goes into tablePassword; the first confirm sets
					// passwordSet and marks the header for repaint.
					case 2:
						if (this.game.inputBox.getText().length() > 0) {
							System.arraycopy(GameMIDletBase.getInstance().hasher.digest(this.game.inputBox
									.getText().trim()), 0,
									DataCodec.getInstance().handler.tablePassword, 0, 16);
							if (!DataCodec.getInstance().handler.passwordSet) {
								DataCodec.getInstance().handler.passwordSet = true;
								this.headerDirty = true;
							}
						}
						break;
					// Modes 3 and 4 send requestTable with the entered number when it is positive,
					// type 0 for mode 3 and 1 for mode 4; text that does not parse is ignored.
					case 3:
					case 4:
						int type = 0;
						if (this.mode == 4) {
							type = 1;
						}
						try {
							final int board = Integer.parseInt(this.game.inputBox
									.getText());
							if (this.game.inputBox.getText().length() > 0
									&& board > 0) {
								DataCodec.getInstance().handler.requestTable(board, type);
							}
						} catch (Exception ex) {
						}
						break;
					default:
						break;
					}
				} else if (this.keyResult == -1) {
					switch (this.mode) {
					case 1:
						GameMIDletBase.seatPending = false;
						break;
					case 2:
						if (DataCodec.getInstance().handler.passwordSet) {
							DataCodec.getInstance().handler.passwordSet = false;
							this.headerDirty = true;
						}
						break;
					default:
						break;
					}
				}
				this.render(true);
			} else if (!DataCodec.ready && !DataCodec.getInstance().handler.blocked) {

				// Android key codes 8 to 16 are the digit keys 1 to 9. Key 2 quick-joins in
				// registry mode 5, 7 opens the table-number box, 3 the table password box, 1
				// toggles names, 9 auto-seats, and 8 and 6 open the two request boxes in mode 3. A
				// digit whose mode check fails falls through to the cursor handling, which ignores
				// it.
				if (keyCode == 9
						&& DataCodec.getInstance().handler.getMode() == 5) {
					DataCodec.getInstance().handler.quickJoin();
				} else if (keyCode == 14) {
					this.showMode((byte) 0);
				} else if (keyCode == 10) {
					this.showMode((byte) 2);
				} else if (keyCode == 8) {
					if (DataCodec.getInstance().handler.getMode() != 5
							|| DataCodec.getInstance().errorCode == 201) {

						this.showInfo = !this.showInfo;
						this.render(true);
					}
				} else if (keyCode == 16) {

					this.autoSeat();
				} else if (keyCode == 15
						&& DataCodec.getInstance().handler.getMode() == 3) {
					this.showMode((byte) 3);
				} else if (keyCode == 13
						&& DataCodec.getInstance().handler.getMode() == 3) {
					this.showMode((byte) 4);
				} else {
					if (!this.cursorActive) {
						this.moveCursor(keyCode);
					} else if (this.cursorActive) {
						// In seat selection a direction key picks the seat on that side; pressing
						// it again on that seat leaves seat selection and moves the table cursor.
						// Up and down pick seats 2 and 3 only when maxSize has them, and otherwise
						// move the table cursor at once.
						switch (keyCode) {
						case KeyEvent.KEYCODE_DPAD_CENTER:
						case KeyEvent.KEYCODE_ENTER:
							// Enter sends the selected seat under the same 500 ms, 1000 ms and
							// seatPending checks as a seat tap.
							lastTapTime = (int) (System.currentTimeMillis());
							if (System.currentTimeMillis() - GameMIDletBase.lastSeatTime >= 500) {

								String timeStamp = Integer
										.toString(lastTapTime);
								tapTimes.add(timeStamp);

								if (DataCodec.getInstance().handler != null) {
									int tapSize = tapTimes.size();
									if (tapSize > 1) {
										int last = Integer
												.parseInt((String) tapTimes
														.get(--tapSize));
										int prev = Integer
												.parseInt((String) tapTimes
														.get(--tapSize));
										int diff = last - prev;
										if (diff > 1000) {
											if (!GameMIDletBase.seatPending) {
												this.onSeatClicked(
														this.cursor,
														this.cursorSlot);
											}
										}
									} else {
										if (!GameMIDletBase.seatPending) {
											this.onSeatClicked(this.cursor,
													this.cursorSlot);

										}
									}
								}

							}
							break;
						case 82:
							this.showMenu();
							break;
						case 21:
							if (cursorSlot == 0) {

								this.cursorActive = false;
								this.moveCursor(keyCode);
							} else {

								cursorSlot = 0;
								infoVisible = true;

							}
							break;
						case 22:
							if (cursorSlot == 1) {
								this.cursorActive = false;
								this.moveCursor(keyCode);
							} else {

								this.cursorSlot = 1;
								infoVisible = true;

							}
							break;
						case 19:
							if (cursorSlot == 2) {
								this.cursorActive = false;
								this.moveCursor(keyCode);
							} else {
								if (RecordList.maxSize == 4
										|| RecordList.maxSize == 3) {
									this.cursorSlot = 2;
									infoVisible = true;
								} else {
									this.cursorActive = false;
									this.moveCursor(keyCode);
								}

							}
							break;
						case 20:
							if (cursorSlot == 3) {
								this.cursorActive = false;
								this.moveCursor(keyCode);
							} else {
								if (RecordList.maxSize == 4) {
									this.cursorSlot = 3;
									infoVisible = true;
								} else {
									this.cursorActive = false;
									this.moveCursor(keyCode);
								}

							}
							break;
						default:
							break;
						}
						// Any key in seat selection restarts the popup timeout.
						this.lastTouchTime = System.currentTimeMillis();
					}
					this.render(true);
				}
			}
		}
		return true;
	}

	/**
	 * Finds a free seat, moves the cursor and page to it, and sends it through onSeatClicked;
	 * returns whether a seat was found. The first pass needs the container at each position to
	 * carry that same index and at least one record. If that finds nothing, a second pass from
	 * table 0 takes the first table with fewer active records than maxSize, empty tables included.
	 */
	public boolean autoSeat() {
		if (DataCodec.getInstance().handler == null) {
			return false;
		}
		// The scan resumes after the table last chosen, so repeated calls walk through the tables
		// and wrap at tableCount.
		if (this.scanIndex == RoomClient.tableCount) {
			this.scanIndex = 0;
		}
		while (this.scanIndex < RoomClient.tableCount) {
			this.found = false;
			if (DataCodec.getInstance().handler == null) {

				return false;
			}

			final RecordList table = (RecordList) DataCodec.getInstance().handler.containers
					.elementAt(this.scanIndex);
			if (table != null && table.records.size() > 0
					&& this.scanIndex == table.index) {
				for (int j = 0; j < RecordList.maxSize; ++j) {
					// A seat counts as free when hasSlot finds no record for it.
					if (!hasSlot(this.scanIndex, j)) {
						this.cursor = this.scanIndex;
						if (this.cursor >= this.visibleEnd
								|| this.cursor < this.scrollOffset) {
							// Scrolls so the chosen table's row becomes the bottom row of the
							// page. With 4 columns and pageSize 8, cursor 13 gives visibleEnd 16
							// and scrollOffset 8, limited to the first page. On a short last row
							// visibleEnd stops at tableCount.
							this.visibleEnd = (this.cursor / GameConfig.columns)
									* GameConfig.columns + GameConfig.columns;
							this.scrollOffset = this.visibleEnd
									- GameConfig.pageSize;
							if (this.scrollOffset < 0) {
								this.scrollOffset = 0;
								this.visibleEnd = GameConfig.pageSize;
							}
							if (this.visibleEnd > RoomClient.tableCount) {
								this.visibleEnd = RoomClient.tableCount;
							}
						}
						this.cursorSlot = j;
						this.cursorActive = true;
						this.scanIndex = this.cursor + 1;
						this.found = true;
						onSeatClicked(cursor, cursorSlot);
						break;
					}
				}
			}
			if (this.found) {
				break;
			}
			++this.scanIndex;
		}
		if (this.found) {
			return true;
		}
		// Second pass: the next call starts its first pass from table 0 again.
		this.scanIndex = 0;
		for (int l = 0; l < RoomClient.tableCount; ++l) {
			final RecordList table = (RecordList) DataCodec.getInstance().handler.containers
					.elementAt(l);
			if (table != null
					&& table.countActive() < RecordList.maxSize) {
				for (int k = 0; k < RecordList.maxSize; ++k) {
					if (!hasSlot(l, k)) {
						this.cursor = l;
						// Same scroll to put the chosen row at the bottom of the page as in the
						// first pass.
						if (this.cursor >= this.visibleEnd
								|| this.cursor < this.scrollOffset) {
							this.visibleEnd = (this.cursor / GameConfig.columns)
									* GameConfig.columns + GameConfig.columns;
							this.scrollOffset = this.visibleEnd
									- GameConfig.pageSize;
							if (this.scrollOffset < 0) {
								this.scrollOffset = 0;
								this.visibleEnd = GameConfig.pageSize;
							}
							if (this.visibleEnd > RoomClient.tableCount) {
								this.visibleEnd = RoomClient.tableCount;
							}
						}
						this.cursorSlot = k;
						this.cursorActive = true;
						onSeatClicked(this.cursor, this.cursorSlot);
						return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	public boolean handleMessage(final Message msg) {
		if (msg.what == 1000) {
			this.drawFrame();
			System.out.println(GameMIDletBase.seatPending);
		}
		return true;
	}

	private Thread thread;
	/**
	 * Time of the last Enter on a table or key in seat selection; run hides the popup 2800 ms
	 * after it.
	 */
	protected long lastTouchTime = System.currentTimeMillis();
	/**
	 * Set true by onSeatClicked before it sends a request.
	 */
	private boolean busy = false;
	/**
	 * Clearing it ends run after its current sleep.
	 */
	public boolean running = true;

	@Override
	public void run() {

		while (this.running) {

			// Runs about three times a second. Each pass repaints the title strip straight into
			// backBuffer, locked like render so a frame is not drawn with this pass's colour.
			synchronized (this) {
				this.painter.drawBitmapRegion(this.listBgBitmap, 200, 50, 250,
						40, 195, 53);

				painter.setColor(0xffffff);
				painter.setTextSize(30);
				painter.drawText(GameMIDletBase.hallTitle, 195, 53);
			}
			// The popup timeout is checked once per pass, so the popup can stay up to about 333 ms
			// past the 2800 ms mark.
			if (this.infoVisible
					&& System.currentTimeMillis() - this.lastTouchTime >= 2800L) {
				this.infoVisible = false;
			}
			// A full render, posted to the screen, runs only when the handler asks for a redraw
			// and is not waiting.
			if (DataCodec.getInstance().handler != null
					&& DataCodec.getInstance().handler.needsRedraw
					&& !DataCodec.getInstance().handler.waiting) {
				render(true);
			}

			// An interrupt only cuts the sleep short; the loop stops only when running is cleared.
			try {
				Thread.sleep(333L);
			} catch (InterruptedException ex) {
			}
		}
	}

}
