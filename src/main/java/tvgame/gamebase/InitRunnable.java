/*
 * Runs the game's setup steps in a fixed order on whatever thread executes it: initBase, initData,
 * initState, then finishInit. finishInit is reached only after the other three return.
 */
package tvgame.gamebase;

final class InitRunnable implements Runnable
{
	final GameMIDletBase game;
	InitRunnable(GameMIDletBase game)
    {
		super();
		this.game = game;
        return;
    }

	@Override
	public void run()
    {
        this.game.initBase();
        this.game.initData();
        this.game.initState();
        this.game.finishInit();
    }
}
