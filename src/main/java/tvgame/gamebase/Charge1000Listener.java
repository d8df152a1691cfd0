/*
 * Click handler that first sets GameMIDletBase.chargeAmount to 1000, then calls
 * GameMIDletBase.requestCharge with 348, then cancels the owner's coin dialog.
 */
package tvgame.gamebase;

import android.view.View;

final class Charge1000Listener
  implements View.OnClickListener
{
  final RoomSelectScreen owner;

  Charge1000Listener(RoomSelectScreen owner)
  {
    this.owner = owner;
  }

  @Override
  public final void onClick(View v)
  {
    GameMIDletBase.chargeAmount = 1000;
    String pTempId = GameMIDletBase.userId + "-" + this.owner.midlet.getClientId() + "-" + System.currentTimeMillis();
    this.owner.midlet.getClientId();
    GameMIDletBase.requestCharge(348);

    this.owner.coinDialog.cancel();
  }
}
