package com.game.menu.res;

import com.tvgame.hall.R;

/**
 * Layout of the hall's "功能" menu.
 */
public final class Layouts {
	public static final int menuDialog = R.layout.hall_menu;
}
