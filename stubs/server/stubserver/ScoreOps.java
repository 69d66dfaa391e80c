/*
 * Stand-in backend (stubs/server): scoreserver_v2.php, the score and badges ScoreApi reads,
 * computed from what the user did here: schedules created (10 each), schedules joined (5 each)
 * and votes created (2 each).
 */
package stubserver;

import java.util.Map;

import org.json.JSONObject;

public class ScoreOps implements Ops {

    public String call(String op, Map<String, String> p) throws Exception {
        String uid = String.valueOf(p.get("u_id"));
        Store.User u = Store.byHrcId(uid);
        if (u == null) u = Store.byWeiboId(uid);
        if (u == null || !(op.equals("sch_score_sum") || op.equals("sch_score_model")))
            return ScheduleOps.answer(false, "SCH_SCORE_00001", null);
        int[] c = ScheduleOps.counts(u);
        int votes = WxOps.votesBy(u.hrcId), score = 10 * c[0] + 5 * c[1] + 2 * votes;
        if (op.equals("sch_score_sum")) return ScheduleOps.answer(true, "", String.valueOf(score));
        // Badge 1 by score: "1" gold .. "4" iron; badges 2 (joined) and 3 (votes): "2" silver, "3" copper.
        JSONObject o = new JSONObject();
        o.put("badge1", score >= 100 ? "1" : score >= 50 ? "2" : score >= 20 ? "3" : score > 0 ? "4" : "");
        o.put("badge2", c[1] >= 10 ? "2" : c[1] >= 3 ? "3" : "");
        o.put("badge3", votes >= 10 ? "2" : votes >= 3 ? "3" : "");
        return ScheduleOps.answer(true, "", o);
    }
}
