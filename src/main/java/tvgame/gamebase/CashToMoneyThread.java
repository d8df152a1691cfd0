/*
 * Background thread that posts a user's oid and score as a URL-encoded form to the server's
 * cash_to_money_ddz endpoint, with the game type in the query string. On HTTP 200 it prints the
 * response body and passes the same URL to JsonLoader.loadJson; other status codes are ignored.
 * Any exception is caught and only printed, so the caller gets no signal of failure.
 */
package tvgame.gamebase;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

final class CashToMoneyThread extends Thread
{
  final GameMIDletBase midlet;
  private String userOid;
  private String userScore;

  CashToMoneyThread(GameMIDletBase midlet, String userOid, String userScore)
  {
    this.midlet=midlet;
    this.userOid = userOid;
    this.userScore = userScore;
  }

  @Override
  public final void run() {
    List params = new ArrayList();

    try
    {
      params.add(new BasicNameValuePair("userOid", userOid));
      params.add(new BasicNameValuePair("userScore", userScore));

      // serverUrl and gameType are read when run() executes, not when the thread is built.
      String cashUrl = GameMIDletBase.serverUrl + "/gameapi/cash_to_money_ddz.php?gametype=" + GameMIDletBase.gameType;

      HttpPost request = new HttpPost(cashUrl);
      request.setEntity(new UrlEncodedFormEntity(params));
      HttpClient httpClient = new DefaultHttpClient();

      HttpResponse response = httpClient.execute(request);
      if (response.getStatusLine().getStatusCode() == 200) {
        String strResponse = EntityUtils.toString(response.getEntity());
        System.out.println(strResponse);
        JsonLoader.loadJson(cashUrl);
        System.out.println("cy9999999999======result====" + strResponse);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
