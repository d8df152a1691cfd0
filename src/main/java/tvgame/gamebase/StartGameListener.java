package tvgame.gamebase;

import android.view.View;

final class StartGameListener
  implements View.OnClickListener
{
  final RoomSelectScreen owner;

  StartGameListener(RoomSelectScreen owner)
  {
    this.owner = owner;
  }

  @Override
  public final void onClick(View v)
  {
    int coin = Integer.parseInt(GameMIDletBase.userId);
    new GiftMoneyThread(coin).start();
    this.owner.refresh();
    this.owner.coinDialog.cancel();
  }
}
