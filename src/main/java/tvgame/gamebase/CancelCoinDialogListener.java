/*
 * Click handler that shows a toast saying the action was cancelled, using BitmapUtil on the
 * owner's midlet, then cancels the owning RoomSelectScreen's coin dialog.
 */
package tvgame.gamebase;

import android.view.View;

final class CancelCoinDialogListener
  implements View.OnClickListener
{
  final RoomSelectScreen owner;

  CancelCoinDialogListener(RoomSelectScreen owner)
  {
    this.owner = owner;
  }

  @Override
  public final void onClick(View v)
  {
    BitmapUtil.showToast(this.owner.midlet, "已经取消");

    this.owner.coinDialog.cancel();
  }
}
