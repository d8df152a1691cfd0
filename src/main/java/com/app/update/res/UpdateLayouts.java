package com.app.update.res;

import com.tvgame.hall.R;

/**
 * Layout of the download progress dialog.
 */
public final class UpdateLayouts {
	public static final int progress = R.layout.update_progress;
}
