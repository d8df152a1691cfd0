/*
 * Logout click handler. It removes the stored name, nick, email, oid and both password entries
 * from user_record and commits. It then calls the midlet's onDestroy and cancels the owner's info
 * dialog.
 */
package tvgame.gamebase;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

final class LogoutListener
  implements View.OnClickListener
{
  final RoomSelectScreen owner;

  LogoutListener(RoomSelectScreen owner)
  {
    this.owner = owner;
  }

  @Override
  public final void onClick(View v)
  {
    SharedPreferences.Editor editor = this.owner.midlet.getSharedPreferences("user_record", Context.MODE_PRIVATE).edit();
    editor.remove("userName");
    editor.remove("getUserNickOther");
    editor.remove("userEmail");
    editor.remove("userOid");
    editor.remove("userPwd");
    // The password entry written by SavedPassword is cleared under its own key, alongside the
    // plain userPwd key.
    editor.remove(SavedPassword.SEALED);
    editor.commit();

    this.owner.midlet.onDestroy();

    this.owner.infoDialog.cancel();
  }
}
