/*
 * Click handler for the register dialog: it reads email, user name, password and confirmation,
 * then validates them. On success it starts a RegisterWithEmailThread with game.defaultName as the
 * nick. The dialog is not closed here.
 */
package tvgame.gamebase;

import android.view.View;
import android.widget.EditText;

import com.game.ui.res.ViewIds;

final class RegisterClickListener implements View.OnClickListener
{
	final GameMIDletBase game;
	private final View view;// 注册对话框视图
	RegisterClickListener(GameMIDletBase game, View view)
    {
		super();
		this.game = game;
        this.view =view;
        return;
    }
	
	@Override
	public void onClick(View clicked)
    {
        EditText emailText = (EditText)this.view.findViewById(ViewIds.registerEmailInput);
        EditText userNameText = (EditText)this.view.findViewById(ViewIds.registerUserNameInput);
        EditText passwordText = (EditText)this.view.findViewById(ViewIds.registerPasswordInput);
        EditText confirmText = (EditText)this.view.findViewById(ViewIds.registerPasswordConfirmInput);
        String email = emailText.getText().toString();
        String userName = userNameText.getText().toString();
        String password = passwordText.getText().toString();
        String confirm = confirmText.getText().toString();
        // An empty email is replaced by game.defaultName before validation, so the email check
        // below fails only if defaultName is empty as well.
        if(email.equals(""))
        {
           email =game.defaultName;
        }
        if((email.equals("")) || (userName.equals("")) || (password.equals("")) || (confirm.equals("")))
         {
        	BitmapUtil.showToast(GameMIDletBase.context, "用户名或昵称或密码不能为空！");
         }else if(!password.equals(confirm)){
        		BitmapUtil.showToast(GameMIDletBase.context, "两次密码不一样哦！");
        }else{
            new RegisterWithEmailThread(game, email, userName, game.defaultName, password).start();

        }
    }
}
