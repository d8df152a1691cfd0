package com.game.menu.res;

import com.tvgame.hall.R;

/**
 * Buttons of the hall's "功能" menu. cancelButton runs auto-seat and noticeButton closes the menu
 * (HallView.showMenu).
 */
public final class Ids {
	public static final int cancelButton = R.id.hall_menu_auto_seat;
	public static final int noticeButton = R.id.hall_menu_cancel;
}
