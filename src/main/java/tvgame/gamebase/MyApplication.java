package tvgame.gamebase;

import android.app.Application;

public class MyApplication extends Application {
	private String playerName;

	@Override
	public void onCreate() {
		super.onCreate();

		playerName = "Morgan";
	}
}
