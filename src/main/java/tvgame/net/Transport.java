/*
 * An abstract base for a transport that does its work on its own thread and reports through a
 * TransportListener. It holds the state subclasses share: connection flags, the reply buffer with
 * its filled length, and the host and port. updateNetworkType records the device's connection kind
 * in DataCodec.networkType.
 */
package tvgame.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public abstract class Transport implements Runnable {
	public boolean connected;
	public boolean idle;
	protected byte[] buffer;
	protected TransportListener listener;
	public String host;
	public int port;
	public int bufferedLength;
	public Transport() {
		this.connected = false;
		// idle starts true, since no session exists until a subclass opens one.
		this.idle = true;
		this.buffer = new byte[1000];
		this.host = "";
	}
	public abstract boolean connect(String ip, int port);
	public abstract boolean send(byte[] data);
	public abstract void stop();
	public abstract void begin();
	public abstract void abort();
	
	// 1: no usable network, 2: cmwap/uniwap access point, 3: any other connection
	public static void updateNetworkType(Context context)
	{
		DataCodec.networkType=1;
     	if(context!=null)
     	{
    	 	ConnectivityManager connMgr=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	 	NetworkInfo activeInfo=connMgr.getActiveNetworkInfo();
    	 	if(activeInfo!=null&&activeInfo.isAvailable())
    	 	{
    	 		if(activeInfo.getExtraInfo()==null)
    	 		{
    	 			DataCodec.networkType=3;
    	 		}
    	 		else
    	 		{
    	 			// The extra info is lowercased first, so the two access point names match in
    	 			// any case.
    	 			String extraInfo=activeInfo.getExtraInfo().toLowerCase();
    	 			if(extraInfo.equals("cmwap")||extraInfo.equals("uniwap"))
    	 			{
    	 				DataCodec.networkType=2;
    	 			}	
    	 			else
    	 			{
    	 				DataCodec.networkType=3;
    	 			}
    	 		}
    	 	}
     	}
	}
	
}
