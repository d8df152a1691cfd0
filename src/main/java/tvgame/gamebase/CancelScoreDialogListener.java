/*
 * Click handler that shows a toast saying the action was cancelled, using BitmapUtil on the
 * owner's midlet, then cancels the owning RoomSelectScreen's score dialog.
 */
package tvgame.gamebase;

import android.view.View;

final class CancelScoreDialogListener
  implements View.OnClickListener
{
  final RoomSelectScreen owner;

  CancelScoreDialogListener(RoomSelectScreen owner)
  {
    this.owner = owner;
  }

  @Override
  public final void onClick(View v)
  {
    BitmapUtil.showToast(this.owner.midlet, "已经取消");

    this.owner.scoreDialog.cancel();
  }
}
