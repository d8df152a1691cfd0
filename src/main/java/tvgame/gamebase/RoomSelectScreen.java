/*
 * Draws and drives a two-level lobby: a paged list of game servers, then, for the chosen server, a
 * paged list of its players shown as rooms, followed by two menu rows for coins and the info
 * centre. render paints from shared state (inRoomList, the list and room windows, selectedGame,
 * selectedRoom), while handleKey and handleTouch change that state and call drawFrame to repaint.
 * Entering a room passes a coin minimum for indexes 0 to 2, then the client's enterRoom, then
 * setStakeLevel, which writes stake values into GameMIDletBase statics. Key and touch input is
 * acted on only while DataCodec.ready is false.
 */
package tvgame.gamebase;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.tvgame.hall.R;

import java.util.Vector;

import tvgame.net.DataCodec;
import tvgame.net.Player;
import tvgame.net.Server;

/**
 * 房间选择界面类
 * 负责显示游戏房间列表和玩家列表，处理房间选择逻辑
 */
public final class RoomSelectScreen extends GameView {

    // ==================== 静态数据 ====================
    
    public static String currentRoomName = "";

    // ==================== 数据成员 ====================
    
    public Vector gameList;           // 游戏服务器列表
    GameMIDletBase midlet;            // 主游戏类引用
    /**
     * Absolute index into the selected server's players vector, or roomEnd and roomEnd + 1 when
     * the coin and info menu rows are selected; it is -1 when the server has no players.
     */
    public int selectedRoom;          // 当前选中的房间
    /**
     * Index into gameList, or -1 until a list exists; render sets it to 0 the first time it sees a
     * non-empty gameList, and touch handling waits for that.
     */
    public int selectedGame;          // 当前选中的游戏
    /**
     * roomStart and roomEnd form the half-open window [roomStart, roomEnd) over the selected
     * server's players; paging keeps roomStart a multiple of GameConfig.pageSize and roomEnd no
     * larger than the player count.
     */
    private int roomStart;            // 房间列表开始索引（分页）
    private int roomEnd;              // 房间列表结束索引（分页）
    /**
     * listStart and listEnd form the same half-open window over gameList, paged the same way as
     * the room window.
     */
    private int listStart;            // 游戏列表开始索引（分页）
    private int listEnd;              // 游戏列表结束索引（分页）
    /**
     * Chooses which level render draws and which level key and touch input acts on; false shows
     * the game list, true the room list of gameList[selectedGame].
     */
    public boolean inRoomList;        // 是否在房间列表中
    /**
     * Status text that navigation, room entry and auto-enter overwrite; it starts as a logging-in
     * message.
     */
    public String hintText = "正在登陆，请稍候......";  // 提示文字
    /**
     * drawMenuBar draws menuLabels[menuIndex] only while menuLabels is non-null, so menuIndex must
     * be a valid index whenever labels are set.
     */
    public String[] menuLabels = null; // 菜单标签
    public int menuIndex = -1;        // 菜单索引
    /**
     * Toggled by key 11 and the help touch area; while true render draws the help box, and
     * handleKey ignores every key except 23 and 66, which close it.
     */
    private boolean helpVisible = false;  // 帮助窗口是否可见
    /**
     * Last result returned by the room password input's handleKey; 1 and -1 have meanings in
     * handleKey, other values are ignored.
     */
    private int keyResult;            // 按键处理结果
    /**
     * Number of menu rows drawn after the last room of a page; render, the touch row loop and the
     * up/down wrap all count rows up to roomEnd + menuRows.
     */
    private int menuRows = 2;      // 房间列表后附加的菜单行数
    /**
     * Set on key repeats and long presses of the back and 0 keys, cleared on their release or on
     * the double-press exit.
     */
    private boolean backPressed = false;  // 返回键是否按下

    // ==================== 对话框 ====================
    
    AlertDialog coinDialog;           // 金币对话框
    AlertDialog scoreDialog;          // 分数对话框


    /**
     * Starts on the game list with nothing selected; roomEnd begins at a full page and is clamped
     * once a server's players are known.
     */
    protected RoomSelectScreen(Context context, GameMIDletBase midlet) {
        super(context, midlet);
        this.midlet = midlet;
        selectedRoom = 0;
        selectedGame = -1;
        roomStart = 0;
        roomEnd = GameConfig.pageSize;
        inRoomList = false;
        selectedRoom = 0;
        keyResult = 0;
    }

    /**
     * 绘制房间/游戏列表项背景
     */
    private void drawSlots(CanvasPainter graphics, boolean inRoom, int selectedIndex) {
        // Draws GameConfig.pageSize slot backgrounds at y = 157 + i * 99, so slot 2 sits at y 355.
        // selectedIndex is page-relative, which lets a selected menu row light the slot just after
        // the last room; with 3 rooms on a page, the coin row gives index 3 and slot 3 gets the
        // focus image when 3 is below pageSize.
        int y;
        for (int i = 0; i < GameConfig.pageSize; i++) {
            y = 157 + i * 99;
            if (i == selectedIndex) {
                graphics.drawBitmapAligned(midlet.slotFocusImage, 181, y, 0);
            } else if ((i < roomEnd - roomStart) && inRoom || (i < listEnd - listStart) && !inRoom) {
                graphics.drawBitmapAligned(midlet.slotImage, 181, y, 0);
            } else {
                graphics.drawBitmapAligned(midlet.slotEmptyImage, 181, y, 0);
            }
        }
    }

    /**
     * Maps room index 0, 1, 2 to scoreRate 10, 50, 100 and minCoins 1000, 2000, 3000; each hint
     * quotes a minimum win or loss of 8 times scoreRate, so 80, 400 and 800 coins. Any other index
     * only clears hintText and stakeFlag and leaves scoreRate and minCoins unchanged.
     */
    private void setStakeLevel(int level) {
        GameMIDletBase.hintText = "";
        GameMIDletBase.stakeFlag = false;
        switch(level) {
            case 0:
                GameMIDletBase.scoreRate = 10;
                GameMIDletBase.hintText = "上下键选择,左右键翻页,确定键进入。菜单键其他功能。本场最低输赢80金币。";
                GameMIDletBase.minCoins = 1000;
                break;
            case 1:
                GameMIDletBase.scoreRate = 50;
                GameMIDletBase.hintText = "上下键选择,左右键翻页,确定键进入。菜单键其他功能。本场最低输赢400金币。";
                GameMIDletBase.minCoins = 2000;
                break;
            case 2:
                GameMIDletBase.scoreRate = 100;
                GameMIDletBase.hintText = "上下键选择,左右键翻页,确定键进入。菜单键其他功能。本场最低输赢800金币。";
                GameMIDletBase.minCoins = 3000;
                break;
        }
    }

    /**
     * 显示获取金币对话框
     */
    private void showCoinDialog() {
        System.out.println("xxxxxxxxxxxx");
        // Inflates the coin layout and wires its six buttons; every listener is built with this
        // screen as its argument.
        View view = LayoutInflater.from(midlet).inflate(R.layout.dialog_coin, null);
        Button btnDailyGift =view.findViewById(R.id.coin_start);
        Button btnCharge1000 =view.findViewById(R.id.coin_charge_1000);
        Button btnCharge2000 =view.findViewById(R.id.coin_charge_2000);
        Button btnCharge5000 =view.findViewById(R.id.coin_charge_5000);
        Button btnCharge10000 =view.findViewById(R.id.coin_charge_10000);
        Button btnCancel =view.findViewById(R.id.coin_cancel);
        // The dialog is created and shown before the listeners are attached; the click handlers
        // are set on the same button objects that the shown view holds.
        coinDialog = new AlertDialog.Builder(midlet).setTitle("获得金币").setView(view).create();
        coinDialog.show();

        btnDailyGift.setOnClickListener(new DailyGiftListener(this));
        btnCharge1000.setOnClickListener(new Charge1000Listener(this));
        btnCharge2000.setOnClickListener(new Charge2000Listener(this));
        btnCharge5000.setOnClickListener(new Charge5000Listener(this));
        btnCharge10000.setOnClickListener(new Charge10000Listener(this));
        btnCancel.setOnClickListener(new CancelCoinDialogListener(this));

      }



     /**
     * 显示信息中心对话框
     */
    AlertDialog infoDialog;  // 信息中心对话框
    /**
     * Shared by the info and score dialogs: showScoreDialog assigns its own WebView to this same
     * field, replacing the info centre's reference.
     */
    WebView infoWebView;

    /**
     * Builds the info centre: the cancel button receives focus so remote-control input lands on
     * it, then the WebView loads the server's myinfo page with the user id and game id appended as
     * query values without encoding.
     */
    private void showInfoDialog() {
        System.out.println("xxxxxxxxxxxx");
        View view = LayoutInflater.from(midlet).inflate(R.layout.dialog_info, null);

        Button btnCancel = (Button) view.findViewById(R.id.info_cancel);
        Button btnLogout = (Button) view.findViewById(R.id.info_logout);
        Button btnExit = (Button) view.findViewById(R.id.info_exit);
        Button btnRestart = (Button) view.findViewById(R.id.info_restart);
        btnCancel.setFocusable(true);
        btnCancel.setFocusableInTouchMode(true);
        btnCancel.requestFocus();
        btnCancel.requestFocusFromTouch();
        infoWebView = (WebView) view.findViewById(R.id.info_web);
        // JavaScript is turned on for the loaded page and both scrollbars are hidden, the same
        // settings showScoreDialog uses.
        infoWebView.getSettings().setJavaScriptEnabled(true);
        infoWebView.setVerticalScrollBarEnabled(false);
        infoWebView.setHorizontalScrollBarEnabled(false);
        String infoUrl = GameMIDletBase.serverUrl + "/gameapi/myinfo.php?oid=" + GameMIDletBase.userId + "&gemetype=" + midlet.getGameId();
        infoWebView.loadUrl(infoUrl);

        // infoDialog is assigned here and nowhere else in this class, so goBack needs this method
        // to have run before it.
        infoDialog = new AlertDialog.Builder(midlet).setTitle("信息中心").setView(view).create();
        infoDialog.show();


        // The four buttons cancel, exit, restart and log out through separate listener classes,
        // each given this screen.
        btnCancel.setOnClickListener(new CancelInfoDialogListener(this));
        btnExit.setOnClickListener(new ExitListener(this));
        btnRestart.setOnClickListener(new ReturnListener(this));
        btnLogout.setOnClickListener(new LogoutListener(this));

    }

    /**
     * 显示积分排行对话框
     */
    static void showScoreDialog(RoomSelectScreen screen) {
        System.out.println("xxxxxxxxxxxx");
        View view = LayoutInflater.from(screen.midlet).inflate(R.layout.dialog_score, null);
        screen.infoWebView = (WebView) view.findViewById(R.id.score_web);
        Button btnClose = (Button) view.findViewById(R.id.score_close);
        screen.infoWebView.getSettings().setJavaScriptEnabled(true);
        screen.infoWebView.setVerticalScrollBarEnabled(false);
        screen.infoWebView.setHorizontalScrollBarEnabled(false);
        String scoreUrl = GameMIDletBase.serverUrl + "/gameapi/scorelist.php?oid=" + GameMIDletBase.userId + "&gemetype=" + screen.midlet.getGameId();
        screen.infoWebView.loadUrl(scoreUrl);
        screen.scoreDialog = new AlertDialog.Builder(screen.midlet).setView(view).create();
        screen.scoreDialog.show();
        btnClose.setFocusable(true);
        btnClose.setFocusableInTouchMode(true);
        btnClose.requestFocus();
        btnClose.requestFocusFromTouch();
        btnClose.setOnClickListener(new CancelScoreDialogListener(screen));
    }



    /**
     * Built when the menu key (82) is pressed on the room list; the WebView there is the only one
     * with its horizontal scrollbar enabled.
     */
    AlertDialog moreDialog;
    private WebView moreWebView;



    /**
     * 按玩家分数自动挑选合适的房间并进入
     */
    private boolean tryAutoEnter() {
        // Picks a room from the players of gameList[selectedGame] whose roomLevelOf is 0. The
        // first one with score 100 to 250 that enterRoom accepts is entered at once. Otherwise it
        // tracks the highest score below 100 (lessScore, lessPlayer) and the lowest score from 251
        // up to 399 (moreScore, morePlayer, starting at 400). Returns true only when enterRoom
        // succeeds.
        Server server =
                (Server) gameList.elementAt(selectedGame);
        Vector players = server.players;
        if (players != null) {
            // Sentinels: -1 means no candidate found, and moreScore 400 means scores of 400 and
            // above are never recorded.
            int lessScore = -1, morePlayer = -1, lessPlayer = -1, moreScore = 400;
            for (int i = 0; i < players.size(); i++) {
                Player player = (Player) players.elementAt(i);
                if (DataCodec.getInstance().handler.roomLevelOf(player) == 0) {
                    if (player.score < 100 || player.score > 250) {
                        if (player.score < 100 && player.score > lessScore) {
                            lessScore = player.score;
                            lessPlayer = i;
                        } else if (player.score > 250 && player.score < moreScore) {
                            moreScore = player.score;
                            morePlayer = i;
                        }
                    } else if (midlet.getClient().enterRoom(
                            (Server) gameList.elementAt(selectedGame), i)) {
                        selectedRoom = i;
                        hintText = "上下键选择,左右键翻页。菜单键其他功能。";
                        drawFrame();
                        return true;
                    }
                }
            }
            // With only one side found, that side is entered. With both, the high side wins when
            // its score is below 350, otherwise the low side when its score is above 0. Example:
            // scores 80 and 300 enter the 300 room; 80 and 380 enter the 80 room; 0 and 380 enter
            // nothing.
            if (lessPlayer == -1 && morePlayer != -1) {
                if (midlet.getClient().enterRoom(
                        (Server) gameList.elementAt(selectedGame), morePlayer)) {
                    selectedRoom = morePlayer;
                    hintText = "上下键选择,左右键翻页,确定键进入。菜单键其他功能。";
                    drawFrame();
                    return true;
                }
                return false;
            } else if (lessPlayer != -1 && morePlayer == -1) {
                if (midlet.getClient().enterRoom(
                        (Server) gameList.elementAt(selectedGame), lessPlayer)) {
                    selectedRoom = lessPlayer;
                    hintText = "正在进入房间3...";
                    drawFrame();
                    return true;
                }
                return false;
            } else if (moreScore < 350) {
                if (midlet.getClient().enterRoom(
                        (Server) gameList.elementAt(selectedGame),
                        morePlayer)) {
                    selectedRoom = morePlayer;
                    hintText = "正在进入房间4...";
                    drawFrame();
                    return true;
                }
                return false;
            } else if (lessScore > 0) {
                if (midlet.getClient().enterRoom(
                        (Server) gameList.elementAt(selectedGame), lessPlayer)) {
                    selectedRoom = lessPlayer;
                    hintText = "正在进入房间5...";
                    drawFrame();
                    return true;
                }
                return false;
            }
            // Reached when neither side was found, since moreScore is still 400 and lessScore -1,
            // or when both were found with moreScore of 350 or more and lessScore of 0.
            return false;
        }
        return false;
    }

    /**
     * 刷新游戏列表，只有一个游戏时自动进入
     */
    public final void refreshList() {
        // Always resets to the first page of games, with listEnd clamped to one page.
        listStart = 0;
        listEnd = gameList.size();
        if (listEnd > GameConfig.pageSize) {
            listEnd = GameConfig.pageSize;
        }
        if (gameList.size() > 0) {
            hintText = "上下键选择,左右键翻页,确定键进入。菜单键其他功能。";
            drawFrame();
        }
        // With exactly one game, it is selected and an OK press (key 23) is simulated, which opens
        // its room list; a null KeyEvent is acceptable because the 23 path never reads the event,
        // and nothing happens if DataCodec.ready is set.
        if (gameList.size() == 1 && !inRoomList) {
            selectedGame = 0;
            handleKey(23, null);
        }
    }

    /**
     * Redraws the list, e.g. after the daily coin gift was requested; the coins shown change when
     * the reply (message 90000) arrives.
     */
    public final void refresh() {
        drawFrame();
    }

    /**
     * Closes the info centre and goes back from the room list to the game list.
     */
    public final void goBack() {
        // Cancels the dialog built by showInfoDialog, then shows the game list again with its
        // navigation hint.
        infoDialog.cancel();
        inRoomList = false;
        hintText = "上下键选择,左右键翻页,确定键进入。菜单键其他功能。";
        drawFrame();
    }

    /**
     * 发送游戏动作请求
     */
    public final void sendAction(int type) {
        // Starts the client connection only when it is idle and not connected; calls made while it
        // is busy or connected change nothing. Type 2 sets loginState 2 (key 13), any other type
        // sets 1 (OK on the game list).
        if (midlet.getClient().connection.idle
                && !midlet.getClient().connection.connected) {
            if (type == 2) {
                midlet.getClient().loginState = 2;
            } else {
                midlet.getClient().loginState = 1;
            }
            midlet.getClient().connection.begin();
        }
    }

    @Override
    protected final void render(CanvasPainter g) {
       // Any exception thrown while drawing is caught here, so the frame ends at that point and
       // the call returns normally.
       try{
        if (midlet.backgroundImage != null) {

            g.drawBitmapAligned(midlet.backgroundImage, 0, 0, 20);
          }

        // Selecting game 0 on the first non-empty draw is what lets handleTouch pass its
        // selectedGame >= 0 check.
        if (selectedGame == -1) {
            if (gameList != null && gameList.size() > 0) {
                selectedGame = 0;
            }
        }  
        
        g.setColor(0);

        // The greeting name is cut one character at a time until it is at most 200 pixels wide,
        // then "..." is appended; a 250-pixel name shrinks to 200 or less. Names of 210 pixels or
        // less are drawn whole.
        String name = GameMIDletBase.nickname;
        System.out.println("cy22222===" + name);
            int width = g.measureTextWidth(name);
            int maxNameWidth = 210;
            if (width > maxNameWidth) {
              // 昵称过长时截断并加省略号
              for (; width > maxNameWidth - 10; width = g.measureTextWidth(name)) {
                name = name.substring(0, name.length() - 1);
              }
              name = name + "...";
            }
            g.setTextSize(30);
            g.setColor(0x9CFBB9);
            g.drawText("您好:" + name, 230, 24);
            g.setColor(0xFFFFFF);
            g.setTextSize(40);
            // drawSlots takes a page-relative index, so the absolute selection is offset by the
            // page start.
            if (inRoomList) {
                drawSlots(g, inRoomList, selectedRoom - roomStart);
            } else {
                drawSlots(g, inRoomList, selectedGame - listStart);
            }

            g.setTextSize(30);
            g.setColor(0x9CFBB9);
        if (gameList != null && gameList.size() > 0) {
            if (inRoomList) {
                // roomEnd is clamped to the current player count on every draw, so a list that
                // shrank since the last page change cannot be read past its end.
                Vector playerArray = ((Server) gameList.elementAt(selectedGame)).players;
                String username;
                if (roomEnd > playerArray.size()) {
                    roomEnd = playerArray.size();
                }
                g.setTextSize(45);
                // Rows run from roomStart to roomEnd + 1: rooms first, then the coin row at
                // roomEnd and the info row at roomEnd + 1. With roomStart 0 and roomEnd 3, rooms
                // sit at y 182, 281, 380, the coin row at 479 and the info row at 578.
                for (int i = roomStart; i < roomEnd + menuRows; i++) {
                    // The selected row alone is drawn in 0xFFC705; the colour goes back to
                    // 0x9CFBB9 right after it.
                    if (selectedRoom == i) {
                        g.setColor(0xFFC705);
                    }
                    if (i < roomEnd) {
                        username = ((Player) playerArray.elementAt(i)).name;
                        g.drawText(username, 260, (i - roomStart) * 99 + 182);
                    } else if (i == roomEnd) {
                        g.drawText("获取金币", 240, (i - roomStart) * 99 + 182);
                    } else if (i == roomEnd + 1) {
                        g.drawText("信息中心", 240, (i - roomStart) * 99 + 182);
                    }
                    // 右对齐的附加文字，当前为空
                    username = "";
                    g.drawText(username, 685 - g.measureTextWidth(username), (i - roomStart) * 99 + 182);
                    if (selectedRoom == i) {
                        g.setColor(0x9CFBB9);
                    }
                }

                // The password input, when active, is drawn over the room list so it covers the
                // rows.
                if (midlet.roomPasswordInput.isActive()) {
                    midlet.roomPasswordInput.draw(g);
                }
            } else {
                // Game names sit 94 pixels apart from y 167, matching the hit boxes handleTouch
                // uses for the game rows.
                for (int i = listStart; i < listEnd; i++) {
                    if (selectedGame == i) {
                        g.setColor(0xF9FE02);
                    }
                    g.drawText(((Server) gameList.elementAt(i)).name, 220, (i - listStart) * 94 + 167);
                    if (selectedGame == i) {
                        g.setColor(0xFFC705);
                    }
                }

            }
        }

            g.setTextSize(30);
            g.setColor(0x9CFBB9);
            // The game title and the coin count are drawn on every frame whatever list is showing;
            // coins is kept as a string in GameMIDletBase.
            g.drawText(GameMIDletBase.gameTitle, 540, 684);    //底部显示游戏名字

            //金币数量
            g.setColor(0x9CFBB9);
            g.drawText(GameMIDletBase.coins + " 金币", 930, 24);

            g.setColor(0);

            // The help box is as wide as helpLine1 plus 10 pixels and 10 + 5 character heights
            // tall, centred horizontally with its top 70 pixels above the vertical centre; the
            // title and three help lines step down by one character height each.
            if (helpVisible) {
                int y;
                int x;
                int dialogWidth = g.measureTextWidth(GameConfig.helpLine1) + 10;
                int chineseCharWidth = g.measureChineseCharWidth();
                int boxTop = (getHeight() - chineseCharWidth) / 2 - 70;
                x = (getWidth() - dialogWidth) / 2;
                y = boxTop;
                g.setColor(0x5CBFFF);
                g.drawRoundRect(x, y, dialogWidth, 10 + chineseCharWidth * 5, 20, 20);
                g.setColor(0);
                g.fillRoundRect(x - 1, y - 1, 1 + dialogWidth, 10 + chineseCharWidth * 5 + 1, 20, 20);
                g.fillRoundRect(x - 2, y - 2, 3 + dialogWidth, 10 + chineseCharWidth * 5 + 3, 20, 20);
                g.fillRoundRect(x - 3, y - 3, 5 + dialogWidth, 10 + chineseCharWidth * 5 + 5, 20, 20);
                g.setColor(0xFFFFFF);
                g.drawText("帮  助", (getWidth() - g.measureTextWidth("帮  助")) / 2, y + 10);
                g.drawText(GameConfig.helpLine1, x + 5, y + chineseCharWidth + 25);
                g.drawText(GameConfig.helpLine2, x + 5, y + chineseCharWidth * 2 + 25);
                g.drawText(GameConfig.helpLine3, x + 5, y + chineseCharWidth * 3 + 25);
            }
            // The menu bar is drawn last so it lies over the list and the help box.
            drawMenuBar(g);
        }catch  (Exception e){}        
    }

    @Override
    public final boolean handleTouch(int action, float x, float y) {
        // Only action 0, a pointer going down, is handled, and only while DataCodec.ready is
        // false; every call returns true, so touches are always reported as consumed.
        if ((action == 0) && (!DataCodec.ready)) {
            if ((x < 0) || (y < 0)) {
                return true;
            }
            // The auto-enter area works only on the room list; it sets midlet.autoEnter and shows
            // a no-suitable-room hint when tryAutoEnter fails.
            if (inRect(x, y, 770, 650, 166, 40)) {
                if (inRoomList) {
                    midlet.autoEnter = true;
                    if (!tryAutoEnter()) {
                        hintText = "没有合适的房间！";
                        drawFrame();
                    }
                }
            } else {
                if (inRect(x, y, 960, 650, 110, 40)) {
                    helpVisible = !helpVisible;
                } else if (inRect(x, y, 1085, 650, 110, 40)) {
                    if (inRoomList) {
                        inRoomList = false;
                        if (gameList.size() != 1) {
                            return true;
                        }
                    }
                    midlet.exitGame();
                    return true;
                } else if (selectedGame >= 0) {
                    // selectedGame is -1 until a game list has loaded (see render).
                    Server server =
                            (Server) gameList.elementAt(selectedGame);
                    Vector playerArray = server.players;
                    // Left arrow: go back one page, or wrap from the first page to the last. If
                    // pageSize were 4 and there were 10 players, selectedRoom 1 on page 0 becomes
                    // roomStart 8, roomEnd 10, selectedRoom 9, while selectedRoom 3 becomes 11 and
                    // is clamped to 9.
                    if (inRect(x, y, 500, 288, 37, 49)) {
                        if (inRoomList) {
                            if (roomStart > 0) {
                                roomEnd = roomStart;
                                roomStart -= GameConfig.pageSize;
                                selectedRoom -= GameConfig.pageSize;
                            } else if (playerArray.size() > 0) {
                                roomStart = (playerArray.size() - 1) / GameConfig.pageSize * GameConfig.pageSize;
                                roomEnd = playerArray.size();
                                selectedRoom += roomStart;
                                if (selectedRoom >= roomEnd) {
                                    selectedRoom = roomEnd - 1;
                                }
                            }
                        } else if (listStart > 0) {
                            listEnd = listStart;
                            listStart -= GameConfig.pageSize;
                            selectedGame -= GameConfig.pageSize;
                        } else if (gameList.size() > 0) {
                            listStart = (gameList.size() - 1) / GameConfig.pageSize * GameConfig.pageSize;
                            listEnd = gameList.size();
                            selectedGame += listStart;
                            if (selectedGame >= listEnd) {
                                selectedGame = listEnd - 1;
                            }
                        }
                        drawFrame();
                        return true;
                    } else if (inRect(x, y, 692, 288, 37, 49)) {
                        if (inRoomList) {
                            if (roomEnd < playerArray.size()) {
                                roomStart = roomEnd;
                                roomEnd += GameConfig.pageSize;
                                selectedRoom += GameConfig.pageSize;
                                if (roomEnd > playerArray.size()) {
                                    roomEnd = playerArray.size();
                                }
                                if (selectedRoom >= roomEnd) {
                                    selectedRoom = roomEnd - 1;
                                }
                            } else if (playerArray.size() > 0) {
                                roomStart = 0;
                                if (playerArray.size() > GameConfig.pageSize) {
                                    roomEnd = GameConfig.pageSize;
                                } else {
                                    roomEnd = playerArray.size();
                                }
                                selectedRoom -= (playerArray.size() - 1) / GameConfig.pageSize * GameConfig.pageSize;
                            }
                        } else if (listEnd < gameList.size()) {
                            listStart = listEnd;
                            listEnd += GameConfig.pageSize;
                            selectedGame += GameConfig.pageSize;
                            if (listEnd > gameList.size()) {
                                listEnd = gameList.size();
                            }
                            if (selectedGame >= listEnd) {
                                selectedGame = listEnd - 1;
                            }
                        } else if (gameList.size() > 0) {
                            listStart = 0;
                            if (gameList.size() > GameConfig.pageSize) {
                                listEnd = GameConfig.pageSize;
                            } else {
                                listEnd = gameList.size();
                            }
                            selectedGame -= (gameList.size() - 1) / GameConfig.pageSize * GameConfig.pageSize;
                        }
                        drawFrame();
                        return true;
                    } else if (inRoomList) {
                        // Each room row's hit box is 93 pixels tall, starting one pixel above rowY,
                        // with rows 99 pixels apart from 166, as render draws them. The loop runs
                        // two rows past roomEnd so the two menu rows can be tapped. i is an
                        // absolute index, while rowY counts from the top of the page.
                        for (int i = roomStart,rowY = 166; i < roomEnd + menuRows; i++, rowY += 99) {
                            if (inRect(x, y, 181, rowY - 1, 544, 93)) {
                                selectedRoom = i;
                                // A tap on any room, coin or info row has already updated
                                // selectedRoom here, before entry, the dialogs or the coin check
                                // run.
                                if (playerArray != null) {
                                    if (i < roomEnd) {
                                        if (i == 0) {
                                            // Coin minimums apply by absolute index, so only rooms
                                            // 0, 1 and 2 check 1000, 2000 and 3000, matching
                                            // setStakeLevel's minCoins. coins must hold a decimal
                                            // integer, or parseInt throws NumberFormatException
                                            // out of this handler.
                                            if (Integer.parseInt(GameMIDletBase.coins) < 1000) {
                                                BitmapUtil.showToast(midlet, "对不起，你的金币不足1000，不能进入该房间。请点击获得金币来签到获得到金币或者充值");
                                                break;
                                            }
                                        }
                                        if (i == 1) {
                                            if (Integer.parseInt(GameMIDletBase.coins) < 2000) {
                                                BitmapUtil.showToast(midlet, "对不起，你的金币不足2000，不能进入该房间。请点击获得金币来签到获得到金币或者充值");
                                                break;
                                            }
                                        }
                                        if (i == 2) {
                                            if (Integer.parseInt(GameMIDletBase.coins) < 3000) {
                                                BitmapUtil.showToast(midlet, "对不起，你的金币不足3000，不能进入该房间。请点击获得金币来签到获得到金币或者充值");
                                                break;
                                            }
                                        }
                                        if (midlet.getClient().enterRoom(
                                            (Server) gameList.elementAt(selectedGame), selectedRoom)) {
                                            // The stake is set only after enterRoom reports
                                            // success.
                                            setStakeLevel(i);
                                            System.out.println("cy9999999======" + i);
                                            Player player = (Player) playerArray.elementAt(i);
                                            System.out.println(player.name);
                                                // The entered room's name is written synchronously
                                                // by commit to the user_record preferences under
                                                // nowRoom, and is also kept in currentRoomName and
                                                // GameMIDletBase.roomName; the key path sets only
                                                // roomName.
                                                SharedPreferences prefs = midlet.getSharedPreferences("user_record", Context.MODE_PRIVATE);
                                                SharedPreferences.Editor editor = prefs.edit();
                                                editor.putString("nowRoom", player.name);
                                                editor.commit();
                                            hintText = "上下键选择,左右键翻页,确定键进入。菜单键其他功能。";
                                            currentRoomName = player.name;
                                            GameMIDletBase.roomName = player.name;
                                            drawFrame();
                                        }
                                        break;
                                    } else if (i == roomEnd) {
                                        showCoinDialog();
                                        System.out.println("cy9999999===iiii===" + i);
                                        System.out.println("cy9999999===iiii=gametype==" + midlet.getGameId());
                                        drawFrame();
                                        break;
                                    } else if (i == roomEnd + 1) {
                                        showInfoDialog();
                                        System.out.println("cy9999999===iiii===" + i);
                                        drawFrame();
                                        break;
                                    } else {
                                        break;
                                    }
                                } else {
                                    break;
                                }
                            }
                        }
                    } else {
                        // Game rows are tested as 45-pixel-tall boxes, 94 pixels apart like the
                        // rows render draws, starting at 166.
                        for (int i = listStart, rowY = 166; i < listEnd; i++, rowY += 94) {
                            if (inRect(x, y, 181, rowY - 1, 544, 45)) {
                                selectedGame = i;
                                // The handler's playServer is pointed at the tapped server before
                                // its room list opens.
                                DataCodec.getInstance().handler.playServer = (Server) gameList.elementAt(selectedGame);
                                inRoomList = true;
                                // The room list opens at its first page. roomEnd is clamped to the
                                // player count so a short list never pages past its end. With no
                                // players, selectedRoom becomes -1, which matches no row.
                                roomStart = 0;
                                roomEnd = GameConfig.pageSize;
                                if (roomEnd > ((Server) gameList.elementAt(selectedGame)).players.size()) {
                                    roomEnd = ((Server) gameList.elementAt(selectedGame)).players.size();
                                }
                                if (roomEnd == 0) {
                                    selectedRoom = -1;
                                    break;
                                }
                                selectedRoom = 0;
                                break;
                            }
                        }
                    }
                }
                // One redraw covers the help toggle and all row taps; the paging branches draw and
                // return earlier.
                drawFrame();
            }
        }
        return true;
    }

    @Override
    public final boolean handleKey(int keyCode, KeyEvent keyEvent) {
        // A first back press only shows a toast, stamps lastBackTime and returns. A second press
        // within 4500 ms exits and returns, so the room list's own back case exits no second time.
        // A held key's repeats only set backPressed and fall through to the handling below.
        if (keyCode == 4) {
               System.out.println("bbbbabababab===");
            // Key codes follow Android's KeyEvent constants: 4 back, 7 digit 0, 11 digit 4, 13
            // digit 6, 16 digit 9, 19 to 22 the D-pad directions, 23 D-pad centre, 66 enter, 82
            // menu. startTracking lets the long press reach onKeyLongPress, and this branch needs
            // a non-null event.
            if (keyEvent.getRepeatCount() == 0){
                    keyEvent.startTracking();
                    System.out.println("backbacktotottot");
                    long pressTime = System.currentTimeMillis();
                    if ((pressTime - GameMIDletBase.lastBackTime) > 4500) {
                        BitmapUtil.showToast(midlet,"再按一次退出程序...");
                        GameMIDletBase.lastBackTime = pressTime;
                        return true;
                    } else {
                        midlet.exitGame();
                        backPressed = false;
                        return true;
                       }
            }else {
                backPressed = true;
            }
        } 
        
        // Everything below, apart from the back key above, is skipped once DataCodec.ready is set.
        if (!DataCodec.ready) {
            // While the room password input is open it takes every key. A result of 1 applies the
            // typed password and connects, -1 clears editingAddress, and any other result does
            // nothing here.
            if (midlet.roomPasswordInput.isActive()) {
                keyResult = midlet.roomPasswordInput.handleKey(keyCode);
                if (keyResult == 1) {
                        // The password's digest must be at least 16 bytes or arraycopy throws. The
                        // copy and ready both happen before connectPlayServer is called.
                        byte[] digest = midlet.getClient().md5.digest(midlet.roomPasswordInput.getText());
                        System.arraycopy(digest, 0, midlet.getClient().iv, 0, 16);
                        midlet.getClient().ready = true;
                    DataCodec.getInstance().handler.connectPlayServer();
                } else if (keyResult == -1) {
                    midlet.getClient().editingAddress = false;
                }
            } else if (keyCode == 13) {
                sendAction(2);
            } else if (keyCode == 11) {
                helpVisible = !helpVisible;
                drawFrame();
            } else if (helpVisible) {
                // While help is showing only OK or enter close it; other keys are swallowed
                // without a redraw.
                if ((keyCode == 23) || (keyCode == 66)) {
                    helpVisible = false;
                    drawFrame();
                }
            } else {
                // Any key that reaches the list navigation resets the hint to the basic navigation
                // text.
                hintText = "上下键选择,左右键翻页,确定键进入。";
                
                Vector playerArray;
                long pressTime;
                if (!inRoomList) {
                    switch (keyCode) {
                        case 7:
                           // Digit 0 on the game list works like the back key: a first press shows
                           // the toast and records lastBackTime, and a second press within 4500 ms
                           // exits.
                           if ((keyEvent.getRepeatCount() == 0)){
                                keyEvent.startTracking();
                                System.out.println("backbacktotottot");
                                pressTime = System.currentTimeMillis();
                                if ((pressTime - GameMIDletBase.lastBackTime) > 4500) {
                                    BitmapUtil.showToast(midlet,"再按一次退出程序...");
                                    GameMIDletBase.lastBackTime = pressTime;
                                    return true;
                                }else {
                                    midlet.exitGame();
                                    backPressed = false;
                                    return true;
                                }
                           } else {
                               backPressed = true;
                           }
                            return true;
                        case 19:
                            // Up on the game list resets the room window and wraps from the top
                            // row of the page to its last row; with listStart 4 and listEnd 7,
                            // selectedGame 4 becomes 6.
                            roomStart = 0;
                            roomEnd = GameConfig.pageSize;
                            if (selectedGame <= listStart) {
                                selectedGame = listEnd - 1;
                            }
                            else
                            selectedGame--;
                            break;
                        case 20:
                            // Down is ignored while the room window is empty (roomStart equal to
                            // roomEnd, as after opening a server with no players) or while there
                            // are no games; it wraps from the last row of the page back to
                            // listStart.
                            if ((roomStart == roomEnd) || (gameList == null) || (gameList.size() <= 0)) {
                                return true;
                            }
                            roomStart = 0;
                            roomEnd = GameConfig.pageSize;
                            selectedGame++;
                            if (selectedGame >= listEnd) {
                                selectedGame = listStart;
                            }
                            break;
                        // Left and right page the game list with the same arithmetic as the touch
                        // arrows, applied to listStart, listEnd and selectedGame.
                        case 21:
                            if (listStart > 0) {
                                listEnd = listStart;
                                listStart -= GameConfig.pageSize;
                                selectedGame -= GameConfig.pageSize;
                                
                            } else if (gameList.size() > 0) {
                                listStart = (gameList.size() - 1) / GameConfig.pageSize * GameConfig.pageSize;
                                listEnd = gameList.size();
                                selectedGame += listStart;
                                if (selectedGame >= listEnd) {
                                    selectedGame = listEnd - 1;
                                }
                            }
                            break;
                        case 22:
                            if (listEnd < gameList.size()) {
                                listStart = listEnd;
                                listEnd += GameConfig.pageSize;
                                selectedGame += GameConfig.pageSize;
                                if (listEnd > gameList.size()) {
                                    listEnd = gameList.size();
                                }
                                if (selectedGame >= listEnd) {
                                    selectedGame = listEnd - 1;
                                }
                            } else if (gameList.size() > 0) {
                                listStart = 0;
                                if (gameList.size() > GameConfig.pageSize) {
                                    listEnd = GameConfig.pageSize;
                                } else {
                                    listEnd = gameList.size();
                                }
                                selectedGame -= (gameList.size() - 1) / GameConfig.pageSize * GameConfig.pageSize;
                            }
                            break;
                        case 23:
                        case 66:
                            // OK opens the selected server: playServer is set, sendAction(1)
                            // starts the connection if it is idle, and the room window opens on
                            // its first page clamped to the player count, with selectedRoom -1
                            // when there are no players.
                            if (selectedGame >= 0) {
                                DataCodec.getInstance().handler.playServer =(Server) gameList.elementAt(selectedGame);
                                sendAction(1);
                                inRoomList = true;
                                roomStart = 0;
                                roomEnd = GameConfig.pageSize;
                                if (roomEnd > ((Server) gameList
                                        .elementAt(selectedGame)).players.size()) {
                                    roomEnd = ((Server) gameList.elementAt(selectedGame)).players
                                            .size();
                                }
                                if (roomEnd == 0) {
                                    selectedRoom = -1;
                                    break;
                                }
                                selectedRoom = 0;
                            }
                            break;
                    }
                } else {
                    if (keyCode == 16) {  //M
                        // Key 16 runs tryAutoEnter; on failure autoEnter is cleared again and a
                        // no-suitable-room hint is drawn.
                        midlet.autoEnter = true;
                        if (!tryAutoEnter()) {
                            hintText = "没有合适的房间！";
                            midlet.autoEnter = false;
                            drawFrame();
                        }
                        return true;
                    }
                    // The players vector is read again on each key, so paging uses the server's
                    // current count.
                    playerArray =
                            ((Server) gameList.elementAt(selectedGame)).players;
                    switch (keyCode) {
                        case 4:
                        case 7:
                           // Reached by a first press of digit 0 and by repeats of either key. The
                           // second press within 4500 ms exits but does not return, so the switch
                           // ends and the frame is still redrawn.
                           if ((keyEvent.getRepeatCount() == 0)){
                                keyEvent.startTracking();
                                System.out.println("backbacktotottot");
                                pressTime = System.currentTimeMillis();
                                if ((pressTime - GameMIDletBase.lastBackTime) > 4500) {
                                    BitmapUtil.showToast(midlet,"再按一次退出程序...");
                                    GameMIDletBase.lastBackTime = pressTime;
                                    return true;
                                }else {
                                    midlet.exitGame();
                                    backPressed = false;
                                }
                           } else {
                               backPressed = true;
                            }
                            break;
                            
                        case 19:
                            // Up from the first row of the page wraps to the last menu row,
                            // roomEnd + menuRows - 1. Down past that row wraps to roomStart.
                            // The selection therefore ranges from roomStart to roomEnd + 1.
                            if (selectedRoom == roomStart) {
                                selectedRoom = roomEnd + menuRows - 1;
                            }
                            else
                            selectedRoom--;
                            break;
                        case 20:
                            selectedRoom++;
                            if (selectedRoom == roomEnd + menuRows) {
                                selectedRoom = roomStart;
                            }
                            break;
                        case 21:
                            // Left and right page the rooms exactly as the touch arrows do; for
                            // example, with pageSize 4 and 10 players, right from the last page
                            // subtracts 8 from selectedRoom.
                            if (roomStart > 0) {
                                roomEnd = roomStart;
                                roomStart -= GameConfig.pageSize;
                                selectedRoom -= GameConfig.pageSize;
                            } else if (playerArray.size() > 0) {
                                roomStart = (playerArray.size() - 1) / GameConfig.pageSize * GameConfig.pageSize;
                                roomEnd = playerArray.size();
                                selectedRoom += roomStart;
                                if (selectedRoom >= roomEnd) {
                                    selectedRoom = roomEnd - 1;
                                }
                            }
                            break;
                        case 22:
                            if (roomEnd < playerArray.size()) {
                                roomStart = roomEnd;
                                roomEnd += GameConfig.pageSize;
                                selectedRoom += GameConfig.pageSize;
                                if (roomEnd > playerArray.size()) {
                                    roomEnd = playerArray.size();
                                }
                                if (selectedRoom >= roomEnd) {
                                    selectedRoom = roomEnd - 1;
                                }
                            } else if (playerArray.size() > 0) {
                                roomStart = 0;
                                if (playerArray.size() > GameConfig.pageSize) {
                                    roomEnd = GameConfig.pageSize;
                                } else {
                                    roomEnd = playerArray.size();
                                }
                                selectedRoom -= (playerArray.size() - 1) / GameConfig.pageSize * GameConfig.pageSize;
                            }
                            break;
                            
                        case 23:
                        case 66:
                            if (playerArray != null) {
                                // OK on the coin row or the info row opens its dialog instead of
                                // entering a room.
                                if (selectedRoom == roomEnd) {
                                    showCoinDialog();
                                    System.out.println("cy9999999..." + selectedRoom + "roomEnd==" + roomEnd);
                                
                                } else if (selectedRoom == roomEnd + 1) {
                                    showInfoDialog();
                                    System.out.println("cy9999999..." + selectedRoom + "roomEnd==" + roomEnd);
                                
                                } else {
                                    //金币不足时不能进入对应房间
                                    if (selectedRoom == 0) {
                                        if (Integer.parseInt(GameMIDletBase.coins) < 1000) {
                                            BitmapUtil.showToast(midlet, "对不起，你的金币不足1000，不能进入该房间。请点击获得金币来签到获得到金币或者充值");
                                            break;
                                        }
                                    }
                                    if (selectedRoom == 1) {
                                        if (Integer.parseInt(GameMIDletBase.coins) < 2000) {
                                            BitmapUtil.showToast(midlet, "对不起，你的金币不足2000，不能进入该房间。请点击获得金币来签到获得到金币或者充值");
                                            break;
                                        }
                                    }
                                    if (selectedRoom == 2) {
                                        
                                        if (Integer.parseInt(GameMIDletBase.coins) < 3000) {
                                            BitmapUtil.showToast(midlet, "对不起，你的金币不足3000，不能进入该房间。请点击获得金币来签到获得到金币或者充值");
                                            break;
                                        }
                                    }
                                    if (midlet.getClient().enterRoom(
                                            (Server) gameList.elementAt(selectedGame), selectedRoom)) {
                                        // Only a successful entry sets the stake level and records
                                        // the room's player name as GameMIDletBase.roomName.
                                        setStakeLevel(selectedRoom);
                                        hintText = "上下键选择,左右键翻页,确定键进入。菜单键其他功能。";
                                        GameMIDletBase.roomName = ((Player) playerArray.elementAt(selectedRoom)).name;
                                        drawFrame();
            
                                    }
                                }
                            }
                            break;
                        case 82:
                            // The menu key on the room list opens the "more" page for the same
                            // user id and game id; its cancel button receives focus after the
                            // dialog shows.
                            System.out.println("xxxxxxxxxxxx");
                            View view = LayoutInflater.from(midlet).inflate(R.layout.dialog_more, null);
                            moreWebView = (WebView)view.findViewById(R.id.more_web);
                            Button btnMoreCancel = (Button)view.findViewById(R.id.more_cancel);
                            moreWebView.getSettings().setJavaScriptEnabled(true);
                            moreWebView.setVerticalScrollBarEnabled(false);
                            moreWebView.setHorizontalScrollBarEnabled(true);
                            String moreinfoUrl = GameMIDletBase.serverUrl + "/gameapi/moreinfo.php?oid=" + GameMIDletBase.userId + "&gemetype=" + midlet.getGameId();
                            moreWebView.loadUrl(moreinfoUrl);
                            moreDialog = new AlertDialog.Builder(midlet).setView(view).create();
                            moreDialog.show();
                            btnMoreCancel.setFocusable(true);
                            btnMoreCancel.setFocusableInTouchMode(true);
                            btnMoreCancel.requestFocus();
                            btnMoreCancel.requestFocusFromTouch();
                            btnMoreCancel.setOnClickListener(new CancelMoreDialogListener(this));
                            break;
                        default:
                            break;
                    }

                }
                // One redraw after every navigation key on either list; the early returns above
                // skip it.
                drawFrame();
            }
        }
        return true;
    }


    /**
     * Opens the room password input only when it is not already showing, so an open input is not
     * set up again.
     */
    public final void askRoomPassword() {
        // init and reset run only while the input is inactive, so text typed into an open input is
        // kept.
        if (!midlet.roomPasswordInput.isActive()) {
            midlet.roomPasswordInput.init(null, 12, true);
            midlet.roomPasswordInput.reset();
            drawFrame();
        }
    }

    public final void drawMenuBar(CanvasPainter g) {
        if (menuLabels == null) {
            return;
        }
        // The bar spans x 100 to 540; the label is centred on 640 / 2 = 320, which is the bar's
        // own centre (100 + 540) / 2.
        int x = 640;
        g.setColorRgb(0x33, 0x33, 0x33);
        g.fillRect(100, 0, 440, 24);
        g.setColorRgb(0xFF, 0xFF, 0xFF);
        g.drawLine(99, 0, 99, 24);
        g.drawLine(100, 24, 539, 24);
        g.drawLine(540, 0, 540, 24);
        g.drawText(menuLabels[menuIndex], (x - g.measureTextWidth(menuLabels[menuIndex])) / 2, 5);
    }

    /**
     * Nothing advances per tick; the screen changes only through input handlers, list refreshes
     * and drawFrame.
     */
    @Override
    public final void updateGame() {

    }

    /**
     * 长按返回键或7键时记录按下状态。
     */
    @Override
    public final boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // Long presses of the back and digit 0 keys set backPressed and are consumed; every other
        // key returns false.
        boolean result = false;
            if (keyCode == 7 || keyCode == 4) {
                result = true;
                backPressed = true;
            }else if (keyCode == 4) {
               result = true;
               backPressed = true;
           }
         return result;
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        // Releasing the back or digit 0 key clears backPressed and consumes the event; other keys
        // go to the superclass.
        boolean result = false;
            if (keyCode == 7 || keyCode == 4) {
                backPressed = false;
                result = true;
            }else if (keyCode == 4) {
                result = true;
                   backPressed = false;
                    }else {
                result = super.onKeyUp(keyCode, event);
            }
        return result;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        // Every message is reported as not handled by this screen.
        return false;
    }
}
