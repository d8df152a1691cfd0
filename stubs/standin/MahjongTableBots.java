/*
 * Stand-in (not the real service): the mahjong part of the stand-in game server (GameServer).
 * The clients shuffle, deal, take turns, resolve claims and score; the server relays their game
 * packets (GameServer.relay, the sender's absolute seat stamped in), sends 28 once every player
 * has the deal, and plays the seats no player takes as plain bots: a bot keeps the same wall as
 * the clients (hands from the deal, front draws from the first wall tile, back draws from the
 * last), passes every claim (32/1), and on its turn draws (34/0), replaces flowers (23, then 25)
 * and discards the tile it drew (30); as dealer it rolls (19/21), deals (26) and opens play (29).
 * Someone arriving at a running round (a watcher, or a player back on a kept seat) gets the state
 * of the round that a player's client sends (10825) when asked for it (10824).
 * In a room of coins (level above 0) the server deals each draw's tile (cards[0] of 34) and fills
 * the hands into a win (32/5) and a drawn game (38): the win's tile, then 13 slots a seat, 0 where
 * none; it sends each game packet back to its sender too, keeps its own operations (19/87-98), and
 * the dealer rolls both dice.
 * Bots keep their seats after a round until the next round is readied or no player is left.
 * The dealer follows the clients' rule: seat 0 in the first round, kept after the dealer's win or
 * a drawn game, else passed on in turn order.
 * Seats are absolute (0-3); turn order is the clients' 0, 3, 1, 2.
 */
package standin;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public final class MahjongTableBots {

    /** The clients' seat order (TableUtil): turn order walks it backwards. */
    static final int[] ORDER = {0, 2, 1, 3};
    /** The mahjong game id the clients check (GameBridge.getGameId). */
    static final int GAME_ID = 27;

    private final GameServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<GameServer.Table, Round> rounds = new HashMap<GameServer.Table, Round>();
    private final Set<GameServer.Seat> botSeats = new HashSet<GameServer.Seat>();
    private final ScheduledExecutorService exec = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "game-stand-in-bots");
            t.setDaemon(true);
            return t;
        }
    });
    private List<Integer> nextDeal;
    /** Empty seats are taken by bots when every player at the table is ready. */
    public volatile boolean enabled = true;
    /** Milliseconds before each bot action. */
    private static final long DELAY = 30;

    MahjongTableBots(GameServer server) {
        this.server = server;
    }

    static int next(int seat) {
        return ORDER[(indexOf(seat) + 3) % 4];
    }

    private static int indexOf(int seat) {
        for (int i = 0; i < 4; i++) {
            if (ORDER[i] == seat) {
                return i;
            }
        }
        return -1;
    }

    /** One round at a table, as the server sees it. */
    final class Round {
        final GameServer.Table table;
        final int dealer;
        final boolean[] bot = new boolean[4];
        final List<GameServer.Seat> players = new ArrayList<GameServer.Seat>();
        final LinkedList<Integer> wall = new LinkedList<Integer>();
        final List<List<Integer>> hands = new ArrayList<List<Integer>>();
        final int[] drawn = {-1, -1, -1, -1};
        final Set<Integer> echoed = new HashSet<Integer>();
        /** Arrivals waiting for the state of the round (10825). */
        final List<GameServer.Session> waiting = new ArrayList<GameServer.Session>();
        int phase = 2;
        int current = -1;
        /** Answers awaited: for a discard by discarder (3), the end of the flower round (4) or an added kong (4). */
        int expected;
        int discarder = -1;
        final int[] answers = new int[4];
        int answered;
        boolean over;
        int winner = -1;

        Round(GameServer.Table table, int dealer) {
            this.table = table;
            this.dealer = dealer;
            for (int i = 0; i < 4; i++) {
                hands.add(new ArrayList<Integer>());
            }
        }

        int nextDealer() {
            return winner == -1 || winner == dealer ? dealer : next(dealer);
        }
    }

    // ------------------------------------------------------------------------------------------
    // hooks, called by GameServer under its lock

    /**
     * Before a round may start: the last round's bots give their seats back, and when every player
     * at t is ready, bots take the empty seats.
     */
    void seatBots(GameServer.Table t) {
        freeSeats(t, true);
        if (!enabled) {
            return;
        }
        boolean player = false;
        for (GameServer.Seat seat : t.seats) {
            if (seat != null && !seat.ready) {
                return;
            }
            player |= seat != null;
        }
        if (!player) {
            return;
        }
        for (int i = 0; i < GameServer.SEATS; i++) {
            if (t.seats[i] == null) {
                GameServer.Seat seat = new GameServer.Seat(botAccount(i), null);
                seat.ready = true;
                t.seats[i] = seat;
                botSeats.add(seat);
            }
        }
    }

    private static Accounts.Account botAccount(int seat) {
        String name = "bot" + (seat + 1);
        Accounts.Account a = Accounts.find(name);
        if (a == null) {
            Accounts.register(name, "", "电脑" + (seat + 1), "");
            a = Accounts.find(name);
        }
        return a;
    }

    void onRoundStart(GameServer.Table t) {
        Round prev = rounds.get(t);
        List<GameServer.Seat> players = new ArrayList<GameServer.Seat>();
        for (GameServer.Seat seat : t.seats) {
            if (seat != null && !botSeats.contains(seat)) {
                players.add(seat);
            }
        }
        // A round that ended by a win or a drawn game passes the dealer on; any other start
        // (first round, someone left or sat down) starts again at seat 0, as the clients do.
        int dealer = prev != null && prev.over && prev.players.equals(players) ? prev.nextDealer() : 0;
        Round r = new Round(t, dealer);
        r.players.addAll(players);
        for (int i = 0; i < 4; i++) {
            r.bot[i] = botSeats.contains(t.seats[i]);
        }
        rounds.put(t, r);
        if (r.bot[dealer]) {
            later(r, new Runnable() {
                public void run() {
                    roll(r, r.dealer, 19);
                }
            });
        }
    }

    /** A game packet of the player or bot on seat: filled in a room of coins, relayed, and followed. */
    void onGamePacket(GameServer.Table t, int seat, GameServer.GamePacket g) {
        Round r = rounds.get(t);
        boolean on = r != null && t.playing && !r.over;
        if (on && t.room.level > 0) {
            fill(r, seat, g);
        }
        if (g.command != 19 || g.param < 87) {
            server.relay(t, t.room.level > 0 ? -1 : seat, g);
        }
        if (on) {
            apply(r, seat, g);
        }
    }

    /** Bots give their seats at t back: all of them, or only when no player is left at t. */
    void freeSeats(GameServer.Table t, boolean all) {
        boolean player = false;
        for (GameServer.Seat seat : t.seats) {
            player |= seat != null && !botSeats.contains(seat);
        }
        for (int i = 0; i < GameServer.SEATS; i++) {
            if ((all || !player) && t.seats[i] != null && botSeats.remove(t.seats[i])) {
                t.seats[i] = null;
            }
        }
    }

    /**
     * arriving came to the running round at t (a watcher, or a player back on a kept seat): a
     * player with a client at t is asked for the state of the round (10824), and arriving is
     * started (207) to take that state (10825, sendState) when it comes.
     */
    void requestState(GameServer.Table t, GameServer.Session arriving) {
        Round r = rounds.get(t);
        for (int i = 0; r != null && i < GameServer.SEATS; i++) {
            GameServer.Seat seat = t.seats[i];
            if (seat != null && seat.session != null && seat.session != arriving) {
                r.waiting.add(arriving);
                arriving.send(new GameServer.W().packet(207));
                seat.session.send(packet(i, 10824, 0, 0).packet());
                return;
            }
        }
    }

    /** A player's state of the round at t (10825) goes to the ones waiting for it, no one else. */
    void sendState(GameServer.Table t, GameServer.GamePacket g) {
        Round r = rounds.get(t);
        if (r != null) {
            byte[] p = g.packet();
            for (GameServer.Session s : r.waiting) {
                s.send(p);
            }
            r.waiting.clear();
        }
    }

    // ------------------------------------------------------------------------------------------
    // for tests

    /** The bot on seat leaves the running round at t: the players get LEFT, the round ends. */
    public void leave(GameServer.Table t, int seat) {
        synchronized (server) {
            if (t.seats[seat] == null || !botSeats.contains(t.seats[seat])) {
                return;
            }
            botSeats.remove(t.seats[seat]);
            t.seats[seat] = null;
            if (t.playing) {
                server.finishRound(t);
            }
            server.broadcastTable(t);
            byte[] left = new GameServer.W().u8(seat).packet(212);
            for (GameServer.Session m : server.atTable(t)) {
                m.send(left);
            }
        }
    }

    /**
     * The next deal of a bot dealer uses these tiles in this order (13 for each of the seats 0 to
     * 3, then the wall) instead of a shuffle.
     */
    public void nextDeal(List<Integer> tiles) {
        synchronized (server) {
            nextDeal = new ArrayList<Integer>(tiles);
        }
    }

    /** The table where the player userName had the last round, or null. */
    public GameServer.Table tableOf(String userName) {
        synchronized (server) {
            for (Round r : rounds.values()) {
                for (GameServer.Seat seat : r.players) {
                    if (seat.user.getUserName().equals(userName)) {
                        return r.table;
                    }
                }
            }
            return null;
        }
    }

    /** The dealer of the running (or last) round at t, or -1. */
    public int dealer(GameServer.Table t) {
        synchronized (server) {
            Round r = rounds.get(t);
            return r == null ? -1 : r.dealer;
        }
    }

    // ------------------------------------------------------------------------------------------
    // the round

    private void apply(final Round r, final int seat, GameServer.GamePacket g) {
        switch (g.command) {
            case 19: {
                if (g.param >= 87 && g.param <= 98) {
                    break;
                }
                int sum = g.param / 10 + g.param % 10;
                final int roller = r.table.room.level > 0 ? r.dealer : ORDER[((indexOf(r.dealer) - (sum - 1)) % 4 + 4) % 4];
                if (r.bot[roller]) {
                    later(r, new Runnable() {
                        public void run() {
                            roll(r, roller, 21);
                        }
                    });
                }
                break;
            }
            case 21:
                if (r.bot[r.dealer]) {
                    later(r, new Runnable() {
                        public void run() {
                            deal(r);
                        }
                    });
                }
                break;
            case 26: {
                r.wall.clear();
                for (int s = 0; s < 4; s++) {
                    r.hands.get(s).clear();
                    r.hands.get(s).addAll(g.data.subList(s * 13, s * 13 + 13));
                }
                r.wall.addAll(g.data.subList(52, g.data.size()));
                int tile = r.wall.removeFirst();
                r.hands.get(r.dealer).add(tile);
                r.drawn[r.dealer] = tile;
                r.echoed.clear();
                break;
            }
            case 27:
                r.echoed.add(seat);
                for (int s = 0; s < 4; s++) {
                    if (!r.bot[s] && r.table.seats[s] != null && r.table.seats[s].session != null && !r.echoed.contains(s)) {
                        return;
                    }
                }
                // Every player has dealt: the flower round starts at the dealer.
                server.relay(r.table, -1, packet(r.dealer, 28, 0, 0));
                r.current = r.dealer;
                if (r.bot[r.dealer]) {
                    later(r, flowers(r, r.dealer));
                }
                break;
            case 23: {
                List<Integer> hand = r.hands.get(seat);
                for (int flower : g.data) {
                    hand.remove(Integer.valueOf(flower));
                    int tile = r.wall.removeLast();
                    hand.add(tile);
                    r.drawn[seat] = tile;
                }
                if (r.bot[seat]) {
                    later(r, flowers(r, seat));
                }
                break;
            }
            case 25:
                if (r.phase == 3) {
                    if (r.bot[seat]) {
                        later(r, discard(r, seat));
                    }
                } else if (next(seat) == r.dealer) {
                    // The flower round is over: all four answer (a pass, or the dealer's win).
                    await(r, -1, 4);
                } else if (r.bot[next(seat)]) {
                    later(r, flowers(r, next(seat)));
                }
                break;
            case 29:
                r.phase = 3;
                r.current = r.dealer;
                if (r.bot[r.dealer]) {
                    later(r, discard(r, r.dealer));
                }
                break;
            case 30: {
                r.current = seat;
                r.hands.get(seat).remove(Integer.valueOf(g.data.get(0)));
                await(r, seat, 3);
                break;
            }
            case 32:
                if (r.answered < r.expected && seat != r.discarder && r.answers[seat] == 0 && g.param >= 1 && g.param <= 5) {
                    r.answers[seat] = g.param;
                    r.answered++;
                    if (r.answered == r.expected) {
                        resolve(r);
                    }
                } else if (seat == r.current && g.param == 4 && g.data.size() == 1) {
                    // An added kong: the others may rob it.
                    await(r, -1, 4);
                    r.answers[seat] = 4;
                    r.answered = 1;
                } else if (seat == r.current && g.param == 5) {
                    end(r, seat);
                } else if (g.param >= 7 && g.param <= 9) {
                    // A pong, chow or kong laid down: its tiles leave the hand.
                    for (int tile : g.data) {
                        r.hands.get(seat).remove(Integer.valueOf(tile));
                    }
                }
                break;
            case 34: {
                int tile = g.param == 0 ? r.wall.removeFirst() : r.wall.removeLast();
                r.current = seat;
                r.hands.get(seat).add(tile);
                r.drawn[seat] = tile;
                if (r.bot[seat]) {
                    later(r, flowers(r, seat));
                }
                break;
            }
            case 38:
                end(r, -1);
                break;
            case 11984:
                turn(r, next(seat));
                break;
            default:
                break;
        }
    }

    /** Waits for count answers; bots answer with a pass. discarder (or -1) does not answer. */
    private void await(final Round r, int discarder, int count) {
        r.discarder = discarder;
        r.expected = count;
        r.answered = 0;
        for (int s = 0; s < 4; s++) {
            r.answers[s] = 0;
        }
        for (int s = 0; s < 4; s++) {
            final int bot = s;
            if (r.bot[s] && s != discarder) {
                later(r, new Runnable() {
                    public void run() {
                        send(r, bot, 32, 1, 0, null);
                    }
                });
            }
        }
    }

    /** All answers are in: the highest claim wins, on a tie the first seat after the discarder. */
    private void resolve(final Round r) {
        int from = r.discarder >= 0 ? r.discarder : r.current;
        int best = -1;
        for (int s = next(from), i = 0; i < 4; s = next(s), i++) {
            if (r.answers[s] > 0 && (best < 0 || r.answers[s] > r.answers[best])) {
                best = s;
            }
        }
        int action = r.answers[best];
        r.expected = 0;
        r.answered = 0;
        if (action == 5) {
            end(r, best);
        } else if (r.phase != 3) {
            if (r.bot[r.dealer]) {
                later(r, new Runnable() {
                    public void run() {
                        send(r, r.dealer, 29, 0, 0, null);
                    }
                });
            }
        } else if (r.discarder < 0) {
            // The added kong stands: its owner draws from the back.
        } else if (action == 1) {
            turn(r, next(r.discarder));
        } else {
            r.current = best;
        }
        r.discarder = -1;
    }

    /** What the server fills in a room of coins: a draw's tile, the hands into a win or a drawn game. */
    private void fill(Round r, int seat, GameServer.GamePacket g) {
        if (g.command == 34) {
            g.data.add(g.param == 0 ? r.wall.getFirst() : r.wall.getLast());
        } else if (g.command == 38 || g.command == 32 && g.param == 5) {
            // A self-drawn win's tile is the one drawn last, and leaves its hand's slots.
            boolean selfDrawn = g.command == 32 && g.data.isEmpty();
            int tile = selfDrawn ? r.drawn[seat] : g.data.isEmpty() ? 0 : g.data.get(0);
            g.data.clear();
            g.data.add(tile);
            for (int s = 0; s < 4; s++) {
                List<Integer> hand = new ArrayList<Integer>(r.hands.get(s));
                if (selfDrawn && s == seat) {
                    hand.remove(Integer.valueOf(tile));
                }
                for (int i = 0; i < 13; i++) {
                    g.data.add(i < hand.size() ? hand.get(i) : 0);
                }
            }
        }
    }

    private void turn(final Round r, final int seat) {
        r.current = seat;
        if (r.bot[seat]) {
            later(r, new Runnable() {
                public void run() {
                    if (r.wall.isEmpty()) {
                        send(r, seat, 38, 0, 0, null);
                    } else {
                        send(r, seat, 34, 0, 0, null);
                    }
                }
            });
        }
    }

    private void end(Round r, int winner) {
        r.over = true;
        r.winner = winner;
    }

    private void roll(Round r, int seat, int command) {
        send(r, seat, command, (random.nextInt(6) + 1) * 10 + random.nextInt(6) + 1,
                (random.nextInt(6) + 1) * 10 + random.nextInt(6) + 1, null);
    }

    /** The dealer bot shuffles the 136 tiles and 8 flowers and deals (26). */
    private void deal(Round r) {
        List<Integer> deck = new ArrayList<Integer>();
        for (int copy = 0; copy < 4; copy++) {
            for (int suit = 1; suit <= 3; suit++) {
                for (int rank = 1; rank <= 9; rank++) {
                    deck.add(suit * 100 + rank);
                }
            }
            for (int honor = 401; honor <= 407; honor++) {
                deck.add(honor);
            }
        }
        for (int flower = 411; flower <= 418; flower++) {
            deck.add(flower);
        }
        Collections.shuffle(deck, random);
        if (nextDeal != null) {
            deck = nextDeal;
            nextDeal = null;
        }
        GameServer.GamePacket g = packet(r.dealer, 26, 0, 0);
        g.count = deck.size();
        g.data.addAll(deck);
        send(r, r.dealer, g);
    }

    /** The bot's flower check: 23 with its flowers, or 25. */
    private Runnable flowers(final Round r, final int seat) {
        return new Runnable() {
            public void run() {
                List<Integer> found = new ArrayList<Integer>();
                for (int tile : r.hands.get(seat)) {
                    if (tile >= 411 && tile <= 424) {
                        found.add(tile);
                    }
                }
                if (r.wall.size() < found.size()) {
                    // The wall can't replace the flowers: the round ends drawn, as on an empty wall.
                    send(r, seat, 38, 0, 0, null);
                } else {
                    send(r, seat, found.isEmpty() ? 25 : 23, 0, 0, found);
                }
            }
        };
    }

    private Runnable discard(final Round r, final int seat) {
        return new Runnable() {
            public void run() {
                GameServer.GamePacket g = packet(seat, 30, -1, 0);
                g.count = 1;
                g.data.add(r.drawn[seat]);
                send(r, seat, g);
            }
        };
    }

    private GameServer.GamePacket packet(int seat, int command, int param, int extra) {
        GameServer.GamePacket g = new GameServer.GamePacket();
        g.command = command;
        g.param = param;
        g.extra = extra;
        g.seat = seat;
        g.gameId = GAME_ID;
        return g;
    }

    private void send(Round r, int seat, int command, int param, int extra, List<Integer> data) {
        GameServer.GamePacket g = packet(seat, command, param, extra);
        if (data != null) {
            g.data.addAll(data);
        }
        send(r, seat, g);
    }

    /** The bot on seat sends g: the players get it, and the round follows it. */
    private void send(Round r, int seat, GameServer.GamePacket g) {
        onGamePacket(r.table, seat, g);
    }

    /** Runs a bot action after the delay, if its round is still on. */
    private void later(final Round r, final Runnable action) {
        exec.schedule(new Runnable() {
            public void run() {
                synchronized (server) {
                    if (rounds.get(r.table) == r && r.table.playing && !r.over) {
                        try {
                            action.run();
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }, DELAY, TimeUnit.MILLISECONDS);
    }
}
