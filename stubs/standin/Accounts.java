/*
 * Stand-in (not the real service): the account store behind the game's account web server.
 * Accounts and their coins live in memory only, in one static store shared by the stand-in
 * account web server (AccountServer) and the stand-in game server. Thread-safe: every read and
 * write goes through the lock of this class.
 */
package standin;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Accounts {

    /** Coins a new account starts with. */
    public static final long START_COINS = 0;

    /** Coins of the daily gift (date_get_money_ddz.php), once a day per account. */
    public static final long GIFT_COINS = 1000;

    private static final Map<Integer, Account> byId = new LinkedHashMap<Integer, Account>();
    private static int nextId = 1;

    private Accounts() {
    }

    /** One account. Its state changes only under the lock of Accounts. */
    public static final class Account {
        private final int id;
        private final String userName;
        private final String email;
        private final String nick;
        private final String nickOther;
        private final String password;
        private final String channel;
        private final LocalDate registered;
        private long coins;
        private int wins;
        private int losses;
        private int draws;
        private LocalDate lastGiftDate;

        private Account(int id, String userName, String password, String nick, String email, String channel) {
            this.id = id;
            this.userName = userName;
            this.password = password;
            this.nick = nick;
            this.nickOther = "";
            this.email = email;
            this.channel = channel;
            this.registered = LocalDate.now();
            this.coins = START_COINS;
        }

        public int getId() { return id; }
        public String getUserName() { return userName; }
        public String getEmail() { return email; }
        public String getNick() { return nick; }
        public String getNickOther() { return nickOther; }
        /** The nickname, or the user name where there is none. */
        public String getDisplayName() { return nick.length() > 0 ? nick : userName; }
        public String getPassword() { return password; }
        public String getChannel() { return channel; }
        public LocalDate getRegistered() { return registered; }

        public boolean checkPassword(String pwd) {
            return password.equals(pwd);
        }

        public long getCoins() {
            synchronized (Accounts.class) { return coins; }
        }

        public void setCoins(long value) {
            synchronized (Accounts.class) { coins = Math.max(0, value); }
        }

        /** Adds delta (may be negative); coins never drop below 0. Returns the new total. */
        public long addCoins(long delta) {
            synchronized (Accounts.class) {
                coins = Math.max(0, coins + delta);
                return coins;
            }
        }

        public int getWins() { synchronized (Accounts.class) { return wins; } }
        public int getLosses() { synchronized (Accounts.class) { return losses; } }
        public int getDraws() { synchronized (Accounts.class) { return draws; } }

        /** Counts one finished round: a positive result is a win, a negative one a loss, 0 a draw. */
        public void recordResult(long result) {
            synchronized (Accounts.class) {
                if (result > 0) {
                    wins++;
                } else if (result < 0) {
                    losses++;
                } else {
                    draws++;
                }
            }
        }

        public LocalDate getLastGiftDate() {
            synchronized (Accounts.class) { return lastGiftDate; }
        }

        public boolean hasGift(LocalDate day) {
            synchronized (Accounts.class) { return !day.equals(lastGiftDate); }
        }

        /** Gives the daily gift if it was not given on that day yet. Returns the coins given (0 if already given). */
        public long takeGift(LocalDate day) {
            synchronized (Accounts.class) {
                if (day.equals(lastGiftDate)) {
                    return 0;
                }
                lastGiftDate = day;
                coins += GIFT_COINS;
                return GIFT_COINS;
            }
        }
    }

    /** Registers an account. Returns its id, or -1 if the name is empty or taken. */
    public static int register(String userName, String password, String nick, String email) {
        return register(userName, password, nick, email, "");
    }

    public static synchronized int register(String userName, String password, String nick, String email, String channel) {
        if (userName == null || userName.length() == 0 || find(userName) != null) {
            return -1;
        }
        int id = nextId++;
        byId.put(id, new Account(id, userName, password == null ? "" : password, nick == null ? "" : nick,
                email == null ? "" : email, channel == null ? "" : channel));
        return id;
    }

    /** The account with this user name, or null. */
    public static synchronized Account find(String userName) {
        for (Account a : byId.values()) {
            if (a.userName.equals(userName)) {
                return a;
            }
        }
        return null;
    }

    /** The account with this id, or null. */
    public static synchronized Account find(int id) {
        return byId.get(id);
    }

    /** The account with this user name, else the first one registered with this e-mail, or null. */
    public static synchronized Account findByNameOrEmail(String name) {
        Account a = find(name);
        if (a != null) {
            return a;
        }
        for (Account b : byId.values()) {
            if (b.email.length() > 0 && b.email.equals(name)) {
                return b;
            }
        }
        return null;
    }

    /** A snapshot of all accounts in registration order. */
    public static synchronized List<Account> all() {
        return new ArrayList<Account>(byId.values());
    }

    /** Empties the store (ids start again at 1). */
    public static synchronized void clear() {
        byId.clear();
        nextId = 1;
    }
}
