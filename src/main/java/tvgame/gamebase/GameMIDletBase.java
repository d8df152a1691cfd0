package tvgame.gamebase;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.dalsaria.ad.splash.SplashAdPresenter;
import com.tvgame.hall.R;

import java.util.List;
import java.util.Random;
import java.util.Vector;

import tvgame.net.DataCodec;
import tvgame.net.GameSession;
import tvgame.net.Md5;
import tvgame.net.Transport;

/**
 * The hall's Activity: builds the start menu, login and register dialogs and the three screens
 * (room list, table hall, game table), runs the account threads and the game-server session, and
 * handles the messages of GameHandler.
 * <p>Messages (what): 10001 start over (start menu), 10002 redraw the screen (the hall fully),
 * 10003 redraw the screen, 10005 a notification beep, 10006 lobby login done (game list from the
 * session), 10007 show the text of code arg1, 10008 seat request ended (arg1 its code, -1 none),
 * 10100 exit, 20000 toast obj, 20010 user level arg1, 30001 waiting text obj, 30002 close the
 * waiting text, 40000 clock arg1:arg2, 50000 web login done (obj nick, or List nick, id, password),
 * 60000 automatic registration done, 60001 continue after the menu, 70000 unknown user (register
 * automatically), 90000 daily gift (obj List sentScore, sendMsg), 100000 wealth (obj coins).</p>
 */
public abstract class GameMIDletBase extends Activity implements Handler.Callback {

	private static GameMIDletBase instance;

	public static Context context;
	public static Context appContext;
	public static GameHandler handler;
	public static Handler mainHandler;
	public static Dialog menuDialog;
	public static Dialog mainDialog;
	public static GameSurfaceView gameView;
	public static RoomSelectScreen roomSelectScreen;
	public static RoomSelectScreen serverList;

	public static String serverUrl;
	public static String hostName;
	public static String hostAddress;
	public static int gameType;
	public static String userId = "0";
	public static String nickname = "";
	public static String gameTitle = "";
	public static String hallTitle = "";
	public static String roomName = "";
	public static String hintText = "";
	public static String coins = "0";
	public static String noticeMessage = "";
	public static String userLevel = "0";
	public static int chargeAmount;
	public static int minCoins;
	public static int scoreRate;
	public static int requiredLevel;
	public static boolean stakeFlag;
	public static boolean showNames;
	public static boolean leavePending;
	public static boolean seatPending;
	public static boolean lowCoins;
	public static boolean levelTooLow;
	public static boolean paintEnabled;
	public static boolean threadStarted;
	public static boolean surfaceReady;
	public static long lastBackTime;
	public static long lastSeatTime;

	Dialog loginDialog;
	Dialog registerDialog;
	String defaultName;
	private String defaultPassword;
	String channel;
	private int gamePort;
	boolean autoEnter;
	PasswordInput roomPasswordInput;
	PasswordInput inputBox;
	Md5 hasher;

	Bitmap slotFocusImage;
	Bitmap slotImage;
	Bitmap slotEmptyImage;
	Bitmap backgroundImage;
	Bitmap hallBackground;
	Bitmap logoBitmap;
	Bitmap footerBitmap;
	Bitmap seatBitmap;
	Bitmap readySeatBitmap;

	private RoomSelectScreen roomScreen;
	private HallView hallView;
	private GameView currentView;
	private GameSession client;
	private TimeWatcherThread timeWatcher;
	private Toast waitingToast;

	public abstract GameSurfaceView createView();

	public abstract void resetView();

	protected abstract boolean isSupported();

	public abstract int getGameId();

	public static GameMIDletBase getInstance() {
		return instance;
	}

	/** The codec singleton; its active flag marks a state that handles disconnects itself. */
	public static DataCodec getCurrentState() {
		return DataCodec.getInstance();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		context = this;
		appContext = getApplicationContext();

		serverUrl = getString(R.string.server_url);
		hostName = getString(R.string.game_host);
		gamePort = getResources().getInteger(R.integer.game_port);
		channel = getString(R.string.channel);
		gameTitle = getString(R.string.app_name);
		gameType = getGameId();
		DataCodec.host = hostName;
		DataCodec.serverHost = hostName;
		DataCodec.port = gamePort;
		DataCodec.serverPort = gamePort;
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		DataCodec.screenWidth = (short) metrics.widthPixels;
		DataCodec.screenHeight = metrics.heightPixels;

		// The default account of this device, used by the automatic login when none is saved.
		Random random = new Random();
		defaultName = "tv" + (10000000 + random.nextInt(90000000));
		defaultPassword = Integer.toString(100000 + random.nextInt(900000));

		handler = new GameHandler(this);
		mainHandler = handler;

		buildDialogs();
		new InitRunnable(this).run();

		SplashAdPresenter splash = new SplashAdPresenter(this);
		splash.setListener(new SplashAdListener(this));
		splash.show();

		handler.post(new LoadingStarter(this));
		new Thread(new HostResolver(this)).start();
		timeWatcher = new TimeWatcherThread(this);
		timeWatcher.start();
	}

	private void buildDialogs() {
		LayoutInflater inflater = LayoutInflater.from(this);

		View menuView = inflater.inflate(R.layout.start_menu, null);
		((Button) menuView.findViewById(R.id.menu_login)).setOnClickListener(new MenuLoginListener(this));
		((Button) menuView.findViewById(R.id.menu_register)).setOnClickListener(new MenuRegisterListener(this));
		((Button) menuView.findViewById(R.id.menu_auto)).setOnClickListener(new MenuAutoLoginListener(this));
		((Button) menuView.findViewById(R.id.menu_exit)).setOnClickListener(new MenuExitListener(this));
		menuDialog = new AlertDialog.Builder(this).setTitle(gameTitle).setView(menuView).create();
		menuDialog.setCancelable(false);
		menuDialog.setOnKeyListener(new ConsumeKeyListener(this));
		mainDialog = menuDialog;

		View loginView = inflater.inflate(R.layout.dialog_login, null);
		((Button) loginView.findViewById(R.id.login_ok)).setOnClickListener(new LoginClickListener(this, loginView));
		loginDialog = new AlertDialog.Builder(this).setTitle(R.string.login_title).setView(loginView).create();
		loginDialog.setOnKeyListener(new LoginBackKeyListener(this));

		View registerView = inflater.inflate(R.layout.dialog_register, null);
		((Button) registerView.findViewById(R.id.register_ok)).setOnClickListener(new RegisterClickListener(this, registerView));
		((Button) registerView.findViewById(R.id.register_cancel)).setOnClickListener(new CancelRegisterListener(this));
		registerDialog = new AlertDialog.Builder(this).setTitle(R.string.register_title).setView(registerView).create();
		registerDialog.setOnKeyListener(new DialogBackKeyListener(this));
	}

	/** Loads the shared pictures. */
	void initBase() {
		Loader.prepare();
	}

	void initData() {
		inputBox = new PasswordInput(this);
		roomPasswordInput = new PasswordInput(this);
		hasher = new Md5();
	}

	void initState() {
		roomScreen = new RoomSelectScreen(this, this);
		hallView = new HallView(this, this);
		gameView = createView();
	}

	void finishInit() {
		serverList = roomScreen;
		roomSelectScreen = roomScreen;
		// Empty until the lobby login brings the game list (message 10006).
		roomScreen.gameList = new Vector();
		FrameLayout screens = new FrameLayout(this);
		screens.addView(roomScreen);
		screens.addView(hallView);
		screens.addView(gameView);
		setContentView(screens);
		showView(roomScreen);
	}

	/** Called by every GameView as it is built: the pictures it draws must be loaded. */
	void prepareView() {
		Loader.prepare();
	}

	private void showView(GameView view) {
		roomScreen.setVisibility(view == roomScreen ? View.VISIBLE : View.GONE);
		hallView.setVisibility(view == hallView ? View.VISIBLE : View.GONE);
		gameView.setVisibility(view == gameView ? View.VISIBLE : View.GONE);
		currentView = view;
	}

	/** Back from the table hall to the room list. */
	public void backToRooms() {
		seatPending = false;
		showView(roomScreen);
		roomScreen.drawFrame();
	}

	private void showHall() {
		seatPending = false;
		lastSeatTime = System.currentTimeMillis();
		if (currentView == gameView) {
			resetView();
		}
		showView(hallView);
		hallView.headerDirty = true;
		hallView.render(true);
	}

	private void showGame() {
		seatPending = false;
		lastSeatTime = System.currentTimeMillis();
		showView(gameView);
		gameView.drawFrame();
	}

	/** Shows the screen for the room connection's phase: none or joining, hall, at a table. */
	public void refreshView() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				int phase = DataCodec.getInstance().handler == null ? 0 : DataCodec.getInstance().handler.getState();
				if (phase >= 3) {
					showGame();
				} else if (phase == 2) {
					showHall();
				} else if (currentView != roomScreen) {
					if (currentView == gameView) {
						resetView();
					}
					backToRooms();
				}
			}
		});
	}

	/**
	 * Shows the text for a state code: lobby is true for the lobby (login refused, lost, action result),
	 * false for the room and its seats. A seat answer ends the pending seat request.
	 */
	public void updateState(boolean lobby, int code) {
		String text;
		if (!lobby && code == 792) {
			text = "正在请求座位，请稍候...";
		} else {
			if (!lobby) {
				seatPending = false;
				lastSeatTime = System.currentTimeMillis();
			}
			if (!lobby && code == 791) {
				text = "该座位现在不能坐下";
			} else if (!lobby && code == 793) {
				text = "游戏进行中，不能换座位";
			} else if (code == 0) {
				text = lobby ? "无法连接游戏服务器，请检查网络" : "与游戏服务器的连接已断开";
			} else {
				text = (lobby ? "服务器拒绝了请求，代码：" : "操作未成功，代码：") + code;
			}
		}
		handler.postText(text);
	}

	/** Only pages of the account server are opened. */
	public boolean isAllowed(String url) {
		return url != null && url.startsWith(serverUrl);
	}

	public static void syncState() {
		hallTitle = roomName;
	}

	public String getClientId() {
		return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public GameSession getClient() {
		return client;
	}

	void onMenuLogin() {
		loginDialog.show();
	}

	void onMenuRegister() {
		registerDialog.show();
	}

	/** Logs in with the saved account, or with this device's default account. */
	void onMenuAutoLogin() {
		SharedPreferences prefs = getSharedPreferences("user_record", MODE_PRIVATE);
		String name = prefs.getString("userEmail", null);
		String password = SavedPassword.get(prefs, null);
		if (name == null || password == null) {
			name = defaultName;
			password = defaultPassword;
		}
		new LoginThread(this, name, password).start();
	}

	void onMenuExit() {
		exitGame();
	}

	void dismissMenu() {
		menuDialog.dismiss();
	}

	public static void exitGame() {
		if (instance != null) {
			instance.finish();
		}
	}

	/** Starts the pay SDK for a coin pack; the result comes to onActivityResult. */
	public static void requestCharge(int payId) {
		handler.post(new PayThread(instance, payId));
	}

	public void playSound(String assetPath) {
		try {
			AssetFileDescriptor fd = getAssets().openFd(assetPath);
			MediaPlayer player = new MediaPlayer();
			player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			fd.close();
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			player.prepare();
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				coins = Integer.toString(Integer.parseInt(coins) + chargeAmount);
				new CashToMoneyThread(this, userId, Integer.toString(chargeAmount)).start();
				BitmapUtil.showToast(this, "充值成功，获得" + chargeAmount + "金币");
			} else {
				BitmapUtil.showToast(this, "充值未完成");
			}
			currentView.drawFrame();
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The screens' surfaces come with the window: draw the first frame once they are there.
		handler.requestDraw();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (currentView != null) {
			return currentView.handleKey(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is handled on key down by the screens; its key up must not finish the activity.
		if (currentView != null && keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (timeWatcher != null) {
			timeWatcher.onPause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (timeWatcher != null) {
			timeWatcher.onResume();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (hallView != null) {
			hallView.running = false;
		}
		if (timeWatcher != null) {
			timeWatcher.terminate();
		}
		if (client != null) {
			client.stopConnection();
			client = null;
		}
		if (gameView != null) {
			gameView.stopThread();
		}
		menuDialog.dismiss();
		loginDialog.dismiss();
		registerDialog.dismiss();
		finish();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 10001:
			menuDialog.show();
			break;
		case 10002:
			if (currentView == hallView) {
				hallView.headerDirty = true;
				hallView.render(true);
			} else {
				currentView.drawFrame();
			}
			break;
		case 10003:
			currentView.drawFrame();
			break;
		case 10005:
			new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80).startTone(ToneGenerator.TONE_PROP_BEEP);
			break;
		case 10006:
			// The lobby login is done: its server list is the game list.
			roomScreen.gameList = client.servers;
			userLevel = Integer.toString(DataCodec.getInstance().header.weight);
			roomScreen.refreshList();
			break;
		case 10007:
			updateState(false, msg.arg1);
			break;
		case 10008:
			seatPending = false;
			lastSeatTime = System.currentTimeMillis();
			if (msg.arg1 != -1) {
				updateState(false, msg.arg1);
			}
			break;
		case 10100:
			exitGame();
			break;
		case 20000:
			BitmapUtil.showToast(this, (String) msg.obj);
			break;
		case 20010:
			userLevel = Integer.toString(msg.arg1);
			break;
		case 30001:
			if (waitingToast != null) {
				waitingToast.cancel();
			}
			waitingToast = Toast.makeText(this, (String) msg.obj, Toast.LENGTH_LONG);
			waitingToast.show();
			break;
		case 30002:
			if (waitingToast != null) {
				waitingToast.cancel();
				waitingToast = null;
			}
			break;
		case 40000:
			roomScreen.menuLabels = new String[] { String.format("%02d:%02d", msg.arg1, msg.arg2) };
			roomScreen.menuIndex = 0;
			if (currentView == hallView) {
				hallView.render(true);
			} else if (currentView == roomScreen) {
				roomScreen.drawFrame();
			}
			break;
		case 50000:
			onLogin(msg.obj);
			break;
		case 60000:
			new LoginThread(this, defaultName, defaultPassword).start();
			break;
		case 60001:
			currentView.drawFrame();
			break;
		case 70000:
			new RegisterThread(this, defaultName, defaultName, defaultName, defaultPassword).start();
			break;
		case 90000:
			List gift = (List) msg.obj;
			BitmapUtil.showToast(this, (String) gift.get(1));
			currentView.drawFrame();
			break;
		case 100000:
			currentView.drawFrame();
			break;
		default:
			return false;
		}
		return true;
	}

	/**
	 * After the web login: who the user is, the wealth and daily notice, then the game-server
	 * session.
	 */
	private void onLogin(Object user) {
		String password;
		if (user instanceof List) {
			List data = (List) user;
			nickname = (String) data.get(0);
			userId = (String) data.get(1);
			password = (String) data.get(2);
		} else {
			SharedPreferences prefs = getSharedPreferences("user_record", MODE_PRIVATE);
			nickname = (String) user;
			userId = prefs.getString("userOid", "0");
			password = SavedPassword.get(prefs, "");
		}
		roomScreen.drawFrame();
		int oid = Integer.parseInt(userId);
		new ScoreThread(this, oid).start();
		new DailyNoticeThread(oid).start();

		Transport.updateNetworkType(this);
		if (client != null) {
			client.stopConnection();
		}
		client = new GameSession(handler, getGameId(), userId, password, "",
				hostAddress != null ? hostAddress : hostName, Integer.toString(gamePort), "0");
	}
}
