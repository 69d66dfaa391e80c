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
}
