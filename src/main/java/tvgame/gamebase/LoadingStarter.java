/*
 * Runnable that creates and starts a LoadingThread, so the menu dialog is shown on whichever
 * thread calls run.
 */
package tvgame.gamebase;

final class LoadingStarter implements Runnable
{
	final GameMIDletBase game;
	LoadingStarter(GameMIDletBase game)
    {
        super();
        this.game = game;
        return;
    }
    
	@Override
	public void run()
    {
        new LoadingThread(game).start();
    }
}
