/*
 * Thread object used for its constructor's effect of showing the shared menu dialog.
 */
package tvgame.gamebase;

final class LoadingThread extends Thread
{
    final GameMIDletBase game;

    LoadingThread(GameMIDletBase game)
    {
        super();
        this.game = game;
        // 在创建线程的线程上显示菜单对话框
        GameMIDletBase.menuDialog.show();
    }

    @Override
    public void run()
    {
    }
}
