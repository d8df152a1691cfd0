/*
 * Keeps one client's copy of a four-seat mahjong round and moves it forward as game packets
 * arrive. onPacket dispatches each SaveState by its command code to the dice, draw, claim, result
 * and resume handlers; these change the shared fields and the four RoundState seats, and reply
 * through sendPacket to GameBridge. A round runs through startRound and clearRound, then two dice
 * stages in onDicePacket, then a deal that shuffleAndDeal builds on the dealer's client and
 * command 26 unpacks. Discards (command 30) are answered by per-seat responses (command 32), which
 * resolveClaims settles once enough have arrived, and nextTurn then hands the turn on. syncState
 * writes or reads the whole round in a fixed field order so a client can resume, and several steps
 * also set static values on TileList, BoardImages, BoardRenderer and MahjongScreen that other
 * classes share.
 */
package com.galrorex.game.mj.table;

import com.galrorex.game.mj.MJMidletBase;
import com.galrorex.game.mj.MahjongScreen;
import com.galrorex.game.mj.analysis.HandAnalyzer;
import com.galrorex.game.mj.analysis.PlayerState;
import com.galrorex.game.mj.analysis.Rules;
import com.galrorex.game.mj.logic.GameBridge;
import com.galrorex.game.mj.logic.RandomGen;
import com.galrorex.game.mj.logic.TableUtil;
import com.galrorex.game.mj.logic.TileEntry;
import com.galrorex.game.mj.logic.TileList;
import com.galrorex.game.mj.logic.TileUtil;
import com.galrorex.game.mj.render.BoardImages;
import com.galrorex.game.mj.render.BoardRenderer;
import com.galrorex.game.mj.render.ButtonRow;
import com.galrorex.game.mj.render.MessageMenu;
import com.galrorex.game.mj.render.TableRenderer;
import com.galrorex.game.mj.render.TurnController;

import java.security.SecureRandom;
import java.util.Vector;

import tvgame.net.DataCodec;
import tvgame.net.RoomClient;
import tvgame.net.SaveState;

/**
 * Seat fields here hold local indexes 0 to 3. Seat numbers that cross the network go through
 * TableUtil.unmapSeat on the way out and TableUtil.mapSeat on the way in. seats[3] is the
 * ActionSender that localSeat() returns and that sends this client's replies. nextTurn moves play
 * downward through the indexes, from 0 to 3, then 3 to 2, and so on.
 */
public final class MahjongTable
{
  public Rules        rules;
  /**
   * Round stage. The constructor and command 10826 set 1, startRound sets 2 for dice and dealing,
   * command 29 sets 3 for play, and command 38 sets 4 once results are in. syncState, nextTurn and
   * command 25 all branch on it.
   */
  public int          phase;
  public boolean      hasGang;
  public boolean      roundStarted;
  public TileList     deck;
  /**
   * lastDrawSeat and reactSeat are set together only when a kong claim is resolved: the first is
   * the seat whose turn it was, the second the claimant.
   */
  public int                lastDrawSeat;
  public int                reactSeat;
  public int          dealerSeat;
  public int          currentSeat;
  /**
   * Local index of the most recent discarder, set by command 30. A resolved chow, pong, kong, meld
   * add or meld extension clears it to -1. syncState compares it with currentSeat to choose where
   * the local player resumes.
   */
  public int		  lastSeatFlag;
  public boolean      isFinal;
  /**
   * dieA to dieF are filled one decimal digit each by onDicePacket. Rules 35 and 39 take all six
   * from one packet; other rules take two from the first dice packet and four from the second.
   */
  public int          dieA;
  public int          dieB;
  public int          dieC;
  public int          dieD;
  public int          dieE;
  public int          dieF;
  public int          drawCount;		//摸牌数
  public int          replaceCount;		//补牌数
  /**
   * Reset to true by clearRound and flipped by every drawFromBack, so it is true after an even
   * number of back draws.
   */
  public boolean      dealerFlag;
  /**
   * Rule variant code, also passed to GameBridge.sendAction with every packet. The shown code
   * branches on 26 (kongSeat tracking), 28 (the discarder's actionKind when a fourth meld forms),
   * 29 (lastAction from the discard param), 30 (result flags from outcome), and 35 and 39 (six
   * dice and trimming two winners to one).
   */
  public int          ruleType;
  /**
   * One label per local seat index, built from the response that seat sent in command 32;
   * resolveClaims empties them all after settling.
   */
  public String[]     actionLabels;
  public String[]     pendingLabels;
  public boolean      hosting;
  public boolean      infoShown;
  public boolean      helpShown;
  /**
   * Code compared with each incoming response in command 32 to decide whether the local helper is
   * moved to state 9.
   */
  public int          bestClaim;
  /**
   * Set to 9 after a draw (command 34) and when the command 25 sequence returns to the dealer, and
   * to 10 after a discard (command 30). resolveClaims reads 10 to mark the discarder as loser and
   * to pass the won tile to evaluateHand.
   */
  public int          lastEventType;
  public int          lastDiscardTile = -1;
  /**
   * Tile most recently drawn, by command 34 or by a flower replacement. It is cleared to -1 when a
   * meld add or extension gives a seat the turn without a draw, and syncState re-adds it to the
   * local hand.
   */
  public int          pendingTile = -1;
  /**
   * Tile of the most recent discard; syncState uses it with currentSeat to rebuild the local
   * response options.
   */
  public int          lastClaimTile = -1;
  /**
   * 0 before any roll, 1 after the first dice packet and 2 after the second. Under rules 35 and 39
   * one packet sets 1 and dealing follows without reaching 2.
   */
  public int          diceStage = 0;
  public int          winnerSeat = -1;
  public int          loserSeat = -1;
  /**
   * Last table action code as set here: 1 chow, 2 pong, 3 kong of four hand tiles, 4 kong on a
   * discard, 5 kong of one tile, 6 pass or ting, 7 flower replacement, and 8 a one-tile kong
   * declared as the first response. syncState writes it first, and a -1 there selects the short
   * hand-only form when reading.
   */
  public int          lastActionType;
  public boolean      gameOver;
  public int          gameOverTime;
  public boolean      showResultFlag;
  public byte[][]     coinAmounts;
  public byte[][]     playerIds;
  public MessageMenu  phraseMenu;
  /**
   * True when the first response of a claim round was action 4 with one tile. It makes readiness
   * in phase 3 wait for all four answers, and resolveClaims clears it.
   */
  private boolean     declared;
  /**
   * Local index of the seat whose response opened the current claim round.
   */
  private int         lastSeat;
  private MahjongScreen     context;						//所在游戏引擎
/**
 * Indexes 0 to 2 are plain RoundState objects and index 3 is an ActionSender, which localSeat()
 * depends on.
 */
public  RoundState[] seats = new RoundState[4];									//四个玩家
  public ButtonRow    menuRenderer = null;
  /**
   * Collects each seat's response code and tiles from command 32 until resolveClaims applies the
   * leading one and resets it.
   */
  public SeatTable    claimState = new SeatTable();
  public boolean[]    wallShown = {true, true, true, true};
  public boolean      quitConfirm = false;
  public int          quitChoice = 0;
  public int          roundCounter = 0;
  public boolean      roundFlag = false;
  /**
   * Recomputed by every clearRound from the room level. When set, sendOperation sends, drawn tiles
   * come from packet data, restoreSeatHands rebuilds hands, and scores leave through sendMeld
   * instead of RoomClient.
   */
  public boolean      coinRoom;
  public BoardRenderer boardRenderer;
  public int scoreTotal = 0;
  /**
   * Used only by rule 26. kongSeat is the seat chosen when one tile remains, or when a back draw
   * qualifies in onDrawPacket. kongPending keeps that choice active until the deck is empty or the
   * turn reaches that seat on this client.
   */
  public int kongSeat = -1;
  public boolean kongPending = false;
  public String         endMessage = "";
  /**
   * Per-round results indexed by network seat number. resolveClaims and command 38 replace all
   * four arrays with fresh six-entry ones and fill only the first four entries.
   */
  public int[] scoresA = new int[6];
  public int[] winFlagsA = new int[6];
  public int[] loseFlagsA = new int[6];
  public int[] drawFlagsA = new int[6];
  public int waitSeat = -1;
  /**
   * Set by command 28 and by a resumed round that already has hands; clearRound and a resume with
   * an empty local hand clear it.
   */
  public boolean drawPending;
  public int claimSeat = -1;
  public String[] seatNames = new String[4];
  /**
   * Set to 1 when the command 25 sequence reaches dealerSeat, and back to -1 by clearRound.
   * syncState checks it together with the local response count.
   */
  public int finishState = -1;
  /**
   * When set, sendPacket drops every outgoing packet, updateGame skips GameBridge.endGame, and
   * resetTurnState and syncState park the helper in state 2.
   */
  public boolean gameEnded = false;
  public boolean escapeShown;		//逃跑提示显示中
  public boolean dealPending;	//等待确认字牌组合
  public int leftSeat = -1;		//逃跑玩家的座位
  public int resultSeat;
  public static String scoreHint = "";
  public static String   statusText = "";
  public boolean soundOn;
  /**
   * This class sets drawTimer, actionTimer, idleTimer and markTimers on it; markTimers is indexed
   * by local seat and set to 5 whenever a seat's action mark is shown.
   */
  public CountdownTask countdown = new CountdownTask(this, this);
  /**
   * Drives both the deal shuffle and the random seat number placed in the deal packet.
   */
  private final SecureRandom shuffleRandom = new SecureRandom();
  
  /**
   * Sends a type and value as param and extra of a command 19 packet; startRound uses types 87 and
   * 98.
   */
  private void sendOperation(int type, int value)
  {
    // Operations go out only when coinRoom is set.
    if (coinRoom)
    {
      SaveState packet = new SaveState();
      packet.progress.command = 19;
      packet.progress.param = type;
      packet.progress.extra = value;
      sendPacket(packet);
    }
  }
  
  
  //播放声音
  public static void playSound(String s)
  {
	  MJMidletBase.instance.playSound(s);
  }
  
  
  //恢复seatHand
  private void restoreSeatHands(Vector tiles)
  {
    // Hands are rebuilt only in a coin room; elsewhere every hand stays as it is.
    if (!this.coinRoom) {
      return;
    }
    // Each seat except this client's own is cleared and refilled, so the local hand keeps its
    // current tiles.
    for (int seatIndex = 0; seatIndex < 4; seatIndex++)
    {
      int seat = TableUtil.unmapSeat(seatIndex);
      if (seat != GameBridge.getCurrentSeat())
      {
        this.seats[seatIndex].seatHand.clear();
        for (int d = 0; d < 13; d++)
        {
          System.out.print(new StringBuilder()
              .append("----------收").append(seat)
              .append("玩家的牌:").toString());
          // Element 0 is skipped, and each network seat owns the next 13 entries after it.
          // Example: seat 2 with d 0 reads element 2 * 13 + 0 + 1 = 27.
          int tile = ((Integer)tiles.elementAt(seat * 13 + d + 1))
              .intValue();
          System.out.print(
            new StringBuilder()
              .append(TileUtil.toDebugString(tile))
              .append("  ")
              .toString());
          // Entries of 0 or below are left out, so a rebuilt hand can hold fewer than 13 tiles.
          if (tile > 0)
          {
        	  this.seats[seatIndex].seatHand.insertSorted(tile);
          }
        }
        this.seats[seatIndex].seatHand.resort();
      }
    }
  }
  
  //写出牌局状态，或读回牌局状态并继续当前局
  private void syncState(Vector vector, boolean isWrite)
  {
    // Both branches must list the fields in the same order and with the same seat conversions, or
    // every later value is read into the wrong field. Seats are unmapped on writing and mapped on
    // reading, so each client lands them in its own local frame.
    if (isWrite)
    {
      TableUtil.writeInt(vector, lastActionType);
      TableUtil.writeInt(vector, lastEventType);
      TableUtil.writeInt(vector, lastDiscardTile);
      TableUtil.writeInt(vector, pendingTile);
      TableUtil.writeInt(vector, lastClaimTile);
      TableUtil.writeInt(vector, phase);
      TableUtil.writeInt(vector, hasGang ? 1 : 0);
      TableUtil.writeInt(vector, TableUtil.unmapSeat(dealerSeat));
      TableUtil.writeInt(vector, TableUtil.unmapSeat(currentSeat));
      TableUtil.writeTileList(vector, deck);
      TableUtil.writeInt(vector, diceStage);
      TableUtil.writeInt(vector, dieA);
      TableUtil.writeInt(vector, dieB);
      TableUtil.writeInt(vector, dieC);
      TableUtil.writeInt(vector, dieD);
      TableUtil.writeInt(vector, dieE);
      TableUtil.writeInt(vector, dieF);
      TableUtil.writeInt(vector, drawCount);
      TableUtil.writeInt(vector, replaceCount);
      TableUtil.writeInt(vector, winnerSeat);
      TableUtil.writeInt(vector, loserSeat);
      TableUtil.writeInt(vector, dealerFlag ? 1 : 0);
      TableUtil.writeInt(vector, TableUtil.unmapSeat(kongSeat));
      TableUtil.writeInt(vector, kongPending ? 1 : 0);
      claimState.syncState(vector, isWrite);
      // Seats are written in network order through mapSeat, matching the reading loop, so each
      // seat's data reaches the same player on the other client.
      for (int i = 0; i < 4; i++)
      {
        int idx = TableUtil.mapSeat(i);
        seats[idx].syncState(vector, isWrite);
      }
      TableUtil.writeInt(vector, bestClaim);
      TableUtil.writeInt(vector, TableUtil.unmapSeat(lastSeat));
      TableUtil.writeInt(vector, declared ? 1 : 0);
      rules.serializeDealerChanges(vector, isWrite);
      TableUtil.writeInt(vector, TileList.WILD_A);
      TableUtil.writeInt(vector, TileList.WILD_B);
      TableUtil.writeInt(vector, TableUtil.unmapSeat(lastSeatFlag));
      TableUtil.writeInt(vector, finishState);
    }
    else
    {
      try
      {
        // TableUtil keeps the read position between readInt calls, so it is rewound before the
        // first value.
        TableUtil.resetReader();
        lastActionType = TableUtil.readInt(vector);
        // A first value of -1 means only the local hand follows; that short form is read after
        // this block.
        if (lastActionType != -1)
        {
          lastEventType = TableUtil.readInt(vector);
          lastDiscardTile = TableUtil.readInt(vector);
          pendingTile = TableUtil.readInt(vector);
          lastClaimTile = TableUtil.readInt(vector);
          phase = TableUtil.readInt(vector);
          hasGang = TableUtil.readInt(vector) == 1;
          dealerSeat = TableUtil.mapSeat(TableUtil.readInt(vector));
          currentSeat = TableUtil.mapSeat(TableUtil.readInt(vector));
          TableUtil.readTileList(vector, deck);
          diceStage = TableUtil.readInt(vector);
          dieA = TableUtil.readInt(vector);
          dieB = TableUtil.readInt(vector);
          dieC = TableUtil.readInt(vector);
          dieD = TableUtil.readInt(vector);
          dieE = TableUtil.readInt(vector);
          dieF = TableUtil.readInt(vector);
          drawCount = TableUtil.readInt(vector);
          replaceCount = TableUtil.readInt(vector);
          winnerSeat = TableUtil.readInt(vector);
          loserSeat = TableUtil.readInt(vector);
          dealerFlag = TableUtil.readInt(vector) == 1;
          kongSeat = TableUtil.mapSeat(TableUtil.readInt(vector));
          kongPending = TableUtil.readInt(vector) == 1;
          claimState.syncState(vector, isWrite);
          for (int k = 0; k < 4; k++)
          {
            int idx = TableUtil.mapSeat(k);
            seats[idx].syncState(vector, isWrite);
            // Each hand is resorted right after loading, before any tile is added to or removed
            // from it.
            seats[idx].seatHand.resort();
          }
          bestClaim = TableUtil.readInt(vector);
          lastSeat = TableUtil.mapSeat(TableUtil.readInt(vector));
          int declaredFlag = TableUtil.readInt(vector);
          declared = declaredFlag == 1;
          rules.serializeDealerChanges(vector, isWrite);
          // The wild tiles are static on TileList, so this read changes them for every TileList in
          // the program.
          TileList.WILD_A = TableUtil.readInt(vector);
          TileList.WILD_B = TableUtil.readInt(vector);
          lastSeatFlag = TableUtil.mapSeat(TableUtil.readInt(vector));
          finishState = TableUtil.readInt(vector);
          // The remainder chooses where to resume from phase and diceStage.
          if (gameEnded)
          {
            // Once gameEnded is set, resuming stops with the local helper in state 2.
            localSeat().helper.setState(2);
            return;
          }
          if (phase == 2)
          {
            // If the dice were never rolled, the round restarts through startRound, which sends
            // the dealer operations and clears the round again.
            if (diceStage == 0)
            {
              startRound();
              return;
            }
            // First roll done: if the seat chosen by the dice is index 3, this client returns to
            // state 3 with a 5-tick draw timer; any other client waits in state 2.
            if (diceStage == 1)
            {
              if (currentSeat == 3)
              {
                localSeat().helper.setState(3);
                countdown.drawTimer = 5;
                return;
              }
              localSeat().helper.setState(2);
              return;
            }
            if (diceStage == 2)
            {
              // An empty local hand means dealing never finished, so the dealer shuffles and deals
              // again while the other clients wait.
              if (localSeat().seatHand.size() == 0)
              {
                drawPending = false;
                if ( isDealer())
                {
                  shuffleAndDeal();
                }
                return;
              }
              drawPending = true;
              // currentSeat -1 is what the second dice packet leaves behind. Resuming there sends
              // command 27 with param -1, as command 26 does after unpacking a deal.
              if (currentSeat == -1)
              {
                SaveState packet = new SaveState();
                packet.progress.command = 27;
                packet.progress.param = -1;
                sendPacket(packet);
                return;
              }
              if (currentSeat == 3)
              {
                localSeat().sendClaimCheck();
                return;
              }
              // With finishState 1 and no local response recorded, the local options are reset.
              if ((finishState == 1) && (claimState.seatCounts[3] == 0))
              {
                localSeat().helper.resetOptions();
                return;
              }
            }
            return;
          }
          if (phase == 3)
          {
            drawPending = true;
            // This branch runs when it is this client's turn, judged by its relative seat.
            if (currentSeat == GameBridge.getRelativeSeat())
            {
              if (declared)
              {
                localSeat().helper.setState(2);
                return;
              }
              // A size of 2 modulo 3 means the hand holds its extra drawn tile. Example: 14 tiles
              // give 14 % 3 = 2, while 13 give 1, so a claim check is sent only for 14.
              if (localSeat().seatHand.size() % 3 == 2)
              {
                // The drawn tile is removed and added back with addTile(tile, false), the same
                // call onDrawPacket uses for a draw.
                if (pendingTile != -1)
                {
                  localSeat().seatHand.removeTile(pendingTile);
                  localSeat().seatHand.addTile(pendingTile, false);
                }
                localSeat().sendClaimCheck();
                return;
              }
              if ((currentSeat == 3) && (lastSeatFlag == 3))
              {
                localSeat().helper.setState(2);
                return;
              }
              localSeat().sendTingChoice(true);
              return;
            }
            // A one-tile kong is waiting for responses, so the local helper prepares to answer it
            // with lastDiscardTile.
            if (declared)
            {
              localSeat().helper.prepareDiscard(
                lastDiscardTile);
              return;
            }
            // Another seat still holds its extra tile and has not discarded, so the local player
            // waits in state 2.
            if (seats[currentSeat].seatHand.size() % 3 == 2)
            {
              localSeat().helper.setState(2);
              return;
            }
            // No local response has been recorded for the last discard, so the options are rebuilt
            // from the discarding seat and its tile.
            if (claimState.seatCounts[3] == 0)
            {
              localSeat().helper.updateOptions(currentSeat, 
                lastClaimTile);
              return;
            }
            localSeat().helper.setState(2);
          }
          return;
        }
        // Short form: only the local hand is read, and turn options are prepared if it holds an
        // extra tile.
        TableUtil.readTileList(vector, localSeat().seatHand);
        if (localSeat().seatHand.size() % 3 == 2) {
          localSeat().helper.prepareTurnOptions();
        }
      }
      catch (Exception e)
      {
        // A failure while reading keeps the fields already read and leaves the local helper in
        // state 2.
        e.printStackTrace();
        localSeat().helper.setState(2);
      }
    }
  }
  
  
  //把第一个-1之前的数按从小到大排序；16个数中没有-1时不排序
  public static void sortValues(int[] arr)
  {
    // n becomes the number of values before the first -1. The array needs a -1 within its first 16
    // entries or a length of at least 16.
    int n = 0;
    while (true)
    {
      if (n >= 16)
      {
        // With no -1 in the first 16 entries, n returns to 0 and the loops below do nothing.
        n = 0;
        break;
      }
      if (arr[n] == -1) {
        break;
      }
      n++;
    }
    // Every pair is compared in both orders and swapped when arr[i] < arr[j], which ends in
    // ascending order. Example: 3, 1, -1 gives n 2; at i 1, j 0 the test 1 < 3 swaps them to 1, 3.
    for (int i = 0; i < n; i++)
    {
      for (int j = 0; j < n; j++)
      {
        if (arr[i] < arr[j])
        {
          int tmp = arr[i];
          arr[i] = arr[j];
          arr[j] = tmp;
        }
      }
    }
  }
  
  
  /**
   * Reads from the start of the vector, for each seat in network order: melds, hand, flowerCount,
   * then pendingC before pendingB. The order must match how the data was written.
   */
  private void restoreWalls(Vector data)
  {
    TableUtil.resetReader();
    for (int i = 0; i < 4; i++)
    {
      int idx = TableUtil.mapSeat(i);
      TableUtil.readPlayers(data, seats[idx].melds);
      TableUtil.readTileList(data, seats[idx].seatHand);
      seats[idx].flowerCount = TableUtil.readInt(data);
      seats[idx].pendingC = TableUtil.readInt(data);
      seats[idx].pendingB = TableUtil.readInt(data);
    }
  }
  
  
  private void onDicePacket(SaveState packet)
  {
    // Rules 35 and 39 carry all six dice in command 19 and use command 21 only to trigger the
    // deal. Other rules carry two dice in command 19 and four more in the following packet.
    if ((ruleType == 35) || (ruleType == 39))
    {
      if (packet.progress.command == 19)
      {
        // Decimal digits are split out. Example: param 1234 and extra 56 give dieA 1,
        // dieB 2, dieC 3, dieD 4, dieE 5 and dieF 6.
        dieA = (packet.progress.param / 1000);
        dieB = (packet.progress.param % 1000 / 100);
        dieC = (packet.progress.param % 100 / 10);
        dieD = (packet.progress.param % 10);
        dieE = (packet.progress.extra / 10);
        dieF = (packet.progress.extra % 10);
        diceStage = 1;
        // The dealer resends the same packet as command 21. When command 21 arrives, the else-if
        // branch below makes the dealer shuffle and deal.
        if (isDealer())
        {
          packet.progress.command = 21;
          sendPacket(packet);
        }
      }
      else if (isDealer())
      {
        shuffleAndDeal();
      }
    }
    else if (packet.progress.command == 19)
    {
      // Here param holds two digits. Example: 34 gives dieA 3 and dieB 4, and
      // unrotateSeat receives their sum, 7.
      dieA = (packet.progress.param / 10);
      dieB = (packet.progress.param % 10);
      diceStage = 1;
      int seat = TableUtil.unrotateSeat(dealerSeat, dieA + dieB);
      currentSeat = seat;
      // In a coin room the dice do not pick the starting seat; play begins at dealerSeat.
      if (coinRoom)
      {
        currentSeat = dealerSeat;
      }
      // If the chosen seat is index 3, this client enters state 3 with a 5-tick draw timer.
      if (currentSeat == 3)
      {
        localSeat().helper.setState(3);
        countdown.drawTimer = 5;
      }
    }
    else
    {
      // Example: param 12 and extra 34 give dieC 1, dieD 2, dieE 3 and
      // dieF 4. diceStage 2 with currentSeat -1 marks the next stage.
      dieC = (packet.progress.param / 10);
      dieD = (packet.progress.param % 10);
      dieE = (packet.progress.extra / 10);
      dieF = (packet.progress.extra % 10);
      diceStage = 2;
      this.currentSeat = -1;
      if ( isDealer()) {
        shuffleAndDeal();
      }
    }
    MJMidletBase.instance.playSound("MaJiang/sound/wave_cast.wav");
  }
  
  
  private void onDrawPacket(SaveState packet)
  {
	  boolean fromFront;
	  
	  // param 0 draws from the front of the deck through drawFromFront. Any other value draws from the
	  // back through drawFromBack, and each side bumps its own per-seat counter.
	  if(packet.progress.param == 0) { 
		  fromFront = true;
	  } else {
		  fromFront = false;
	  }
	  
	  // The packet's network seat is mapped to a local index before any seat array is touched.
	  int seat = TableUtil.mapSeat(packet.progress.seat);
	  int tile = 0;
	  // Rule 26: the drawing seat becomes kongSeat while kongPending is set, or on a back draw
	  // when exactly one back draw has already happened and no kongSeat exists. replaceCount is
	  // read here before drawFromBack increments it.
	  if(ruleType == 26 && ( kongPending || replaceCount==1&& kongSeat==-1&&!fromFront) ){
		  kongSeat = seat;
	  }
	  if(fromFront){
		  tile = drawFromFront();
	  }else {
		  tile = drawFromBack();
	  }
	  if(fromFront){
		  seats[seat].drawCount++;
	  } else {
		  seats[seat].discardCount++;
	  }
	  // In a coin room the tile value comes from the packet's first data element. The local deck
	  // is still popped above, so its size keeps pace with the number of draws.
	  if(coinRoom){
		  tile = (Integer)packet.progress.data.firstElement();
	  }
	 
	  lastEventType=9;
	  pendingTile = tile;
	  // Resorting first keeps the earlier tiles ordered; the drawn tile then goes in through
	  // addTile with false, as every draw here does.
	  seats[seat].seatHand.resort();
	  seats[seat].seatHand.addTile(tile, false);
	  // Seat 3 is the ActionSender slot that localSeat() returns.
	  if(seat == 3){
		  // For the local seat, old kong candidates are dropped and a claim check runs for the new
		  // tile.
		  localSeat().kongTiles.removeAllElements();
		  localSeat().sendClaimCheck();
	  }
  }
  
  
  private int drawFromFront()
  {
    drawCount++;
    return deck.removeFirst();
  }
  
  
  private void shuffleAndDeal()
  {
    // Every call in this class is guarded by isDealer, so only the dealer's client builds,
    // shuffles and broadcasts the deck as command 26.
    SaveState packet = new SaveState();
    packet.progress.command = 26;
    // RandomGen is reseeded from the clock here, but the shuffle below uses only shuffleRandom.
    RandomGen.setSeed((int)System.currentTimeMillis());
    packet.progress.seat = shuffleRandom.nextInt(4);
    packet.progress.param = 0;
    // count and the shuffle cover the deck as rules.fillDeck(deck) leaves it.
    rules.fillDeck(deck);
    packet.progress.count = deck.size();
    int totalTiles = deck.size();
    // Fisher–Yates shuffle: for each i from the deck size down to 1, a random index below i is
    // picked, its tile is appended to the packet, and that entry is swapped into slot i - 1.
    // Example with 3 tiles: the first pick from slots 0–2 goes to slot 2, the next from 0–1 to
    // slot 1, and the last is slot 0. Receivers deal from the packet order.
    for (int i = totalTiles; i > 0; i--)
    {
      int index = shuffleRandom.nextInt(i);
      int tile = deck.getTile(index);
      packet.progress.data.addElement(new Integer(tile));
      TileEntry tmp = (TileEntry)deck.items
        .elementAt(index);
      TileEntry last = (TileEntry)deck.items
        .elementAt(i - 1);
      deck.items.setElementAt(last, index);
      deck.items.setElementAt(tmp, i - 1);
    }
    sendPacket(packet);
  }
  
  
  //执行优先级最高的一家的吃碰杠胡，再决定下一步由谁行动
  private void resolveClaims()
  {
    // The claimant and its code come from claimState relative to currentSeat. This first switch
    // applies the claim to hands, melds and scores; the second switch below hands over the turn
    // and sends this client's announcements.
    int claimant = claimState.richestSeat(currentSeat);
    int claim = claimState.seatCounts[claimant];
    Vector claimTiles = claimState.seatTiles[claimant];
    // The static multiMeld flag on MahjongScreen is cleared before each resolution.
    MahjongScreen.multiMeld = false;
    switch (claim)
    {
    case 1: 
      lastActionType = 6;
      lastDiscardTile = -1;
      break;
    case 2: 
    {
      RoundState seatState = seats[claimant];
      // The claimed tile is taken off the end of the discarder's discardPile, which case 30 appended
      // to. This relies on the discard still being the last entry there.
      int discard = seatState.table.seats[seatState.table.currentSeat].discardPile.removeLast();
      int first = ((Integer)claimTiles.elementAt(0)).intValue();
      int second = ((Integer)claimTiles.elementAt(1)).intValue();
      PlayerState meld = new PlayerState();
      meld.kind = 1;
      // The run is stored by its highest tile, counting down. Example: discard 5 with 3 and 4
      // gives tile 5 and tiles 5, 4, 3.
      meld.tile = Math.max(discard, Math.max(first, second));
      meld.tiles[0] = meld.tile;
      meld.tiles[1] = meld.tile - 1;
      meld.tiles[2] = meld.tile - 2;
      // fromSeat records the seat the tile was claimed from.
      meld.fromSeat = seatState.table.currentSeat;
      seatState.melds.addElement(meld);
      seatState.table.lastActionType = 1;
      seatState.table.lastDiscardTile = -1;
      // The claimant's hand loses exactly the tiles it offered, and its kong candidates are
      // dropped.
      seatState.seatHand.removeTiles(claimTiles);
      seatState.kongTiles.removeAllElements();
      lastSeatFlag = -1;
      // Rule 28: the loop reaches k == 3 only when none of the four melds has kind 3. In that case
      // the discarder's actionKind is set to the claimant, if it is still -1. Example: melds of
      // kinds 1, 2, 1 and 4 set it; a kind 3 meld anywhere ends the loop first.
      if ((ruleType == 28) && 
        (seats[claimant].melds.size() == 4))
      {
        for (int k = 0; k < 4 && ((PlayerState)seats[claimant].melds.elementAt(k)).kind != 3; k++)
        {
          if ((k == 3) && (seats[currentSeat].actionKind == -1))
          {
            seats[currentSeat].actionKind = claimant;
          }
        }
      }
      seats[claimant].actionMark = BoardImages.MARK_CHOW;
      seats[claimant].markShown = true;
      countdown.markTimers[claimant] = 5;
      break;
    }
    case 3: 
    {
      RoundState seatState = seats[claimant];
      int discard = seatState.table.seats[seatState.table.currentSeat].discardPile.removeLast();
      PlayerState meld = new PlayerState();
      meld.kind = 2;
      meld.tile = discard;
      meld.tiles[0] = meld.tile;
      meld.tiles[1] = meld.tile;
      meld.tiles[2] = meld.tile;
      meld.fromSeat = seatState.table.currentSeat;
      seatState.melds.addElement(meld);
      seatState.table.lastActionType = 2;
      seatState.table.lastDiscardTile = -1;
      seatState.seatHand.removeTiles(claimTiles);
      seatState.kongTiles.removeAllElements();
      lastSeatFlag = -1;
      // Same rule 28 check as for a chow, run after the pong is added.
      if ((ruleType == 28) && 
        (seats[claimant].melds.size() == 4))
      {
        for (int k = 0; k < 4 && ((PlayerState)seats[claimant].melds.elementAt(k)).kind != 3; k++)
        {
          if ((k == 3) && (seats[currentSeat].actionKind == -1))
          {
            seats[currentSeat].actionKind = claimant;
          }
        }
      }
      seats[claimant].actionMark = BoardImages.MARK_PONG;
      seats[claimant].markShown = true;
      countdown.markTimers[claimant] = 5;
      // When a seat other than index 3 pongs, every mark on the local hand is cleared.
      if (claimant != 3)
      {
        seats[3].seatHand.unmarkAll();
      }
      break;
    }
    case 4: 
    {
      // These record the seat whose discard or turn it was, and the claimant.
      lastDrawSeat = currentSeat;
      reactSeat = claimant;
      lastSeatFlag = -1;
      
      RoundState seatState = seats[claimant];
      int mj = ((Integer)claimTiles.elementAt(0)).intValue();
      
      // claimTiles size selects the kong form. One tile adds to an existing meld and builds no new one
      // here. Three tiles use the discard taken from the discarder's pile. Four tiles come from
      // the hand and take nothing from the pile.
      switch (claimTiles.size()){
      case 1: 
        seatState.table.lastActionType = 5;
        seatState.table.lastDiscardTile = mj;
        break;
      case 3: 
      {
        PlayerState meld = new PlayerState();
        meld.kind = 4;
        meld.tile = mj;
        meld.tiles[0] = mj;
        meld.tiles[1] = mj;
        meld.tiles[2] = mj;
        meld.tiles[3] = mj;
        meld.fromSeat = seatState.table.currentSeat;
        seatState.melds.addElement(meld);
        seatState.table.seats[seatState.table.currentSeat].discardPile.removeLast();
        seatState.table.lastActionType = 4;
        seatState.table.lastDiscardTile = mj;
        break;
      }
      case 4: 
      {
        PlayerState meld = new PlayerState();
        meld.kind = 3;
        meld.tile = mj;
        meld.tiles[0] = mj;
        meld.tiles[1] = mj;
        meld.tiles[2] = mj;
        meld.tiles[3] = mj;
        meld.fromSeat = 43245;
        seatState.melds.addElement(meld);
        seatState.table.lastActionType = 3;
        seatState.table.lastDiscardTile = mj;
        break;
      }
      default: 
        break;
      }
      // One removal covers all three forms; in the three-tile form the fourth tile came from the
      // discarder's pile instead.
      seatState.seatHand.removeTiles(claimTiles);
      seatState.kongTiles.removeAllElements();
      
      // Same rule 28 check, run after the kong meld is added.
      if ((ruleType == 28) && 
        (seats[claimant].melds.size() == 4))
      {
        for (int k = 0; k < 4 && ((PlayerState)seats[claimant].melds.elementAt(k)).kind != 3; k++)
        {
          if ((k == 3) && (seats[currentSeat].actionKind == -1))
          {
            seats[currentSeat].actionKind = claimant;
          }
        }
      }
      seats[claimant].actionMark= BoardImages.MARK_KONG;
      seats[claimant].markShown = true;
      countdown.markTimers[claimant] = 5;
      // As with a pong, a kong by another seat clears the local hand's marks.
      if (claimant != 3)
      {
        seats[3].seatHand.unmarkAll();
      }
      break;
    }
    case 5: 
    {
    	// For a win, claimTiles carries the result hand data that restoreSeatHands reads in a coin
    	// room.
    	restoreSeatHands(claimTiles);
        for (int k = 0; k < 4; k++)
        {
          this.seats[k].score = 0;
          this.seats[k].history.removeAllElements();
          this.seats[k].discardLog.removeAllElements();
          this.seats[k].winCount = 0;
          this.seats[k].pongs.removeAllElements();
          this.seats[k].roundScore = 0;
          this.seats[k].outcome = 0;
        }
        //从出牌者的上家开始逆序找第一个胡牌的人
        int seat = this.currentSeat;
        boolean found = false;
        // Example: with currentSeat 0 the loop checks 3, 2, 1 and finally 0. The first seat with
        // code 5 gets outcome 1 and a score, and the loop stops when it meets a second such seat.
        do {
          seat--;
          seat=(seat+4)%4;
          if (claimState.seatCounts[seat] != 5) {
            continue;
          }
          if (found) {
            break;
          }
          Vector winTiles = claimState.seatTiles[seat];
          seats[seat].outcome=1;
          // The won tile is passed only after a discard (lastEventType 10) or a declared kong
          // (lastActionType 8), and only when the winner sent tiles; otherwise evaluateHand
          // receives -1.
          int robbedTile = ((lastEventType != 10) && (lastActionType != 8)) || winTiles.isEmpty() ? -1
              : ((Integer)winTiles.firstElement()).intValue();
          seats[seat].score=rules.evaluateHand(seat, robbedTile, seats[seat].history, seats[seat].discardLog);
          found=true;
        } while (seat != currentSeat);
        
        // Rules 35 and 39: when exactly two seats have outcome 1, the first one met walking down
        // from the discarder keeps the win. The second has its outcome, score, discardLog and
        // history cleared.
        if ((ruleType==35)||(ruleType==39)){
        	int winners=0;
        	for(int k=0;k<4;k++){
        		if(seats[k].outcome==1){
        			winners++;
        		}
        	}
        	if(winners==2){
        		int other=currentSeat;
        		int passed=0;
        		do {
        			other--;
        			other=(other+4)%4;
        			if(seats[other].outcome==1){
        				if(passed==0){
        					passed++;
        				} else if(seats[other].outcome==1){
        					seats[other].outcome=0;
        					seats[other].score=0;
        					seats[other].discardLog.removeAllElements();
        					seats[other].history.removeAllElements();
        				}
        			}
        		} while(other!=currentSeat);
        	}
        }
        
    	// outcome -1 marks the seat that discarded or whose kong was robbed.
    	if(this.lastEventType==10){
    		this.seats[this.currentSeat].outcome=-1;
    	}
    	if(this.lastActionType==8){
    		this.seats[this.currentSeat].outcome=-1;
    		
    		//被抢的杠退回成碰，那张牌放回手牌
    		RoundState loser=this.seats[this.currentSeat];
    		// The first meld of kind 5 is the one reverted; if there is none, robbedTile stays -1
    		// and the hand is left as it is.
    		int meldIndex=0;
    		int robbedTile;
    		do {
    			if(meldIndex>=(loser.melds.size())){
    				robbedTile=-1;
    				break;
    			} else if(((PlayerState)loser.melds.elementAt(meldIndex)).kind==5){
    				PlayerState meld=(PlayerState)loser.melds.elementAt(meldIndex);
    				robbedTile=meld.tiles[3];
    				meld.kind=2;
    				meld.tiles[3]=(-1);
    				break;
    			} else {
    				meldIndex++;
    			}
    		} while (true);	
    		if(robbedTile!=-1){
    				loser.seatHand.insertSorted(robbedTile);
    		}
    	}
    	
        // roundScore was zeroed above, so the values read below are those left by
        // rules.settleScores.
        rules.settleScores();
        int[] scoreA=new int[6];
		int[] loseA=new int[6];
		int[] drawA=new int[6];
		int[] winA=new int[6];
		this.scoresA=scoreA;
		this.loseFlagsA=loseA;
		this.drawFlagsA=drawA;
		this.winFlagsA=winA;
        // Result arrays are indexed by unmapped seat number, and entries 4 and 5 stay 0. The sign
        // of roundScore sets the flag: positive is a win, negative a loss, zero a draw.
        for(int k=0;k<4;k++){
        	this.scoresA[k]=this.seats[TableUtil.mapSeat(k)].roundScore;
        	if(this.scoresA[k]>0){
        		this.winFlagsA[k]=1;
        	} else if(this.scoresA[k]<0){
        		this.loseFlagsA[k]=1;
        	} else {
        		this.drawFlagsA[k]=1;
        	}
        }
        // Clearing roundStarted meets one of the conditions startRound checks before taking
        // dealerSeat from rules.getTurn.
        this.roundStarted=false;
        BoardRenderer.hintShown=false;
        
        seats[claimant].actionMark= BoardImages.MARK_WIN;
        seats[claimant].markShown = true;
        countdown.markTimers[claimant] = 5;
        
		// In a coin room the scores go out through sendMeld(6) in reverse seat order, because each
		// insert goes to the front. Example: 5, -5, 0, 0 for seats 0–3 are sent as 0, 0, -5, 5.
		// The break skips the RoomClient update.
		if(this.coinRoom){
			updateGame();
			Vector scores=new Vector();
			for(int k=0;k<4;k++){
				scores.insertElementAt(new Integer(this.scoresA[k]), 0);
			}
			localSeat().sendMeld(6, scores);
			break;
		}
		// Outside a coin room the game is ended through updateGame, and the scores with loss and
		// draw flags go directly to the room client.
		if(!this.coinRoom) updateGame();

		RoomClient client = DataCodec.getInstance().handler;
        client.sendScoreUpdate(scoresA, loseFlagsA, drawFlagsA);
    	break;
    }
    case 11: 
      // Codes 11 and 13 hand their tiles to RoundState.addMeld and addTileToMeld.
      seats[claimant].addMeld(claimTiles);
      lastSeatFlag = -1;
      break;
    case 13: 
      seats[claimant].addTileToMeld(claimTiles);
      lastSeatFlag = -1;
      break;
    case 15: 
    {
      RoundState seatState = seats[claimant];
      // Ting: the pending flag is cleared, tingDeclared becomes 1, and the table action is
      // recorded as 6 with no tile.
      seatState.tingPending = false;
      seatState.tingDeclared = 1;
      seatState.table.lastActionType = 6;
      seatState.table.lastDiscardTile = -1;
      seats[claimant].actionMark = BoardImages.MARK_TING;
      seats[claimant].markShown = true;
      countdown.markTimers[claimant] = 5;
      break;
    }
    case 17: 
    {
      // Code 17 only removes the offered tiles from the hand and clears lastDiscardTile.
      RoundState seatState = seats[claimant];
      seatState.seatHand.removeTiles(claimTiles);
      seatState.table.lastDiscardTile = -1;
      break;
    }
    default: 
      break;
    }
    // claimState is read again; it is not reset until after this second switch, which handles turn
    // order, announcements and sounds.
    claimant = claimState.richestSeat(currentSeat);
    claim = claimState.seatCounts[claimant];
    claimTiles = claimState.seatTiles[claimant];
    switch (claim)
    {
    case 1: 
		// A pass moves play to the next turn. In a coin room during play, the new current seat is
		// also broadcast as command 32 with param 19, using the seat nextTurn chose.
		nextTurn();
    	if(this.coinRoom && phase==3){
			SaveState sendD=new SaveState();
			sendD.progress.command=32;
			sendD.progress.param=19;
			sendD.progress.extra=TableUtil.unmapSeat(this.currentSeat);
			sendPacket(sendD);
		}
      break;
    case 2: 
      // If the local seat made the chow, it prepares turn options and announces the meld with
      // sendMeld(8) before the turn moves to it.
      if (claimant == 3)
      {
        localSeat().helper.prepareTurnOptions();
        localSeat().sendMeld(8,claimTiles);
      }
      currentSeat = claimant;
      MJMidletBase.instance.playSound("MaJiang/sound/wave_chi.wav");
      break;
    case 3: 
      if (claimant == 3)
      {
        localSeat().helper.prepareTurnOptions();
        localSeat().sendMeld(7,claimTiles);
      }
      currentSeat = claimant;
      MJMidletBase.instance.playSound("MaJiang/sound/wave_peng.wav");
      break;
    // For a kong the local claimant announces with sendMeld(9), then calls sendTingChoice(false)
    // without preparing turn options.
    case 4: 
      currentSeat = claimant;
      if (currentSeat == 3)
      {
        localSeat().sendMeld(9, claimTiles);
        localSeat().sendTingChoice( false);
      }
      MJMidletBase.instance.playSound("MaJiang/sound/wave_gang.wav");
      break;
    // A win only plays its sound here; the results were already settled in the first switch.
    case 5: 
      MJMidletBase.instance.playSound("MaJiang/sound/wave_hu.wav");
      break;
    case 11: 
      currentSeat = claimant;
      // The claimant takes the turn without drawing, so pendingTile is cleared.
      pendingTile = -1;
      if (currentSeat == 3)
      {
        localSeat().helper.prepareTurnOptions();
        localSeat().sendMeld(12, claimTiles);
      }
      break;
    case 13: 
      currentSeat = claimant;
      pendingTile = -1;
      if (currentSeat == 3)
      {
        localSeat().helper.prepareTurnOptions();
        localSeat().sendMeld(14, claimTiles);
      }
      break;
    case 15: 
    	// A ting is announced only by the local claimant, and only in a coin room.
    	if((claimant==3)&&(this.coinRoom)){
    		localSeat().sendMeld(86, claimTiles);
    	}
    	break;
    default:
      break;
    }
    // The idle timer returns to 30, claims and labels are cleared, and declared is dropped, so the
    // next claim round starts empty.
    countdown.idleTimer = 30;
    claimState.reset();
    for (int k = 0; k < actionLabels.length; k++) {
      actionLabels[k] = "";
    }
    declared = false;
  }
  
  
  private void nextTurn()
  {
    // In phase 3 the turn moves down one local index and wraps around: (0 + 4 - 1) % 4 = 3.
    if (phase == 3)
    {
      // A currentSeat outside 0–3, such as the -1 left during dealing, stops the move.
      if ((currentSeat < 0) || (currentSeat > 3)) {
        return;
      }
      currentSeat = ((currentSeat + 4 - 1) % 4);
      if (ruleType == 26)
      {
        if (deck.size() == 0) {
          kongPending = false;
        }
        // When the turn reaches kongSeat on this client while kongPending is set, command 38 is
        // sent in place of a normal turn; its handler ends the round with result data.
        if ((currentSeat == kongSeat) && 
          (currentSeat == GameBridge.getRelativeSeat()) && (kongPending))
        {
          SaveState packet = new SaveState();
          packet.progress.command = 38;
          sendPacket(packet);
          return;
        }
        // With one tile left and no kongSeat yet, the seat now to play becomes kongSeat and
        // kongPending starts.
        if ((deck.size() == 1) && (kongSeat == -1))
        {
          kongSeat = currentSeat;
          kongPending = true;
        }
      }
      if (currentSeat == 3)
      {
        // On the local turn, kongPending puts the helper in state 8 with a 30-tick action timer;
        // otherwise sendTingChoice(true) starts a normal turn.
        if (kongPending)
        {
          localSeat().helper.setState(8);
          countdown.actionTimer = 30;
        }
        else
        {
          localSeat().sendTingChoice(true);
        }
      }
    }
    else
    {
      SaveState packet = new SaveState();
      // Outside phase 3 only the client whose relative seat equals dealerSeat sends command 29.
      if (isDealer())
      {
        packet.progress.command = 29;
        sendPacket(packet);
      }
    }
  }
  
  
  private void updateGame()
  {
    // After gameEnded, GameBridge.endGame is not called again.
    if (gameEnded) {
      return;
    }
    GameBridge.endGame();
  }
  
  
  //初始化牌局
  public void clearRound()
  {
	// A room level above 0 turns on coinRoom.
	this.coinRoom=(DataCodec.getInstance().handler.getRoomLevel()>0);
      // phase, dealerSeat and ruleType are left untouched. The deck, every seat's hand, piles,
      // melds, logs, counters and marks, and the shared claim state are all reset.
      hasGang = false;
      this.roundStarted=false;
      this.currentSeat=-1;
      this.lastSeatFlag=-1;
      isFinal = false;
      this.diceStage=0;
      this.dieA=0;
      this.dieB=0;
      dieC=0;
      this.dieD=0;
      this.dieE=0;
      dieF=0;
      this.drawCount=0;
      this.replaceCount=0;
      this.winnerSeat=-1;
      this.loserSeat=-1;
      dealerFlag = true;
      this.lastDrawSeat=-1;
      reactSeat=-1;
      this.deck.clear();
      for (int i = 0; i < this.seats.length; i++)
      {
        RoundState seatState =seats[i];
        seatState.flowerCount=0;
        seatState.pendingB=0;
        seatState.pendingC=0;
        seatState.kongTiles.removeAllElements();
        seatState.drawCount=0;
        seatState.discardCount=0;
        seatState.claimCount=0;
        seatState.unitB=-1;
        seatState.history.removeAllElements();
        seatState.discardLog.removeAllElements();
        seatState.score=0;
        seatState.seatHand.clear();
        seatState.discardPile.clear();
        seatState.melds.removeAllElements();
        seatState.outcome=0;
        seatState.winCount=0;
        seatState.roundScore=0;
        seatState.pongs.removeAllElements();
        seatState.tileCount=0;
        seatState.unitA=0;
        seatState.actionMark=(-1);
        seatState.markShown=false;
        seatState.actionKind=(-1);
        seatState.lastAction=(-1);
        seatState.tingDeclared=0;
        seatState.tingPending=false;
        seatState.turnCount=0;
        seatState.fanCount=0;
      }
      // These statics are shared with other classes, so each new round resets them to -1.
      BoardImages.ORIENT_A=-1;
      BoardImages.ORIENT_B=-1;
      TileList.WILD_A=-1;
      TileList.WILD_B=-1;
      // The countdown is restarted for every round.
      this.countdown.start();
      this.infoShown=false;
      this.helpShown=false;
      this.wallShown[0]=true;
      this.wallShown[1]=true;
      this.wallShown[2]=true;
      this.wallShown[3]=true;
      this.quitConfirm=false;
      this.quitChoice=0;
      this.drawPending=false;
      localSeat().helper.selectedOption = 0;
      this.kongPending=false;
      this.claimState.reset();
      this.finishState=-1;
      this.soundOn=true;
  }
  
  
  //处理一条牌局消息
  public void onPacket(SaveState packet)
  {
    // Only command 32 can set ready to false.
    boolean ready = true;
    // Packets are ignored as a whole when they come from another game id, or when they carry extra
    // 2046, param 86 or param 19.
    if ((packet.progress.gameId == GameBridge.getGameId()) && (packet.progress.extra != 2046)
        && (packet.progress.param != 86) && (packet.progress.param != 19))
    {
      // Used heap in KB is totalMemory()/1024 minus freeMemory()/1024, and System.gc is called
      // only when that is below 100.
      if (Runtime.getRuntime().totalMemory() / 1024L - Runtime.getRuntime().freeMemory() / 1024L < 100L) {
        System.gc();
      }
      try
      {
        // One try covers every handler, so a failure prints its trace and keeps any fields that
        // handler had already changed.
        switch (packet.progress.command)
        {
        case 19: 
          // Command 19 with param 87 through 98 is not passed to onDicePacket; sendOperation
          // sends command 19 with params 87 and 98.
          if ((packet.progress.param != 87) && (packet.progress.param != 88) && (packet.progress.param != 89)
              && (packet.progress.param != 90) && (packet.progress.param != 91) && (packet.progress.param != 92)
              && (packet.progress.param != 93) && (packet.progress.param != 94) && (packet.progress.param != 95)
              && (packet.progress.param != 96) && (packet.progress.param != 97) && (packet.progress.param != 98))
          {
            onDicePacket(packet);
          }
          break;
        case 21: 
          onDicePacket(packet);
          break;
        case 23: 
        {
          int seat = TableUtil.mapSeat(packet.progress.seat);
          RoundState seatState = seats[seat];
          Vector flowers = packet.progress.data;
          // Each flower in the data is removed from the hand and replaced by a back draw, so
          // pendingTile ends as the last replacement. Example: two flowers add 2 to flowerCount
          // and take two tiles from the back.
          seatState.flowerCount += flowers.size();
          seatState.table.lastActionType = 7;
          int first = ((Integer)flowers.elementAt(0)).intValue();
          seatState.table.lastDiscardTile = first;
          seatState.seatHand.removeTiles(flowers);
          for (int k = 0; k < packet.progress.data.size(); k++)
          {
            int tile = pendingTile = drawFromBack();
            seats[seat].discardCount++;
            seats[seat].seatHand.addTile(tile, false);
          }
          MJMidletBase.instance.playSound("MaJiang/sound/wave_buhua.wav");
          // The packet's network seat is compared with this client's own, so only the client that
          // replaced flowers runs the claim check.
          if (packet.progress.seat == GameBridge.getCurrentSeat()) {
            localSeat().sendClaimCheck();
          }
          break;
        }
        case 25: 
        {
          // In phase 3 command 25 only prepares turn options, on the client whose network seat
          // matches.
          if (phase == 3)
          {
            if (packet.progress.seat == GameBridge.getCurrentSeat()) {
              localSeat().helper.prepareTurnOptions();
            }
            break;
          }
          // Outside phase 3 the current seat moves to the seat before the sender. Reaching
          // dealerSeat ends the sequence with finishState 1 and all tile markers cleared.
          int seat = TableUtil.prevSeat(TableUtil.mapSeat(packet.progress.seat));
          currentSeat = seat;
          if (seat == dealerSeat)
          {
            finishState = 1;
            lastActionType = 6;
            lastEventType = 9;
            lastClaimTile = -1;
            pendingTile = -1;
            lastDiscardTile = -1;
            localSeat().helper.resetOptions();
            break;
          }
          if (seat == 3) {
            localSeat().sendClaimCheck();
          }
          break;
        }
        case 26: 
        {
          deck.clear();
          Vector tiles = packet.progress.data;
          // Each local seat s reads the 13 entries of its network seat.
          for (int s = 0; s < 4; s++)
          {
            int source = TableUtil.unmapSeat(s);
            RoundState seatState = seats[s];
            seatState.seatHand.clear();
            for (int k = 0; k < 13; k++)
            {
              // Example: network seat 2 owns elements 26 to 38.
              int tile = ((Integer)tiles.elementAt(source * 13 + k)).intValue();
              seatState.seatHand.insertSorted(tile);
            }
            seats[s].seatHand.resort();
          }
          // Tiles from element 52 onward become the deck, kept in packet order.
          for (int k = 52; k < tiles.size(); k++)
          {
            int tile = ((Integer)tiles.elementAt(k)).intValue();
            deck.addTile(tile, true);
          }
          // 52 tiles are dealt; the extra draw for dealerSeat brings drawCount to 53.
          drawCount = 52;
          int tile = drawFromFront();
          seats[dealerSeat].seatHand.addTile(tile, false);
          // The same packet is reused and sent on as command 27 with param -1.
          packet.progress.command = 27;
          packet.progress.param = -1;
          sendPacket(packet);
          break;
        }
        case 28: 
          drawPending = true;
          currentSeat = dealerSeat;
          // The dealer's client starts the opening turn with a claim check.
          if (isDealer()) {
            localSeat().sendClaimCheck();
          }
          break;
        case 29: 
          phase = 3;
          if (isDealer()) {
            localSeat().helper.prepareTurnOptions();
          }
          break;
        case 30: 
        {
          int seat = TableUtil.mapSeat(packet.progress.seat);
          int tile = ((Integer)packet.progress.data.elementAt(0)).intValue();
          // For seat 3 the pile and hand are updated here only once gameEnded is set.
          if ((seat != 3) || (gameEnded))
          {
            lastEventType = 10;
            lastClaimTile = tile;
            seats[seat].discardPile.addTile(tile, false);
            seats[seat].claimCount++;
            seats[seat].unitB = tile;
            seats[seat].seatHand.removeTile(tile);
            seats[seat].seatHand.resort();
            lastSeatFlag = seat;
          }
          // Under rule 29 the packet param is stored as the seat's lastAction, which anyHuDeclared
          // reads.
          if (ruleType == 29) {
            seats[seat].lastAction = packet.progress.param;
          }
          // A discard from another seat makes the local helper build response options for that
          // tile.
          if (seat != 3) {
            localSeat().helper.updateOptions(seat, tile);
          }
          countdown.idleTimer = 30;
          MJMidletBase.instance.playSound("MaJiang/sound/mj_play.wav");
          break;
        }
        case 32: 
        {
          int seat = TableUtil.mapSeat(packet.progress.seat);
          Vector tiles = packet.progress.data;
          int action = packet.progress.param;
          switch (action)
          {
          case 1: 
            // Each action code gets its own prefix, and the tiles are appended after it.
            actionLabels[seat] = "\u8fc7-";
            break;
          case 2: 
            actionLabels[seat] = "\u5403-";
            break;
          case 3: 
            actionLabels[seat] = "\u78b0-";
            break;
          case 4: 
            actionLabels[seat] = "\u6760-";
            break;
          case 5: 
            actionLabels[seat] = "\u80e1-";
            break;
          default: 
            break;
          }
          // Example: action 3 with two tiles gives the action-3 prefix, then each tile's label
          // followed by a comma.
          for (int k = 0; k < tiles.size(); k++)
          {
            int tile = ((Integer)tiles.elementAt(k)).intValue();
            actionLabels[seat] = new StringBuilder(String.valueOf(actionLabels[seat]))
                .append(TileUtil.toLabel(tile)).append(",").toString();
          }
          // Only the first response of a round sets lastSeat and can open a declared one-tile
          // kong; the declaring seat's tile is taken off through RoundState.removeTile.
          if (claimState.allZero())
          {
            lastSeat = seat;
            declared = (action == 4) && (tiles.size() == 1);
            if (declared)
            {
              lastActionType = 8;
              lastDiscardTile = ((Integer)tiles.firstElement()).intValue();
              // Other clients get ready to answer the kong tile.
              if (seat != 3)
              {
                int tile = lastDiscardTile = ((Integer)tiles.elementAt(0)).intValue();
                localSeat().helper.prepareDiscard(tile);
              }
              seats[seat].removeTile(tiles);
            }
          }
          claimState.setSeat(seat, action, tiles);
          if (localSeat().helper.canPass())
          {
            // Decides whether this response outranks the choice the local player is making. An
            // action code larger than bestClaim wins outright.
            boolean higher = action > bestClaim;
            if (action == bestClaim)
            {
              // Distances are counted from currentSeat. Example: currentSeat 2, relative seat 3
              // and responder 0 give mine (3 + 4 - 2) % 4 = 1 and responder (0 + 4 - 2) % 4 = 2;
              // since 1 < 2, higher becomes true.
              int mine = (GameBridge.getRelativeSeat() + 4 - currentSeat) % 4;
              // Adding 4 keeps seat - currentSeat non-negative before the modulo.
              seat += 4;
              if (mine < (seat - currentSeat) % 4) {
                higher = true;
              }
            }
            if (higher) {
              localSeat().helper.enterState(9);
            }
          }
          // Readiness rule in phase 3: a response from the current seat needs all four answers
          // when it declared a single-tile kong, and otherwise any recorded answer is enough.
          // Responses to another seat's discard wait for exactly three. Outside phase 3 all four
          // are needed. resolveClaims runs only when ready stays true.
          if (phase == 3)
          {
            if (lastSeat == currentSeat)
            {
              if (declared) {
                ready = claimState.countNonZero() == 4;
              } else if (claimState.countNonZero() <= 0) {
                ready = false;
              }
            }
            else if (claimState.countNonZero() != 3) {
              ready = false;
            }
          }
          else if (claimState.countNonZero() != 4) {
            ready = false;
          }
          if (ready) {
            resolveClaims();
          }
          break;
        }
        case 34: 
          onDrawPacket(packet);
          break;
        case 38: 
        {
          // The data is copied into a new vector before it is passed to restoreSeatHands.
          Vector tiles = new Vector();
          tiles.removeAllElements();
          Vector data = packet.progress.data;
          for (int k = 0; k < data.size(); k++) {
            tiles.addElement((Integer)data.elementAt(k));
          }
          restoreSeatHands(tiles);
          for (int k = 0; k < 4; k++)
          {
            this.seats[k].score = 0;
            this.seats[k].history.removeAllElements();
            this.seats[k].discardLog.removeAllElements();
            this.seats[k].winCount = 0;
            this.seats[k].pongs.removeAllElements();
            this.seats[k].roundScore = 0;
            this.seats[k].outcome = 0;
          }
          BoardRenderer.hintShown = false;
          int[] scoreA = new int[6];
          int[] loseA = new int[6];
          int[] drawA = new int[6];
          int[] winA = new int[6];
          this.scoresA = scoreA;
          this.loseFlagsA = loseA;
          this.drawFlagsA = drawA;
          this.winFlagsA = winA;
          // Under rule 30, outcome -10 marks a loss, -100 a draw, and any other value a win.
          // Other rules flag every seat as a draw.
          if (ruleType == 30)
          {
            for (int k = 0; k < 4; k++)
            {
              this.scoresA[k] = this.seats[TableUtil.mapSeat(k)].roundScore;
              if (this.seats[TableUtil.mapSeat(k)].outcome == -10) {
                this.loseFlagsA[k] = 1;
              } else if (this.seats[TableUtil.mapSeat(k)].outcome == -100) {
                this.drawFlagsA[k] = 1;
              } else {
                this.winFlagsA[k] = 1;
              }
            }
          }
          else
          {
            for (int k = 0; k < 4; k++) {
              this.drawFlagsA[k] = 1;
            }
          }
          // With phase 4 and roundStarted true, startRound does not take dealerSeat from
          // rules.getTurn, because that step needs roundStarted false.
          phase = 4;
          roundStarted = true;
          if (!coinRoom) {
            updateGame();
          }
          if (coinRoom)
          {
            Vector scores = new Vector();
            for (int k = 0; k < 4; k++) {
              // As in resolveClaims, inserting at the front sends the scores in reverse seat
              // order.
              scores.insertElementAt(new Integer(this.scoresA[k]), 0);
            }
            localSeat().sendMeld(6, scores);
          }
          else
          {
            RoomClient client = DataCodec.getInstance().handler;
            client.sendScoreUpdate(scoresA, loseFlagsA, drawFlagsA);
          }
          // The local helper moves to state 9 after results are out.
          localSeat().helper.setState(9);
          break;
        }
        case 8888: 
        {
          int seat = TableUtil.mapSeat(packet.progress.seat);
          // The network seat's fanCount is taken from the packet's extra.
          seats[seat].fanCount = packet.progress.extra;
          break;
        }
        case 10802: 
          restoreWalls(packet.progress.data);
          break;
        case 10824: 
          // Only the client whose network seat matches the packet seat answers, and only before
          // gameEnded. It writes its state into the same packet and sends it back as command
          // 10825.
          if ((packet.progress.seat == GameBridge.getCurrentSeat()) && (!gameEnded))
          {
            packet.progress.command = 10825;
            syncState(packet.progress.data, true);
            sendPacket(packet);
          }
          break;
        case 10825: 
          // Mode 20 with param 1 turns sound off for the resumed round; any other combination
          // turns it on.
          if ((packet.progress.mode == 20) && (packet.progress.param == 1)) {
            soundOn = false;
          } else {
            soundOn = true;
          }
          syncState(packet.progress.data, false);
          break;
        case 10826: 
          // Seat -1 selects one end message and any other seat selects the other.
          if (packet.progress.seat == -1) {
            endMessage = "\u672a\u77e5\u539f\u56e0\uff0c\u6e38\u620f\u7ed3\u675f!";
          } else {
            endMessage = "\u6709\u4eba\u4f5c\u5f0a\uff0c\u6e38\u620f\u7ed3\u675f!";
          }
          // The millisecond clock is cast to int before it is stored.
          gameOverTime = (int)System.currentTimeMillis();
          gameOver = true;
          // clearRound clears the round, resetTurnState then sets the helper state, and phase returns
          // to 1.
          clearRound();
          resetTurnState();
          phase = 1;
          break;
        case 11984: 
          // The idle timer is reset before the turn moves on.
          countdown.idleTimer = 30;
          nextTurn();
          break;
        default: 
          break;
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }
  
  
  public void resetTurnState()
  {
    // gameEnded keeps the helper in state 2; otherwise it returns to state 1.
    if (gameEnded) {
      localSeat().helper.setState(2);
    } else {
      localSeat().helper.setState(1);
    }
  }
  
  
  public void sendPacket(SaveState packet)
  {
    // Once gameEnded is set, every outgoing packet is dropped; ruleType goes with each packet that
    // is sent.
    if (gameEnded) {
      return;
    }
    GameBridge.sendAction(packet, ruleType);
  }
  
  
  public ActionSender localSeat()
  {
    // The cast holds because the constructor places an ActionSender at index 3.
    return (ActionSender)seats[3];
  }
  
  
  public TurnController turnController()
  {
    return localSeat().helper;
  }
  
  
  public boolean isDealer()
  {
    // True when this client's relative seat is dealerSeat; several steps run only on that client.
    return (dealerSeat==GameBridge.getRelativeSeat());
  }
  
  
  public int drawFromBack()
  {
    // Back draws take the last tile of the deck, are counted in replaceCount, and flip dealerFlag.
    replaceCount++;
    int tile = deck.removeLast();
    dealerFlag = (!dealerFlag);
    return tile;
  }
  
  
  public void startRound()
  {
    // dealerSeat is taken from rules.getTurn() only after a finished game in phase 4, before the
    // next round starts.
    if ((gameEnded) && (phase == 4) && (!roundStarted)) {
      dealerSeat = this.rules.getTurn();
    }
    // Both operations are sent only in a coin room. They use the coinRoom value left by the
    // previous clearRound, since clearRound below recomputes it.
    sendOperation(87, TableUtil.unmapSeat(dealerSeat));
    sendOperation(98, HandAnalyzer.dealerChanges);
    localSeat().helper.setState(1);
    // clearRound clears currentSeat to -1, so it is set to dealerSeat at the end.
    clearRound();
    kongSeat = -1;
    phase = 2;
    // The dealer enters state 3 with a 5-tick draw timer, and the other clients wait in state 2.
    if ( isDealer())
    {
      localSeat().helper.setState(3);
      countdown.drawTimer = 5;
    }
    else
    {
      localSeat().helper.setState(2);
    }
    currentSeat = dealerSeat;
    MJMidletBase.instance.playSound("MaJiang/sound/start.wav");
  }
  
  
  public MahjongTable(MahjongScreen context, Rules rules)
  {
    this.context = context;
    //初始化规则
    this.rules=rules;
   
    // The constructor sets the same starting values clearRound uses, plus phase 1 and dealerSeat
    // -1.
    this.phase=1;
    this.hasGang=false;
    this.roundStarted=false;
    this.deck=new TileList();
    
    this.dealerSeat=-1;
    this.currentSeat=-1;
    this.lastSeatFlag=-1;
    this.isFinal=false;
    this.diceStage=0;
    this.dieA=0;
    this.dieB=0;
    dieC=0;
    this.dieD=0;
    this.dieE=0;
    dieF=0;
    this.drawCount=0;
    this.replaceCount=0;
    this.winnerSeat=-1;
    this.loserSeat=-1;
    dealerFlag = true;
    this.lastDrawSeat=-1;
    reactSeat=-1;
    
    // Index 3 is built separately as an ActionSender.
    this.seats[0]=new RoundState(this);
    this.seats[1] =new RoundState(this);
    this.seats[2] =new RoundState(this);
    // Seat 3 must be an ActionSender because localSeat() casts it.
    this.seats[3]= new ActionSender(this);
    
    // countdown was already created with this table; the field is assigned again here.
    this.countdown.table=this;
    
    this.actionLabels=new String[4];
    
    for (int i = 0; i < this.actionLabels.length; i++) {
      this.actionLabels[i] = "";
    }
    // Twenty-five slots, each started as an empty string.
    this.pendingLabels = new String[25];
    for (int i = 0; i < this.pendingLabels.length; i++) {
      this.pendingLabels[i] = "";
    }
    this.roundCounter = 0;
    this.hosting = false;
    this.infoShown = false;
    this.helpShown = false;
    
    this.menuRenderer=new ButtonRow(this.context.getContext(),"MaJiang/mj_menu.png","MaJiang/mj_arrow.png");
    
    this.menuRenderer.setOrigin();
	// The menu gets items 0, 1, 5, 2, 3 and 4, with only the first disabled.
	int[] menuItems=new int[6];
	menuItems[1]=1;
	menuItems[2]=5;
	menuItems[3]=2;
	menuItems[4]=3;
	menuItems[5]=4;
	boolean[] menuEnabled={true,false,true,true,true,true};

    menuRenderer.setItems(menuItems, menuEnabled);
	
    this.phraseMenu = new MessageMenu(TableRenderer.wallOffsetY,TableRenderer.handBaseY);
    this.finishState=-1;
    this.soundOn=true;
    
  }
  
  
  public boolean anyHuDeclared()
  {
	  // lastAction is set from command 30's param only under rule 29 and reset to -1 by
	  // clearRound; a value above 2 at any seat makes this true.
	  boolean playerDeclareHu=false;
	  for(int i=0;i<4;i++){
		if(seats[i].lastAction>2){
			playerDeclareHu=true;
			break;
		}
	  }
	 return playerDeclareHu;
  
  }
}
