/*
 * Stand-in backend (stubs/server): the two weibo services, weiboapiserver_v3 (Sina, type "1") and
 * weiboapiserver_qq (QQ, type "2"). Kept in memory: posts (check-ins, hidden check-ins, updates,
 * reposts), replies, follows and private messages; searched by time window and distance.
 */
package stubserver;

import static stubserver.ScheduleOps.answer;
import static stubserver.ScheduleOps.hrc;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiboOps implements Ops {
    static final String REFUSED = "SCH_SINAAPI_00001", HIDDEN_FAILED = "SCH_SINAAPI_00002",
            DUPLICATE = "SCH_SINAAPI_00003", NOT_FOUND = "SCH_SINAAPI_00004";

    /** A post: a check-in (location and scene set, maybe hidden), an update or a repost (repostOf set). */
    public static class Post {
        public String id, text, pic, location, sceneId, subSceneId, repostOf;
        public Store.User user;
        public boolean checkIn, hidden;
        public long time = System.currentTimeMillis();
    }

    public static class Reply {
        public String id, postId, text;
        public Store.User user;
        public long time = System.currentTimeMillis();
    }

    public static class Message {
        public String id, text;
        public Store.User from, to;
        public long time = System.currentTimeMillis();
    }

    /** Newest last. */
    public static final List<Post> posts = new ArrayList<Post>();
    public static final List<Reply> replies = new ArrayList<Reply>();
    public static final List<Message> messages = new ArrayList<Message>();
    /** "followerWeiboId>followedWeiboId". */
    public static final Set<String> follows = new HashSet<String>();
    /** Weibo ids of official (verified) accounts. */
    public static final Set<String> verified = new HashSet<String>();
    static int lastId = 1000;

    final String type;

    public WeiboOps(String type) {
        this.type = type;
    }

    // ---- the "website": other people's actions, for runs and tests ----

    /** The official account with the id the app names (vip_user_type / vip_user_type_qq). */
    public static Store.User official(String type, String weiboId, String name) {
        synchronized (Store.class) {
            Store.User u = Store.byWeiboId(weiboId);
            if (u == null) u = Store.add(weiboId, name, type);
            verified.add(weiboId);
            return u;
        }
    }

    /** A post by u; with a location ("lat,lng") it is a check-in of scene 1 and sub-scene subSceneId. */
    public static Post post(Store.User u, String text, String location, String subSceneId) {
        synchronized (Store.class) {
            Post p = add(u, text);
            if (location != null) {
                p.checkIn = true;
                p.location = location;
                p.sceneId = "1";
                p.subSceneId = subSceneId == null ? "0" : subSceneId;
            }
            return p;
        }
    }

    public static void follow(Store.User a, Store.User b) {
        synchronized (Store.class) { follows.add(a.weiboId + ">" + b.weiboId); }
    }

    public static Message message(Store.User from, Store.User to, String text) {
        synchronized (Store.class) {
            Message m = new Message();
            m.id = String.valueOf(++lastId);
            m.from = from;
            m.to = to;
            m.text = text;
            messages.add(m);
            return m;
        }
    }

    // ---- the operations ----

    public String call(String op, Map<String, String> p) throws Exception {
        synchronized (Store.class) {
            if (op.equals("weibo_check_in_hidden")) return hidden(p);
            Store.User me = ScheduleOps.user(p.get("token"), p.get("token_secret"));
            if (me == null) return answer(false, REFUSED, null);
            switch (op) {
            case "weibo_user_login_mobile_new": return ok(user(me));
            case "weibo_check_in": return checkIn(me, new JSONObject(p.get("check_info")), null);
            case "weibo_upload": return checkIn(me, new JSONObject(p.get("status")), p.get("pic"));
            case "weibo_Update": return update(me, p.get("comment"), null);
            case "weibo_repost": return update(me, p.get("comment"), p.get("tid"));
            case "weibo_comment": return comment(me, new JSONObject(p.get("search")));
            case "weibo_comment_list": return commentList(p.get("id"));
            case "weibo_add_friend": {
                Store.User u = Store.byWeiboId(p.get("id"));
                if (u == null) return answer(false, NOT_FOUND, null);
                follow(me, u);
                return ok(user(u));
            }
            case "weibo_get_friends_timeline": return friendsTimeline(me, new JSONObject(p.get("search")));
            case "weibo_user_timeline": {
                JSONArray a = new JSONArray();
                for (Post x : newestFirst()) if (!x.hidden && x.user.weiboId.equals(p.get("uid"))) a.put(timeline(x, null));
                return ok(a);
            }
            case "weibo_search_checkin": return searchCheckIn(me, new JSONObject(p.get("search")));
            case "weibo_search_checkin_nearby": return encounters(me, p);
            case "weibo_send_messages": {
                Store.User to = Store.byWeiboId(p.get("uid"));
                return to == null ? answer(false, NOT_FOUND, null) : ok(message(message(me, to, p.get("text"))));
            }
            case "weibo_list_dm":
            case "weibo_private_message_list":
            case "weibo_private_accept_list": return messages(me, op, p);
            default: return answer(false, "SCH_NO_OPERATION", null);
            }
        }
    }

    // weibo_list_dm: the conversation with uid; private_message_list: received; private_accept_list: received in the last "minute" minutes.
    String messages(Store.User me, String op, Map<String, String> p) throws JSONException {
        long since = op.equals("weibo_private_accept_list") ? System.currentTimeMillis() - Long.parseLong(p.get("minute")) * 60000 : 0;
        JSONArray a = new JSONArray();
        for (int i = messages.size() - 1; i >= 0; i--) {
            Message m = messages.get(i);
            boolean listed = op.equals("weibo_list_dm")
                    ? (m.from == me && m.to.weiboId.equals(p.get("uid"))) || (m.to == me && m.from.weiboId.equals(p.get("uid")))
                    : m.to == me && m.time >= since;
            if (listed) a.put(message(m));
        }
        return ok(a.length() == 0 && !op.equals("weibo_list_dm") ? null : a);
    }

    String checkIn(Store.User me, JSONObject info, String pic) throws JSONException {
        String text = info.optString("detailMsg");
        if (duplicate(me, text)) return answer(false, DUPLICATE, null);
        Post x = post(me, text, info.optString("gpsLocation"), info.optString("sceneSubId", "0"));
        x.sceneId = info.optString("sceneId", "1");
        if (pic != null) {
            x.pic = "http://www.service-host.example/pic/" + x.id + ".jpg";
            StubServer.publish("/pic/" + x.id + ".jpg", Base64.getMimeDecoder().decode(pic));
        }
        return ok(checkInJson(x, me, x.location));
    }

    // The hidden check-in is sent without a token: the user is named by weibo_id.
    String hidden(Map<String, String> p) throws JSONException {
        Store.User u = Store.byWeiboId(p.get("weibo_id"));
        if (u == null) return answer(false, HIDDEN_FAILED, null);
        Post x = post(u, "", new JSONObject(p.get("check_info")).optString("gpsLocation"), "0");
        x.hidden = true;
        return ok(new JSONObject().put("id", x.id));
    }

    String update(Store.User me, String text, String tid) throws JSONException {
        if (tid != null && find(tid) == null) return answer(false, NOT_FOUND, null);
        if (tid == null && duplicate(me, text)) return answer(false, DUPLICATE, null);
        Post x = add(me, text);
        x.repostOf = tid;
        return ok(timeline(x, null));
    }

    String comment(Store.User me, JSONObject search) throws JSONException {
        Post x = find(search.optString("id"));
        if (x == null) return answer(false, NOT_FOUND, null);
        Reply r = new Reply();
        r.id = String.valueOf(++lastId);
        r.postId = x.id;
        r.user = me;
        r.text = search.optString("comment");
        replies.add(r);
        return ok(reply(r));
    }

    String commentList(String id) throws JSONException {
        if (find(id) == null) return answer(false, NOT_FOUND, null);
        JSONArray a = new JSONArray();
        for (int i = replies.size() - 1; i >= 0; i--) if (replies.get(i).postId.equals(id)) a.put(reply(replies.get(i)));
        return ok(a);
    }

    // Posts by the user and the users they follow, within h hours and distance metres of gpsLocation.
    String friendsTimeline(Store.User me, JSONObject s) throws JSONException {
        long since = System.currentTimeMillis() - (long) (s.optDouble("h", 24) * 3600000);
        String here = s.optString("gpsLocation");
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (Post x : newestFirst()) {
            if (x.hidden || x.time < since || !near(x.location, here, s.optDouble("distance", 50))) continue;
            if (x.user == me || follows.contains(me.weiboId + ">" + x.user.weiboId)) found.add(timeline(x, here));
        }
        int page = Math.max(1, s.optInt("page", 1));
        JSONArray a = new JSONArray();
        for (int i = (page - 1) * 20; i < Math.min(found.size(), page * 20); i++) a.put(found.get(i));
        return ok(a.length() == 0 ? null : a);
    }

    // Check-ins of scene_id (and sub_scene_id) within h hours and distance metres of gpsLocation, newest first.
    String searchCheckIn(Store.User me, JSONObject s) throws JSONException {
        long since = System.currentTimeMillis() - (long) (s.optDouble("h", 24) * 3600000);
        String here = s.optString("gpsLocation"), sub = s.optString("sub_scene_id", "-1");
        JSONArray a = new JSONArray();
        for (Post x : newestFirst()) {
            if (!x.checkIn || x.hidden || x.time < since || !x.sceneId.equals(s.optString("scene_id", x.sceneId))) continue;
            if ((sub.equals("-1") || sub.equals(x.subSceneId)) && near(x.location, here, s.optDouble("distance", 50)))
                a.put(checkInJson(x, me, here));
        }
        return ok(a.length() == 0 ? null : a);
    }

    // Users whose check-ins (hidden ones too) this period came within distance of one of the user's own.
    String encounters(Store.User me, Map<String, String> p) throws JSONException {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (p.get("search_type").equals("1")) c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
        if (p.get("search_type").equals("2")) c.set(Calendar.DAY_OF_MONTH, 1);
        long since = c.getTimeInMillis();
        double limit = (Integer.parseInt(p.get("distance")) + 1) * 100;   // steps 0..9: 100 m .. 1 km
        List<Post> mine = new ArrayList<Post>();
        for (Post x : posts) if (x.checkIn && x.user == me && x.time >= since) mine.add(x);
        Map<Store.User, List<Post>> met = new LinkedHashMap<Store.User, List<Post>>();
        for (Post x : newestFirst()) {
            if (!x.checkIn || x.user == me || x.time < since) continue;
            for (Post m : mine) {
                double d = distance(m.location, x.location);
                if (d >= 0 && d <= limit) {
                    if (!met.containsKey(x.user)) met.put(x.user, new ArrayList<Post>());
                    met.get(x.user).add(x);
                    break;
                }
            }
        }
        JSONArray a = new JSONArray();
        for (Map.Entry<Store.User, List<Post>> e : met.entrySet()) {
            Store.User u = e.getKey();
            Post last = e.getValue().get(0);
            a.put(new JSONObject().put("id", last.id).put("hao_user_login_name", u.screenName).put("name", u.screenName)
                    .put("profile_image_url", u.profileImageUrl).put("tid", last.id).put("weibo_id", u.weiboId)
                    .put("coordinate", last.location).put("created_at", hrc(last.time)).put("sex", 0)
                    .put("cnt", e.getValue().size()).put("friend_exists", follows.contains(me.weiboId + ">" + u.weiboId)));
        }
        return ok(a.length() == 0 ? null : a);
    }

    // ---- helpers ----

    static Post add(Store.User u, String text) {
        Post p = new Post();
        p.id = String.valueOf(++lastId);
        p.user = u;
        p.text = text;
        posts.add(p);
        return p;
    }

    static boolean duplicate(Store.User u, String text) {
        for (Post x : posts) if (x.user == u && !x.hidden && x.text.equals(text)) return true;
        return false;
    }

    static Post find(String id) {
        for (Post x : posts) if (x.id.equals(id)) return x;
        return null;
    }

    static List<Post> newestFirst() {
        List<Post> l = new ArrayList<Post>(posts);
        java.util.Collections.reverse(l);
        return l;
    }

    static int replyCount(Post x) {
        int n = 0;
        for (Reply r : replies) if (r.postId.equals(x.id)) n++;
        return n;
    }

    /** Haversine metres between two "lat,lng" texts; -1 when either is not a position. */
    static double distance(String a, String b) {
        try {
            String[] x = a.split(","), y = b.split(",");
            double la1 = Math.toRadians(Double.parseDouble(x[0].trim())), la2 = Math.toRadians(Double.parseDouble(y[0].trim()));
            double dla = la2 - la1, dlo = Math.toRadians(Double.parseDouble(y[1].trim()) - Double.parseDouble(x[1].trim()));
            double h = Math.pow(Math.sin(dla / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dlo / 2), 2);
            return 2 * 6371000 * Math.asin(Math.sqrt(h));
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** A post without a position (an update, a repost) passes any distance filter. */
    static boolean near(String where, String here, double metres) {
        double d = distance(where, here);
        return d < 0 || d <= metres;
    }

    String replyTime(long t) {   // Retweet parses Sina's date form on the Sina service, the hrc form on QQ
        return type.equals("1") ? new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH).format(t) : hrc(t);
    }

    static String ok(Object result) throws JSONException {
        return answer(true, "", result);
    }

    static JSONObject user(Store.User u) throws JSONException {
        return new JSONObject().put("id", u.weiboId).put("screen_name", u.screenName).put("name", u.screenName)
                .put("profile_image_url", u.profileImageUrl).put("hrc_id", u.hrcId).put("weibo_type", u.type)
                .put("verified", verified.contains(u.weiboId));
    }

    static String dist(Post x, String here) {
        double d = distance(x.location, here);
        return d < 0 ? "" : String.valueOf(Math.round(d));
    }

    static JSONObject timeline(Post x, String here) throws JSONException {
        return new JSONObject().put("id", x.id).put("text", x.text).put("created_at", hrc(x.time))
                .put("distance", dist(x, here)).put("thumbnail_pic", x.pic == null ? JSONObject.NULL : x.pic)
                .put("comments", replyCount(x)).put("user", user(x.user));
    }

    static JSONObject checkInJson(Post x, Store.User me, String here) throws JSONException {
        return new JSONObject().put("id", x.id).put("hao_user_login_name", x.user.screenName).put("scene_id", x.sceneId)
                .put("sub_scene_id", x.subSceneId).put("weibo_msg_id", x.id).put("weibo_id", x.user.weiboId)
                .put("weibo_type", x.user.type).put("msg", x.text).put("coordinate", x.location).put("create_at", hrc(x.time))
                .put("distance", dist(x, here)).put("comments", String.valueOf(replyCount(x))).put("user_info", user(x.user))
                .put("recommendFlg", 0).put("friend_exists", follows.contains(me.weiboId + ">" + x.user.weiboId))
                .put("v_flg", verified.contains(x.user.weiboId) ? 1 : 0).put("pic_path", x.pic == null ? JSONObject.NULL : x.pic);
    }

    JSONObject reply(Reply r) throws JSONException {
        return new JSONObject().put("id", r.id).put("text", r.text).put("created_at", replyTime(r.time)).put("user", user(r.user));
    }

    static JSONObject message(Message m) throws JSONException {
        return new JSONObject().put("id", m.id).put("text", m.text).put("sender_id", m.from.weiboId)
                .put("sender_screen_name", m.from.screenName).put("recipient_id", m.to.weiboId)
                .put("recipient_screen_name", m.to.screenName).put("created_at", hrc(m.time))
                .put("sender", user(m.from)).put("recipient", user(m.to));
    }
}
