/*
 * Background fetch of a notice for one user: the thread posts to the notice endpoint. When the
 * reply is HTTP 200 and its state is true, it stores sendMsg in GameMIDletBase.noticeMessage and
 * passes that text to the handler's postText. Any failure is only printed.
 */
package tvgame.gamebase;

import org.apache.http.impl.client.DefaultHttpClient;

public final class DailyNoticeThread extends Thread
{
	private int userOid;
	public DailyNoticeThread(int userOid)
    {
        super();
        this.userOid = userOid;
    }
	
	@Override
	public void run()
    {
        String strResult;
        try
        {
            org.apache.http.client.HttpClient client = new DefaultHttpClient();
            // Example: userOid 42 gives serverUrl +
            // "/gameapi/date_notice_ddz.php?userOid=42&gemetype=" followed by gameType. The
            // parameters travel in the query string of a POST with no body.
            String url=new StringBuilder(String.valueOf(GameMIDletBase.serverUrl)).append("/gameapi/date_notice_ddz.php?userOid=").append(this.userOid).append("&gemetype=").append(GameMIDletBase.gameType).toString();
            org.apache.http.client.methods.HttpPost post = new org.apache.http.client.methods.HttpPost(url);
            org.apache.http.HttpResponse response = client.execute(post);
            org.json.JSONObject json = null;
            int statusCode = response.getStatusLine().getStatusCode();
            if(statusCode == 200){
            strResult = org.apache.http.util.EntityUtils.toString(response.getEntity());
            // These steps throw if the body is not a JSON object or lacks state. Either way
            // control lands in the catch and noticeMessage keeps its old value.
            json = (org.json.JSONObject)new org.json.JSONTokener(strResult).nextValue();
            boolean state = json.getBoolean("state");
            if(state)
             {
            	 GameMIDletBase.noticeMessage = json.getString("sendMsg");
            	 GameMIDletBase.handler.postText(GameMIDletBase.noticeMessage);
             }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

}
