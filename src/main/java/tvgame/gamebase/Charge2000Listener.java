/*
 * Click handler that first sets GameMIDletBase.chargeAmount to 2000, then calls
 * GameMIDletBase.requestCharge with 349, then cancels the owner's coin dialog.
 */
package tvgame.gamebase;

import android.view.View;

final class Charge2000Listener
  implements View.OnClickListener
{
  final RoomSelectScreen owner;

  Charge2000Listener(RoomSelectScreen owner)
  {
    this.owner = owner;
  }

  @Override
  public final void onClick(View v)
  {
    GameMIDletBase.chargeAmount = 2000;
    String pTempId = GameMIDletBase.userId + "-" + this.owner.midlet.getClientId() + "-" + System.currentTimeMillis();
    this.owner.midlet.getClientId();
    GameMIDletBase.requestCharge(349);

    this.owner.coinDialog.cancel();
  }
}
