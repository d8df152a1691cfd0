/*
 * Click handler that first sets GameMIDletBase.chargeAmount to 10000, then calls
 * GameMIDletBase.requestCharge with 351, then cancels the owner's coin dialog.
 */
package tvgame.gamebase;

import android.view.View;

final class Charge10000Listener
  implements View.OnClickListener
{
  final RoomSelectScreen owner;

  Charge10000Listener(RoomSelectScreen owner)
  {
    this.owner = owner;
  }

  @Override
  public final void onClick(View v)
  {
    GameMIDletBase.chargeAmount = 10000;

    String pTempId = GameMIDletBase.userId + "-" + this.owner.midlet.getClientId() + "-" + System.currentTimeMillis();
    this.owner.midlet.getClientId();
    GameMIDletBase.requestCharge(351);

    this.owner.coinDialog.cancel();
  }
}
