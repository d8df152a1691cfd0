/*
 * Application subclass whose onCreate initialises the advertising SDK once per process, using the
 * app key and secret from string resources.
 */
package tvgame.gamebase;

import android.app.Application;

import com.dalsaria.ad.AdSdk;
import com.tvgame.hall.R;

public class MyApplication extends Application {
	private String playerName;

	@Override
	public void onCreate() {
		super.onCreate();

		playerName = "Morgan";
		AdSdk.getInstance(this).init(getString(R.string.ad_app_key), getString(R.string.ad_app_secret));
	}
}
