/*
 * Background login by email. It posts the URL-encoded user name and the password to
 * getLoginNameEmail.php and reads a JSON reply holding a boolean state. When state is true it
 * stores nick, nickOther, email and oid in the private user_record preferences, saves the password
 * through SavedPassword, and sends GameMIDletBase.handler a message with what 50000 carrying nick,
 * id and password. A false state, a reply that is not a JSON object, or any exception posts an
 * error text and schedules midlet.onMenuLogin; a non-200 status ends silently.
 */
package tvgame.gamebase;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.json.JSONTokener;

final class LoginByEmailThread extends Thread
{
  final GameMIDletBase midlet;
  private String userName;
  private String userPwd;
  private String name;
  private String nick;
  private String nickOther;
  private String id;

  LoginByEmailThread(GameMIDletBase midlet, String userName, String userPwd)
  {
    this.midlet = midlet;
    this.userName = userName;
    this.userPwd = userPwd;
  }

  @Override
  public final void run()
  {
    List params = new ArrayList();
    try {
		// The name is encoded here and again by UrlEncodedFormEntity, so "a b" arrives as a%2Bb.
		// If encoding throws, the userName parameter is left out and the request still goes ahead.
		params.add(new BasicNameValuePair("userName", URLEncoder.encode(this.userName, "utf-8")));
	} catch (UnsupportedEncodingException e) {
		e.printStackTrace();
	}
    // The password is sent as given; only the form entity encodes it.
    params.add(new BasicNameValuePair("userPwd", this.userPwd));
    try
    {
      HttpClient hc = new DefaultHttpClient();
      HttpPost hp = new HttpPost(GameMIDletBase.serverUrl + "/gameapi/getLoginNameEmail.php");

      hp.setEntity(new UrlEncodedFormEntity(params));
      HttpResponse hr = hc.execute(hp);

      if (hr.getStatusLine().getStatusCode() == 200)
      {
        String strResponse = EntityUtils.toString(hr.getEntity());
        System.out.println(strResponse);
        // A reply that is not a JSON object throws ClassCastException here, and the catch below
        // handles it.
        JSONObject json = (JSONObject)new JSONTokener(strResponse).nextValue();

        // A missing "state" key throws JSONException, which also goes to the catch.
        boolean state = json.getBoolean("state");
        if (!state)
        {
          GameMIDletBase.handler.postText("用户名不存在，请重试");
          // onMenuLogin runs later on the handler's thread, not on this one.
          GameMIDletBase.handler.post(this.midlet::onMenuLogin);
        }
        else if (state)
        {
          this.name = json.getString("name");
          this.nick = json.getString("nick");
          this.nickOther = json.getString("nickOther");
          this.id = json.getString("id");
          System.out.println(this.name);

          // LogoutListener removes these same keys; commit writes synchronously on this background
          // thread.
          SharedPreferences.Editor editor = this.midlet.getSharedPreferences("user_record", Context.MODE_PRIVATE).edit();
          // Unlike LoginThread, nick and nickOther are stored as received, without URL-decoding.
          editor.putString("userName", this.nick);
          editor.putString("getUserNickOther", this.nickOther);
          editor.putString("userEmail", this.name);
          editor.putString("userOid", this.id);
          SavedPassword.put(editor, this.userPwd);
          editor.commit();
          System.out.println("yyyyyyyyyyyyyy");
          // List order is nick, id, password.
          List userData = new ArrayList();
          userData.add(this.nick);
          userData.add(this.id);
          userData.add(this.userPwd);

          // obtainMessage takes a message from the handler's pool, and sendMessage delivers it on
          // the handler's thread.
          Message message = GameMIDletBase.handler.obtainMessage();
          message.what = 50000;
          message.obj = userData;
          GameMIDletBase.handler.sendMessage(message);
        }
        else {
          GameMIDletBase.handler.postText("未知错误，请重试！");
          GameMIDletBase.handler.post(this.midlet::onMenuLogin);
        }
      }
    }
    catch (Exception e) {
      System.out.println(e.toString());
      GameMIDletBase.handler.postText("未知错误，请重试！");
      GameMIDletBase.handler.post(this.midlet::onMenuLogin); }
  }
}
