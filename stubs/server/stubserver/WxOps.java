/*
 * Stand-in backend (stubs/server): wxserver.php, the date/place votes WXApi creates and reads, and
 * the vote web page the shared link names (http://vote.example/wxvote/index?vote_id=N), where
 * other people cast ballots (handleVotePage, castBallot).
 */
package stubserver;

import java.net.URLDecoder;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WxOps implements Ops {

    static class Vote {
        long id;
        String creator, title, deadline, createAt;
        List<String> options = new ArrayList<String>();   // item0..item4 as sent (Const.VOTE_ITEM01..05), empty ones left out
        int[] counts;
    }

    static final List<Vote> votes = new ArrayList<Vote>();
    static long nextId = 1;

    public String call(String op, Map<String, String> p) throws Exception {
        synchronized (WxOps.class) {
            String uid = String.valueOf(p.get("user_id"));
            switch (op) {
            case "create_vote": {
                JSONObject in = new JSONObject(p.get("vote_info"));
                Vote v = new Vote();
                v.creator = textOrNull(in, "creator_id");
                v.title = textOrNull(in, "title");
                v.deadline = textOrNull(in, "deadline_dt");
                for (int i = 0; i < 5; i++) {
                    String o = textOrNull(in, "item" + i);
                    if (o != null && o.trim().length() > 0) v.options.add(o);
                }
                if (v.creator == null || Store.byHrcId(v.creator) == null || v.options.isEmpty())
                    return ScheduleOps.answer(false, "SCH_WX_00001", null);
                v.id = nextId++;
                v.counts = new int[v.options.size()];
                v.createAt = ScheduleOps.hrc(System.currentTimeMillis());
                votes.add(v);
                return ScheduleOps.answer(true, "", json(v));
            }
            case "get_all_vote":
            case "read_latest_vote": {
                long since = op.equals("get_all_vote") ? 0 : Long.parseLong(p.get("vote_id").trim());
                JSONArray res = new JSONArray();
                for (int i = votes.size() - 1; i >= 0; i--) {   // newest first
                    Vote v = votes.get(i);
                    if (v.creator.equals(uid) && v.id > since) res.put(json(v));
                }
                return ScheduleOps.answer(true, "", res);
            }
            case "get_vote_result": {
                Vote v = find(p.get("vote_id"));
                if (v == null) return ScheduleOps.answer(false, "SCH_WX_00002", null);
                JSONArray res = new JSONArray();
                for (int i = 0; i < v.options.size(); i++) {
                    JSONObject o = new JSONObject();
                    o.put("title", v.options.get(i));
                    o.put("num", String.valueOf(v.counts[i]));
                    res.put(o);
                }
                return ScheduleOps.answer(true, "", res);
            }
            case "delete_vote": {
                Vote v = find(p.get("vote_id"));
                if (v == null || !v.creator.equals(uid)) return ScheduleOps.answer(false, "SCH_WX_00002", null);
                votes.remove(v);
                return ScheduleOps.answer(true, "", v.id);
            }
            case "/wxvote/index":   // StubServer's page route: the query/form fields as a map
                return handleVotePage("vote_id=" + p.get("vote_id") + (p.get("item") == null ? "" : "&item=" + p.get("item")));
            default:
                return ScheduleOps.answer(false, "SCH_NO_OPERATION", null);
            }
        }
    }

    /** Someone's ballot on vote {@code voteId}: each choice is a 1-based option number (get_vote_result order). */
    public static synchronized boolean castBallot(long voteId, int... choices) {
        Vote v = find(String.valueOf(voteId));
        if (v == null || closed(v)) return false;
        boolean counted = false;
        for (int i = 0; i < choices.length; i++) {
            boolean again = false;
            for (int j = 0; j < i; j++) again |= choices[j] == choices[i];
            if (!again && choices[i] >= 1 && choices[i] <= v.counts.length) {
                v.counts[choices[i] - 1]++;
                counted = true;
            }
        }
        return counted;
    }

    /**
     * The vote web page, for the query of /wxvote/index: "vote_id=N" shows the vote with a form;
     * "vote_id=N&item=1&item=4" (what the form sends; or item=1,4) records that ballot first. Returns HTML.
     */
    public static synchronized String handleVotePage(String query) throws Exception {
        String id = null;
        List<Integer> items = new ArrayList<Integer>();
        for (String kv : (query == null ? "" : query).split("&")) {
            String[] a = kv.split("=", 2);
            String val = a.length > 1 ? URLDecoder.decode(a[1], "UTF-8") : "";
            if (a[0].equals("vote_id")) id = val;
            else if (a[0].equals("item")) for (String i : val.split(",")) items.add(ScheduleOps.num(i, 0));
        }
        Vote v = find(id);
        StringBuilder h = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>投票</title></head><body>");
        if (v == null) return h.append("<p>投票不存在</p></body></html>").toString();
        int[] c = new int[items.size()];
        for (int i = 0; i < c.length; i++) c[i] = items.get(i);
        if (c.length > 0) h.append(castBallot(v.id, c) ? "<p>已投票，谢谢！</p>" : "<p>投票未记录</p>");
        h.append("<h1>").append(esc(v.title)).append("选哪天？</h1><p>截止：").append(esc(v.deadline)).append("</p>")
                .append("<form action=\"/wxvote/index\" method=\"get\"><input type=\"hidden\" name=\"vote_id\" value=\"")
                .append(v.id).append("\">");
        for (int i = 0; i < v.options.size(); i++)
            h.append("<p><label><input type=\"checkbox\" name=\"item\" value=\"").append(i + 1).append("\"> ")
                    .append(esc(v.options.get(i))).append("</label> (").append(v.counts[i]).append(")</p>");
        h.append(closed(v) ? "<p>投票已截止</p>" : "<input type=\"submit\" value=\"投票\">");
        return h.append("</form></body></html>").toString();
    }

    static Vote find(String id) {
        for (Vote v : votes) if (String.valueOf(v.id).equals(id == null ? null : id.trim())) return v;
        return null;
    }

    /** Past its deadline day ("yyyy-MM-dd..."). */
    static boolean closed(Vote v) {
        return v.deadline != null && v.deadline.length() >= 10 && v.deadline.substring(0, 10).compareTo(LocalDate.now().toString()) < 0;
    }

    static String textOrNull(JSONObject in, String k) {
        return in.isNull(k) ? null : in.optString(k);
    }

    static JSONObject json(Vote v) throws Exception {
        JSONObject o = new JSONObject();
        o.put("id", v.id);
        o.put("title", v.title);
        o.put("create_at", v.createAt);
        o.put("deadline_dt", v.deadline);
        return o;
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
