package com.app.update.res;

import com.tvgame.hall.R;

/**
 * Ids in the download progress layout.
 */
public final class UpdateIds {
	public static final int progressBar = R.id.update_progress_bar;
}
