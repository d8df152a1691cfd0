/*
 * Click handler that calls GameMIDletBase.exitGame and then cancels the owner's info dialog.
 */
package tvgame.gamebase;

import android.view.View;

final class ExitListener
  implements View.OnClickListener
{
  final RoomSelectScreen owner;

  ExitListener(RoomSelectScreen owner)
  {
    this.owner = owner;
  }

  @Override
  public final void onClick(View v)
  {
    GameMIDletBase.exitGame();

    this.owner.infoDialog.cancel();
  }
}
