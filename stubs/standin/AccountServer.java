/*
 * Stand-in (not the real service): the game's account web server (setting server_url,
 * http://127.0.0.1:18080). A plain JDK HttpServer that answers the /gameapi/ endpoints the client
 * calls (login, registration, wealth, daily gift and notice, cash-to-coins, score upload, and the
 * info / more-info / ranking pages) from the in-memory store in Accounts.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AccountServer extends HttpStandIn {

    /** A page (as "getLoginNew.php") whose requests a test has dropped unanswered, as a lost connection. */
    public volatile String drop;

    public AccountServer(int port) {
        super(port, "/gameapi/");
    }

    public static void main(String[] args) throws IOException {
        AccountServer s = new AccountServer(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        s.start();
        System.out.println("account stand-in on http://127.0.0.1:" + s.getPort());
    }

    // ---- dispatch ----

    @Override
    void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String page = path.substring(path.lastIndexOf('/') + 1);
            if (page.equals(drop)) {
                return;
            }
            Map<String, String> p = params(ex);
            switch (page) {
                case "getLoginNew.php": login(ex, p, false); break;
                case "getLoginNameEmail.php": login(ex, p, true); break;
                case "check_reg_addnick_channel.php": register(ex, p, false); break;
                case "check_reg_addnick_email_channel.php": register(ex, p, true); break;
                case "get_score_ddz.php": score(ex, p); break;
                case "date_get_money_ddz.php": gift(ex, p); break;
                case "date_notice_ddz.php": notice(ex, p); break;
                case "cash_to_money_ddz.php": cashToMoney(ex, p); break;
                case "update_score_all2.php": updateScore(ex, p); break;
                case "myinfo.php": myInfo(ex, p); break;
                case "moreinfo.php": moreInfo(ex, p); break;
                case "scorelist.php": scoreList(ex, p); break;
                default: send(ex, 404, "text/html; charset=utf-8", page("未找到", "<p>没有这个页面。</p>")); break;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/html; charset=utf-8", page("错误", "<p>" + html(String.valueOf(e)) + "</p>"));
        } finally {
            ex.close();
        }
    }

    // ---- endpoints ----

    /** getLoginNew.php / getLoginNameEmail.php: userName (pre-encoded), userPwd. */
    private void login(HttpExchange ex, Map<String, String> p, boolean byNameOrEmail) throws IOException {
        String userName = decode(p.get("userName"));
        String pwd = p.get("userPwd");
        Accounts.Account a = userName == null ? null
                : byNameOrEmail ? Accounts.findByNameOrEmail(userName) : Accounts.find(userName);
        if (a == null || pwd == null || !a.checkPassword(pwd)) {
            json(ex, "state", false);
            return;
        }
        // LoginThread URL-decodes nick and nickOther; LoginByEmailThread takes them as they come.
        String nick = byNameOrEmail ? a.getNick() : encode(a.getNick());
        String nickOther = byNameOrEmail ? a.getNickOther() : encode(a.getNickOther());
        json(ex, "state", true, "name", a.getUserName(), "nick", nick, "nickOther", nickOther,
                "id", String.valueOf(a.getId()));
    }

    /** check_reg_addnick_channel.php (nick pre-encoded) / check_reg_addnick_email_channel.php (userName and nick pre-encoded). */
    private void register(HttpExchange ex, Map<String, String> p, boolean nameEncoded) throws IOException {
        String userName = nameEncoded ? decode(p.get("userName")) : p.get("userName");
        String nick = decode(p.get("nick"));
        String pwd = p.get("userPwd");
        String email = p.get("userEmail");
        String error;
        if (userName == null || userName.length() == 0) {
            error = "用户名不能为空";
        } else if (pwd == null || pwd.length() == 0) {
            error = "密码不能为空";
        } else if (Accounts.register(userName, pwd, nick, email, p.get("sentChannel")) < 0) {
            error = "此用户名已存在，请换一个用户名";
        } else {
            json(ex, "state", true, "errorInfo", "");
            return;
        }
        json(ex, "state", false, "errorInfo", error);
    }

    /** get_score_ddz.php?userOid=&gemetype= */
    private void score(HttpExchange ex, Map<String, String> p) throws IOException {
        Accounts.Account a = account(p.get("userOid"));
        if (a == null) {
            json(ex, "state", false);
            return;
        }
        json(ex, "state", true, "myscore", String.valueOf(a.getCoins()));
    }

    /** date_get_money_ddz.php?userOid=&gemetype=: the daily gift, once a day per account. */
    private void gift(HttpExchange ex, Map<String, String> p) throws IOException {
        Accounts.Account a = account(p.get("userOid"));
        if (a == null) {
            json(ex, "state", false);
            return;
        }
        long sent = a.takeGift(LocalDate.now());
        if (sent > 0) {
            json(ex, "state", true, "sentScore", String.valueOf(sent), "totalScore", String.valueOf(a.getCoins()),
                    "sendMsg", "今日赠送您" + sent + "金币，现有" + a.getCoins() + "金币");
        } else {
            json(ex, "state", true, "sentScore", "0", "totalScore", String.valueOf(a.getCoins()),
                    "sendMsg", "今天已经领取过赠送金币了，明天再来吧");
        }
    }

    /** date_notice_ddz.php?userOid=&gemetype=: today's notice for this user. */
    private void notice(HttpExchange ex, Map<String, String> p) throws IOException {
        Accounts.Account a = account(p.get("userOid"));
        if (a == null) {
            json(ex, "state", false);
            return;
        }
        String msg = a.getNick() + "，您好！您现有" + a.getCoins() + "金币。"
                + (a.hasGift(LocalDate.now()) ? "今日的赠送金币还未领取。" : "今日的赠送金币已领取。");
        json(ex, "state", true, "sendMsg", msg);
    }

    /** cash_to_money_ddz.php?gametype=: form userOid, userScore; adds userScore to the coins. */
    private void cashToMoney(HttpExchange ex, Map<String, String> p) throws IOException {
        Accounts.Account a = account(p.get("userOid"));
        Long amount = number(p.get("userScore"));
        if (a == null || amount == null) {
            json(ex, "state", false);
            return;
        }
        json(ex, "state", true, "totalScore", String.valueOf(a.addCoins(amount)));
    }

    /**
     * update_score_all2.php?gametype=: form userOid, userScore. userScore is the round's result
     * (score × scoreRate, may be negative), which the client adds to its coins and floors at 0;
     * the store does the same and counts the round as a win, loss or draw.
     */
    private void updateScore(HttpExchange ex, Map<String, String> p) throws IOException {
        Accounts.Account a = account(p.get("userOid"));
        Long delta = number(p.get("userScore"));
        if (a == null || delta == null) {
            json(ex, "state", false);
            return;
        }
        long total = a.addCoins(delta);
        a.recordResult(delta);
        json(ex, "state", true, "totalScore", String.valueOf(total));
    }

    /** myinfo.php?oid=&gemetype=: the user's account. */
    private void myInfo(HttpExchange ex, Map<String, String> p) throws IOException {
        Accounts.Account a = account(p.get("oid"));
        if (a == null) {
            noUser(ex);
            return;
        }
        String body = "<table>"
                + row("用户ID", String.valueOf(a.getId()))
                + row("用户名", a.getUserName())
                + row("昵称", a.getNick())
                + row("邮箱", a.getEmail())
                + row("金币", String.valueOf(a.getCoins()))
                + row("胜", String.valueOf(a.getWins()))
                + row("负", String.valueOf(a.getLosses()))
                + row("和", String.valueOf(a.getDraws()))
                + "</table>";
        send(ex, 200, "text/html; charset=utf-8", page("信息中心", body));
    }

    /** moreinfo.php?oid=&gemetype=: the user's record and today's gift. */
    private void moreInfo(HttpExchange ex, Map<String, String> p) throws IOException {
        Accounts.Account a = account(p.get("oid"));
        if (a == null) {
            noUser(ex);
            return;
        }
        int games = a.getWins() + a.getLosses() + a.getDraws();
        LocalDate gift = a.getLastGiftDate();
        String body = "<table>"
                + row("用户名", a.getUserName())
                + row("注册日期", a.getRegistered().toString())
                + row("渠道", a.getChannel())
                + row("总局数", String.valueOf(games))
                + row("胜率", games == 0 ? "-" : (a.getWins() * 100 / games) + "%")
                + row("上次领取赠送金币", gift == null ? "从未领取" : gift.toString())
                + row("今日赠送金币", a.hasGift(LocalDate.now()) ? "未领取" : "已领取")
                + "</table>";
        send(ex, 200, "text/html; charset=utf-8", page("更多信息", body));
    }

    /** scorelist.php?oid=&gemetype=: all accounts ranked by coins, this user marked. */
    private void scoreList(HttpExchange ex, Map<String, String> p) throws IOException {
        Accounts.Account me = account(p.get("oid"));
        List<Accounts.Account> list = new ArrayList<Accounts.Account>(Accounts.all());
        final Map<Accounts.Account, Long> coins = new HashMap<Accounts.Account, Long>();
        for (Accounts.Account a : list) {
            coins.put(a, a.getCoins());
        }
        Collections.sort(list, new Comparator<Accounts.Account>() {
            @Override
            public int compare(Accounts.Account x, Accounts.Account y) {
                return Long.compare(coins.get(y), coins.get(x));
            }
        });
        StringBuilder body = new StringBuilder("<table><tr><th>名次</th><th>昵称</th><th>金币</th></tr>");
        int myRank = 0;
        for (int i = 0; i < list.size(); i++) {
            Accounts.Account a = list.get(i);
            boolean mine = a == me;
            if (mine) {
                myRank = i + 1;
            }
            body.append(mine ? "<tr style=\"color:#ff0\">" : "<tr>").append("<td>").append(i + 1)
                    .append("</td><td>").append(html(a.getDisplayName()))
                    .append("</td><td>").append(coins.get(a)).append("</td></tr>");
        }
        body.append("</table>");
        if (me != null) {
            body.append("<p>您的排名：").append(myRank).append("</p>");
        }
        send(ex, 200, "text/html; charset=utf-8", page("排行榜", body.toString()));
    }

    // ---- helpers ----

    private static Accounts.Account account(String oid) {
        Long id = number(oid);
        return id == null || id < Integer.MIN_VALUE || id > Integer.MAX_VALUE ? null : Accounts.find(id.intValue());
    }

    private static Long number(String s) {
        if (s == null) {
            return null;
        }
        try {
            return Long.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Query parameters (UTF-8) and form-body parameters (the body's charset, else ISO-8859-1). */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<String, String>();
        parseForm(ex.getRequestURI().getRawQuery(), "UTF-8", p);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
            String charset = "ISO-8859-1";
            int i = type.toLowerCase().indexOf("charset=");
            if (i >= 0) {
                charset = type.substring(i + 8).split(";")[0].trim().replace("\"", "");
            }
            parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.ISO_8859_1), charset, p);
        }
        return p;
    }

    /** Sends {"k1":v1,...}; values are Boolean or String. */
    private static void json(HttpExchange ex, Object... kv) throws IOException {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(quote((String) kv[i])).append(':');
            sb.append(kv[i + 1] instanceof Boolean ? kv[i + 1].toString() : quote((String) kv[i + 1]));
        }
        sb.append('}');
        send(ex, 200, "application/json; charset=utf-8", sb.toString());
    }

    private static void noUser(HttpExchange ex) throws IOException {
        send(ex, 404, "text/html; charset=utf-8", page("信息", "<p>用户不存在。</p>"));
    }

    private static String row(String k, String v) {
        return "<tr><td>" + html(k) + "</td><td>" + html(v) + "</td></tr>";
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + html(title) + "</title></head>"
                + "<body style=\"background:#000;color:#fff;font-size:24px\"><h2>" + html(title) + "</h2>"
                + body + "</body></html>";
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
