/*
 * Stand-in backend (stubs/server): mobilemsgserver.php, the quick-send messages MobileMsgApi reads.
 * Messages are written on the website (postMessage, for runs and tests) and kept per hrc id; a
 * message counts as unread until the app has fetched it.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MobileMsgOps implements Ops {

    static class Msg {
        long id;
        String hrcId, content, createAt;
        boolean read;
    }

    static final List<Msg> msgs = new ArrayList<Msg>();
    static long nextId = 1;

    /** The website's quick-send action: posts {@code content} for the user with hrc id {@code hrcId}; returns its id. */
    public static synchronized long postMessage(String hrcId, String content) {
        Msg m = new Msg();
        m.id = nextId++;
        m.hrcId = hrcId;
        m.content = content;
        m.createAt = ScheduleOps.hrc(System.currentTimeMillis());
        msgs.add(m);
        return m.id;
    }

    /** Messages of the user the app has not fetched yet (get_unread_msg_info). */
    static synchronized int unread(String hrcId) {
        int n = 0;
        for (Msg m : msgs) if (m.hrcId.equals(hrcId) && !m.read) n++;
        return n;
    }

    public String call(String op, Map<String, String> p) throws Exception {
        synchronized (MobileMsgOps.class) {
            String uid = String.valueOf(p.get("user_id"));
            switch (op) {
            case "get_all_msg_list":
            case "get_latest_msg_list": {
                long since = op.equals("get_all_msg_list") ? 0 : Long.parseLong(p.get("latest_id").trim());
                JSONArray res = new JSONArray();
                for (int i = msgs.size() - 1; i >= 0; i--) {   // newest first
                    Msg m = msgs.get(i);
                    if (!m.hrcId.equals(uid) || m.id <= since) continue;
                    m.read = true;
                    JSONObject o = new JSONObject();
                    o.put("id", m.id);
                    o.put("code", "M" + m.id);
                    o.put("content", m.content);
                    o.put("url_path", "/msg?id=" + m.id);
                    o.put("user_id", ScheduleOps.id(m.hrcId));
                    o.put("create_at", m.createAt);
                    o.put("valid_flg", 0);   // the app lists the rows whose flag is 0
                    res.put(o);
                }
                return ScheduleOps.answer(true, "", res);
            }
            case "delete_msg": {
                long id = Long.parseLong(p.get("msg_id").trim());
                for (Msg m : msgs)
                    if (m.id == id && m.hrcId.equals(uid)) {
                        msgs.remove(m);
                        return ScheduleOps.answer(true, "", id);
                    }
                return ScheduleOps.answer(false, "SCH_MSG_00001", null);
            }
            default:
                return ScheduleOps.answer(false, "SCH_NO_OPERATION", null);
            }
        }
    }
}
