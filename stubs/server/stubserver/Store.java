/*
 * Stand-in backend (stubs/server): the in-memory data every service shares. Starts empty.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;

public class Store {

    /** A signed-in user of the stand-in sign-in page. */
    public static class User {
        public String weiboId;      // the weibo (Sina or QQ) id: "settings.userid" in the app
        public String hrcId;        // the backend's own user id: "user.hrcId" in the app
        public String type;         // "1" Sina, "2" QQ
        public String screenName;
        public String profileImageUrl;
        public String token;
        public String tokenSecret;
    }

    public static final List<User> users = new ArrayList<User>();

    public static synchronized User byToken(String token) {
        for (User u : users) if (u.token.equals(token)) return u;
        return null;
    }

    public static synchronized User byWeiboId(String id) {
        for (User u : users) if (u.weiboId.equals(id)) return u;
        return null;
    }

    public static synchronized User byHrcId(String id) {
        for (User u : users) if (u.hrcId.equals(id)) return u;
        return null;
    }

    /** The sign-in page's work (and a run's): finds or creates the user NAME of weibo type T, with a fresh token pair. */
    public static synchronized User signIn(String name, String type) {
        User u = null;
        for (User x : users) if (x.screenName.equals(name) && x.type.equals(type)) u = x;
        if (u == null) u = add(String.valueOf(Integer.parseInt(type) * 100000000L + users.size() + 1), name, type);
        u.token = java.util.UUID.randomUUID().toString().replace("-", "");
        u.tokenSecret = java.util.UUID.randomUUID().toString().replace("-", "");
        return u;
    }

    /** Creates a user with the given weibo id, a new numeric hrc id and a served profile image; not signed in. */
    public static synchronized User add(String weiboId, String name, String type) {
        User u = new User();
        u.weiboId = weiboId;
        u.hrcId = String.valueOf(users.size() + 1);
        u.type = type;
        u.screenName = name;
        u.profileImageUrl = "http://www.service-host.example/img/"
                + java.net.URLEncoder.encode(name, java.nio.charset.StandardCharsets.UTF_8) + ".png";
        u.token = u.tokenSecret = "";
        users.add(u);
        return u;
    }
}
