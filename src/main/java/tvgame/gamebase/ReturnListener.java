/*
 * Click handler that calls goBack on the owning RoomSelectScreen.
 */
package tvgame.gamebase;

import android.view.View;

final class ReturnListener
  implements View.OnClickListener
{
  final RoomSelectScreen owner;

  ReturnListener(RoomSelectScreen owner)
  {
    this.owner = owner;
  }

  @Override
  public final void onClick(View v)
  {
    this.owner.goBack();
  }
}
