package com.galrorex.game.mj;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import tvgame.gamebase.GameMIDletBase;
import tvgame.gamebase.JsonLoader;

/**
 * 通过 HTTP 向服务器上传积分的后台线程。
 *
 * <p>
 * 使用 Apache HTTP 客户端，POST 到 update_score_all2.php。
 * </p>
 *
 * @see MahjongScreen
 */
final class ScoreUploader extends Thread {

    /** 发起上传的界面 */
    final MahjongScreen screen;

    /** 用户 ID */
    private String userId;

    /** 分数 */
    private String score;

    /**
     * ScoreUploader 的构造函数。
     *
     * @param screen  发起上传的界面
     * @param userId 用户 ID
     * @param score  分数
     */
    ScoreUploader(MahjongScreen screen, String userId, String score) {
        this.screen = screen;
        this.userId = userId;
        this.score = score;
    }

    /**
     * 线程执行方法。
     *
     * <p>
     * 使用 HttpClient 向服务器发送 POST 请求上传用户分数。
     * </p>
     */
    @Override
    public final void run() {
        List params = new ArrayList();
        DefaultHttpClient client = new DefaultHttpClient();
        try {
            // 拼接 POST 参数
            params.add(new BasicNameValuePair("userOid", userId));
            params.add(new BasicNameValuePair("userScore", score));

            // 创建 HTTP 请求
            String urlStr = GameMIDletBase.serverUrl
                    + "/gameapi/update_score_all2.php?gametype=27";
            HttpPost httpPostRequest = new HttpPost(urlStr);
            httpPostRequest.setEntity(new UrlEncodedFormEntity(params));

            // 获取响应结果
            HttpResponse httpResponse = client.execute(httpPostRequest);

            // 返回码等于 200
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                String strResult = EntityUtils.toString(httpResponse.getEntity());
                System.out.println(strResult);

                JsonLoader.loadJson(urlStr);

                System.out.println("cy9999999999======result====" + strResult);
            } else {
                GameMIDletBase.handler.postText("积分上传失败");
            }
        } catch (Exception e) {
            e.printStackTrace();
            GameMIDletBase.handler.postText("积分上传失败");
        } finally {
            // Closes the connection, also one whose reply (a non-200) was not read.
            client.getConnectionManager().shutdown();
        }

    }
}
