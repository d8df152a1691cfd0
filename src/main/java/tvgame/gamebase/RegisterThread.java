/*
 * Registers an account by form-posting nick, user name, password, email and the game's channel to
 * the channel registration endpoint. A 200 reply is read as JSON. A false state shows the server's
 * errorInfo. A true state shows a success text and sends message code 60000 through
 * GameMIDletBase.handler. Exceptions show a generic failure text, and other status codes end
 * without any message.
 */
package tvgame.gamebase;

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

final class RegisterThread extends Thread
{
	private String email;
   private String nick;
   private String password;
   private String userName;
   final GameMIDletBase game;
   RegisterThread(GameMIDletBase game, String email, String userName, String nick, String password)
   {
      super();
      this.game = game;
      this.email = email;
      this.nick = nick;
      this.password = password;
      this.userName = userName;
   }

   @Override
   public void run()
   {
      List params = new ArrayList();
      try
      {
          // The nick is percent-encoded with UTF-8 here, and UrlEncodedFormEntity then encodes all
          // parameters again. If the encoding call threw, the nick parameter would be missing from
          // the form.
          params.add(new BasicNameValuePair("nick", URLEncoder.encode(this.nick, "utf-8")));
      }
      catch(UnsupportedEncodingException e) {
         e.printStackTrace();
      }

      // The remaining fields are added as typed and are encoded only by the form entity.
      params.add(new BasicNameValuePair("userName", this.userName));
      params.add(new BasicNameValuePair("userPwd", this.password));
      params.add(new BasicNameValuePair("userEmail", this.email));
      params.add(new BasicNameValuePair("sentChannel", this.game.channel));
      try
      {
            HttpClient client = new DefaultHttpClient();
            HttpPost post = new HttpPost(new StringBuilder(String.valueOf(GameMIDletBase.serverUrl)).append("/gameapi/check_reg_addnick_channel.php").toString());
            post.setEntity(new UrlEncodedFormEntity(params));
            HttpResponse response = client.execute(post);
            if(response.getStatusLine().getStatusCode() == 200){
            String result = EntityUtils.toString(response.getEntity());
            JSONObject json = (JSONObject)new JSONTokener(result).nextValue();
            boolean state = json.getBoolean("state");
            // errorInfo is read before state is tested, so a reply lacking that key throws even on
            // success and is reported as the generic failure.
            String errorInfo = json.getString("errorInfo");
            if(!state)
            {
               System.out.println("此用户名存在，请换一个用户名");
               GameMIDletBase.handler.postText(errorInfo);
            }
            else
            {
               if(state)
               {
                  System.out.println("注册成功");
                  GameMIDletBase.handler.postText("恭喜，自动注册成功");
                  Message message = GameMIDletBase.handler.obtainMessage();
                  // Only the what code is set; obj stays null.
                  message.what = 60000;
                  GameMIDletBase.handler.sendMessage(message);
               }else{
               	GameMIDletBase.handler.postText("未知错误，注册失败，请退出后重试");
               }
            }
         }
      }
      catch(Exception e)
      {
            System.out.println(e.toString());
            GameMIDletBase.handler.postText("未知错误，注册失败，请退出后重试");
      }
   }
}
