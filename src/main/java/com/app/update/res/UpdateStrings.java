/*
 * Gives the update prompt and download dialogs their string resource ids, each constant simply
 * aliasing one entry of the app's R.string.
 */
package com.app.update.res;

import com.tvgame.hall.R;

/**
 * Text of the update prompt and download dialogs.
 */
public final class UpdateStrings {
	public static final int promptTitle = R.string.update_prompt_title;
	public static final int promptMessage = R.string.update_prompt_message;
	public static final int confirm = R.string.update_confirm;
	public static final int later = R.string.update_later;
	public static final int downloadTitle = R.string.update_download_title;
	public static final int cancel = R.string.update_cancel;
}
