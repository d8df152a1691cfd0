/*
 * Click handler for the login dialog: it reads the user name and password from the dialog view.
 * Empty fields are rejected with a toast. Otherwise it starts a LoginByEmailThread and closes the
 * dialog.
 */
package tvgame.gamebase;

import android.view.View;
import android.widget.EditText;

import com.game.ui.res.ViewIds;

final class LoginClickListener implements View.OnClickListener
{
	final GameMIDletBase game;
	private final View view;// 登录对话框视图
	LoginClickListener(GameMIDletBase game, View view)
    {
		super();
		this.game = game;
        this.view = view;
        return;
    }
    
	@Override
	public void onClick(View clicked)
    {
        EditText userNameText = (EditText)this.view.findViewById(ViewIds.loginUserNameInput);
        EditText passwordText = (EditText)this.view.findViewById(ViewIds.loginPasswordInput);
        String userName = userNameText.getText().toString();
        String password = passwordText.getText().toString();
        // Only exact empty strings are rejected, so a name made of spaces passes. On rejection the
        // dialog stays open for another try.
        if((userName.equals("")) || (password.equals("")))
        {
        	BitmapUtil.showToast(GameMIDletBase.context, "用户名或密码不能为空！");
        }
        else
        {
            new LoginByEmailThread(game, userName, password).start();
            // The dialog is cancelled right after the thread starts, without waiting for the login
            // result.
            this.game.loginDialog.cancel();
        }
    }
}
