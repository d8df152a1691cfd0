/*
 * Click handler that starts a GiftMoneyThread for the logged-in user's numeric id, refreshes the
 * room screen and closes its coin dialog.
 */
package tvgame.gamebase;

import android.view.View;

final class DailyGiftListener
  implements View.OnClickListener
{
  final RoomSelectScreen owner;

  DailyGiftListener(RoomSelectScreen owner)
  {
    this.owner = owner;
  }

  @Override
  public final void onClick(View v)
  {
    int userOid = Integer.parseInt(GameMIDletBase.userId);
    new GiftMoneyThread(userOid).start();
    this.owner.refresh();
    this.owner.coinDialog.cancel();
  }
}
