/*
 * Fetches a URL with an HTTP GET and parses the UTF-8 body as one JSON object, returning null on
 * any network or parse failure.
 */
package tvgame.gamebase;

import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 网络Json文件加载工具类
 *
 */
public final class JsonLoader {

    /**
     * 从网络下载Json文件对象,失败时返回null
     */
    public static JSONObject loadJson(String path) {
        JSONObject jsonObj = null;
        try {
            String result;
            HttpResponse httpResp = new DefaultHttpClient().execute(new HttpGet(path));
            result = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
            Log.i("tq9999999", "result--- :" + result);
            if (result != null) {
                result = result.trim();
            }
            
            // A leading byte order mark would make the parser fail, so it is dropped.
            if (result != null && result.startsWith("\ufeff")) {
                result = result.substring(1);
            }
            
            // Text before the first brace is cut off; e.g. abc{"a":1} becomes {"a":1}. A body with
            // no brace stays as it is, fails to parse and gives null.
            if (result != null && result.indexOf("{") > 0) {
                if (result.length() > 0) {
                    result = result.trim();
                }
                
                result = result.substring(result.indexOf("{"), result.length());
            }
            
            jsonObj = new JSONObject(result);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObj;
    }
}
