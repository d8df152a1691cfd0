/*
 * Fetches a user's coin balance from the score endpoint. On a 200 reply with a true state it
 * stores myscore in the shared coins string and sends message code 100000 carrying that same
 * string. A false state or any exception posts a retry text, and other status codes do nothing.
 */
package tvgame.gamebase;

import android.os.Message;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.json.JSONTokener;

final class ScoreThread extends Thread {
	final GameMIDletBase game;
	private int userOid;

	ScoreThread(GameMIDletBase game, int userOid) {
		super();
		this.game = game;
		this.userOid = userOid;
	}

	@Override
	public void run() {
		try {
			HttpClient client = new DefaultHttpClient();
			// Example: userOid 7 gives serverUrl +
			// "/gameapi/get_score_ddz.php?userOid=7&gemetype=" plus gameType, sent as a POST with
			// an empty body.
			String url = new StringBuilder(String.valueOf(GameMIDletBase.serverUrl)).append(
					"/gameapi/get_score_ddz.php?userOid=").append(this.userOid)
					.append("&gemetype=").append(GameMIDletBase.gameType).toString();
			HttpPost post = new HttpPost(url);
			HttpResponse response = client.execute(post);
			if (response.getStatusLine().getStatusCode() == 200) {
				String result = EntityUtils.toString(response.getEntity());
				System.out.println("cy5555===result=" + result);
				JSONObject json = (JSONObject) new JSONTokener(result).nextValue();
				boolean state = json.getBoolean("state");
				if (!state) {
					GameMIDletBase.handler.postText("获取财富错误，请重试");
				} else if (state) {
					// coins is written before the message is sent, so message.obj and the shared
					// field refer to the same string.
					GameMIDletBase.coins = json.getString("myscore");
					Message message = GameMIDletBase.handler.obtainMessage();
					message.what = 100000;
					message.obj = GameMIDletBase.coins;
					GameMIDletBase.handler.sendMessage(message);
				} else {
					GameMIDletBase.handler.postText("获取财富未知错误，请重试");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			GameMIDletBase.handler.postText("获取财富未知错误，请重试");
		}
	}
}
