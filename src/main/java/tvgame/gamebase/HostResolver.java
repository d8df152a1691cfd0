/*
 * Runnable that resolves GameMIDletBase.hostName into a numeric address string stored in
 * GameMIDletBase.hostAddress. If the lookup fails, the error is printed and hostAddress keeps its
 * previous value.
 */
package tvgame.gamebase;

import java.net.InetAddress;
import java.net.UnknownHostException;

final class HostResolver implements Runnable
{
	final GameMIDletBase game;
	
	HostResolver(GameMIDletBase game)
    {
		super();
		this.game = game;
        return;
    }
	
	@Override
	public void run()
    {
        try
        {
        	GameMIDletBase.hostAddress = InetAddress.getByName(GameMIDletBase.hostName).getHostAddress();
        }
        catch(UnknownHostException e)
        {
            e.printStackTrace();
        }
    }
}
