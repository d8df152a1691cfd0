package com.game.ui.res;

import com.tvgame.hall.R;

/**
 * Ids of the input fields in the login and register dialogs.
 */
public final class ViewIds {
	public static final int loginUserNameInput = R.id.login_user_name;
	public static final int loginPasswordInput = R.id.login_password;
	public static final int registerEmailInput = R.id.register_email;
	public static final int registerUserNameInput = R.id.register_user_name;
	public static final int registerPasswordInput = R.id.register_password;
	public static final int registerPasswordConfirmInput = R.id.register_password_confirm;
}
