/*
 * Requests a user's coin gift from the server and reports the outcome through
 * GameMIDletBase.handler. Errors become postText messages. Success may update the shared coins
 * string, then sends message code 90000 carrying the sent amount and the message text.
 */
package tvgame.gamebase;

import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class GiftMoneyThread extends Thread {
	private int userOid;

	public GiftMoneyThread(int userOid) {
		super();
		this.userOid = userOid;
	}

	@Override
	public void run() {
        // The client is created outside the try so the finally block can shut its connection
        // manager down on every path, including exceptions.
        org.apache.http.client.HttpClient client = new DefaultHttpClient();
		try {
            String url=new StringBuilder(String.valueOf(GameMIDletBase.serverUrl)).append("/gameapi/date_get_money_ddz.php?userOid=").append(this.userOid).append("&gemetype=").append(GameMIDletBase.gameType).toString();
            org.apache.http.client.methods.HttpPost post = new org.apache.http.client.methods.HttpPost(url);
            HttpResponse response = client.execute(post);
            JSONObject json = null;
            int statusCode = response.getStatusLine().getStatusCode();
             if(statusCode == 200){
             String strResult = EntityUtils.toString(response.getEntity());
             json = (JSONObject)new JSONTokener(strResult).nextValue();
             boolean state = json.getBoolean("state");
             if(!state)
	         {
		    	 GameMIDletBase.handler.postText("获取赠送金币错误，请稍后重试");
	         }else if (state) {
	        	 String sMoney =json.getString("sentScore");
	        	 // sentScore must parse as an int; a non-numeric value throws and ends in the
	        	 // catch with the retry text. Example: "0" leaves coins unchanged, while "50"
	        	 // replaces coins with totalScore.
	        	 if(Integer.parseInt(sMoney)>0)
	        	 {
	        		 GameMIDletBase.coins = json.getString("totalScore");
	        	 }
	        	 
	        	 
				String smInfo=json.getString("sendMsg");
				System.out.println("cy9999999999======url=sMoney===" +sMoney);
				System.out.println("cy9999999999======url=smInfo===" +smInfo);
	        	// The list is built as [sentScore, sendMsg], so index 0 is the amount text and
	        	// index 1 is the message text.
	        	List<String>giftInfo=new ArrayList<String>();
	        	giftInfo.add(sMoney);
	        	giftInfo.add(smInfo);
				Message message = GameMIDletBase.handler.obtainMessage();
				message.what = 90000;
				message.obj = giftInfo;
				GameMIDletBase.handler.sendMessage(message);
	        
			} else {
				GameMIDletBase.handler.postText("获取赠送金币未知错误，请重试");
			}
		   } else {
			   GameMIDletBase.handler.postText("获取赠送金币未知错误，请重试");
		   }
        }catch (Exception e) {
			e.printStackTrace();
			GameMIDletBase.handler.postText("获取赠送金币未知错误，请重试");
		} finally {
			client.getConnectionManager().shutdown();
		}
	 }
}
