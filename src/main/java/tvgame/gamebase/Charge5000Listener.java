/*
 * Click handler that first sets GameMIDletBase.chargeAmount to 5000, then calls
 * GameMIDletBase.requestCharge with 350, then cancels the owner's coin dialog.
 */
package tvgame.gamebase;

import android.view.View;

final class Charge5000Listener
  implements View.OnClickListener
{
  final RoomSelectScreen owner;

  Charge5000Listener(RoomSelectScreen owner)
  {
    this.owner = owner;
  }

  @Override
  public final void onClick(View v)
  {
    GameMIDletBase.chargeAmount = 5000;
    String pTempId = GameMIDletBase.userId + "-" + this.owner.midlet.getClientId() + "-" + System.currentTimeMillis();
    this.owner.midlet.getClientId();
    GameMIDletBase.requestCharge(350);

    this.owner.coinDialog.cancel();
  }
}
