/*
 * Stand-in backend (stubs/server): scheduleserver_v3.php, the operations ScheduleApi calls.
 * Schedules live in memory, each kept for its creator (hrc id) and its participants (weibo ids);
 * the almanac ("huangli") is computed from the date. Also holds the helpers the other services share
 * (answer: the JSON reply, hrc: the time form, user: the token-pair lookup).
 */
package stubserver;

import com.ibm.icu.util.ChineseCalendar;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleOps implements Ops {

    static class Sched {
        long id, changed;
        String reg, regDate, upd = "", updDate = "";
        List<String> parts = new ArrayList<String>();
        JSONObject info = new JSONObject();
    }

    static final List<Sched> scheds = new ArrayList<Sched>();
    static long nextId = 1;

    /** Fields of "schedule_info" kept as sent (the credentials in it are not kept). */
    static final String[] KEYS = {"sched_title", "sched_memo", "sched_site", "sched_start_date", "sched_end_date",
            "sched_category_id", "sched_public_flag", "sched_coordinate", "province_id", "city_id", "version_type", "vip_type"};
    static final String[][] CHECKIN_OPTS = {{"吃饭", "Dining"}, {"喝咖啡", "Coffee"}, {"看电影", "Movie"}, {"运动", "Sports"},
            {"唱歌", "Karaoke"}, {"购物", "Shopping"}, {"旅行", "Travel"}, {"学习", "Study"}, {"工作", "Work"}, {"聚会", "Party"}};
    // The twelve day officers (建除十二神) with what each day suits (宜) and avoids (忌).
    static final String[] YI = {"出行 上任 会友", "扫舍 求医 祭祀", "祈福 开市 交易", "修造 涂泥", "嫁娶 会友 纳财", "捕捉 纳采",
            "求医 破屋", "安床 祭祀", "开市 入学 嫁娶", "纳财 收获 入学", "开市 出行 交易", "筑堤 安葬"};
    static final String[] JI = {"动土 开仓", "嫁娶 远行", "栽种 上任", "祈福 出行", "诉讼 出行", "开市 移徙",
            "嫁娶 开市 出行", "登高 行船", "诉讼", "安葬 出行", "安葬 动土", "开市 出行 求医"};
    static final String STEMS = "甲乙丙丁戊己庚辛壬癸", BRANCHES = "子丑寅卯辰巳午未申酉戌亥";
    static final String[] MONTHS = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    static final String[] TENS = {"初", "十", "廿", "三"}, UNITS = {"十", "一", "二", "三", "四", "五", "六", "七", "八", "九"};

    public String call(String op, Map<String, String> p) throws Exception {
        synchronized (ScheduleOps.class) {
            switch (op) {
            case "sch_schedule_add":
            case "sch_schedule_modify": {
                JSONObject in = new JSONObject(p.get("schedule_info"));
                Store.User u = user(in.optString("user_name", in.optString("loginname")), in.optString("password", null));
                if (u == null) return answer(false, "SCH_SCHEDULE_00001", null);
                Sched s;
                if (op.equals("sch_schedule_add")) {
                    s = new Sched();
                    s.id = nextId++;
                    s.reg = u.hrcId;
                    s.regDate = hrc(System.currentTimeMillis());
                    scheds.add(s);
                } else {
                    s = find(in.optLong("id"));
                    if (s == null || !s.reg.equals(u.hrcId)) return answer(false, "SCH_SCHEDULE_00002", null);
                    s.upd = u.hrcId;
                    s.updDate = hrc(System.currentTimeMillis());
                }
                for (String k : KEYS) if (in.has(k)) s.info.put(k, in.get(k));
                if (in.has("sched_participant_id")) {
                    s.parts.clear();
                    for (String id : in.get("sched_participant_id").toString().replaceAll("[\\[\\]\" ]", "").split(","))
                        if (id.length() > 0 && !s.parts.contains(id)) s.parts.add(id);
                }
                s.changed = System.currentTimeMillis();
                return answer(true, "", json(s));
            }
            case "sch_schedule_list_3month":
            case "sch_schedule_list_3month_new": {
                Store.User u = Store.byHrcId(String.valueOf(p.get("user_id")));
                if (u == null) return answer(false, "SCH_SCHEDULE_00001", null);
                LocalDate now = LocalDate.now();
                LocalDate from = LocalDate.of(num(p.get("year"), now.getYear()), num(p.get("month"), now.getMonthValue()), 1);
                JSONArray res = new JSONArray();
                for (LocalDate d = from; d.isBefore(from.plusMonths(3)); d = d.plusDays(1)) {
                    JSONArray day = new JSONArray();
                    for (Sched s : scheds)
                        if (mine(u, s) && s.info.optString("sched_start_date").startsWith(d.toString())) day.put(json(s));
                    if (op.endsWith("_new")) {
                        JSONObject o = new JSONObject();
                        o.put("today", d.toString());
                        o.put("myschedule", day);
                        o.put("huangli", huangli(d));
                        res.put(o);
                    } else {
                        for (int i = 0; i < day.length(); i++) res.put(day.get(i));
                    }
                }
                return answer(true, "", res);
            }
            case "sch_schedule_HrcUser": {
                Store.User u = user(p.get("token"), p.get("token_secret"));
                if (u == null) return answer(false, "SCH_SCHEDULE_00001", null);
                long since = System.currentTimeMillis() - Long.parseLong(p.get("refresh_time")) * 1000;
                JSONArray res = new JSONArray();
                for (Sched s : scheds)
                    if (s.parts.contains(u.weiboId) && !s.reg.equals(u.hrcId) && s.changed >= since) res.put(json(s));
                return answer(true, "", res);
            }
            case "get_unread_msg_info": {
                Store.User u = Store.byWeiboId(String.valueOf(p.get("userid")));
                if (u == null) return answer(false, "SCH_SCHEDULE_00001", null);
                return answer(true, "", MobileMsgOps.unread(u.hrcId));
            }
            case "get_checkin_option": {
                JSONArray res = new JSONArray();
                for (int i = 0; i < CHECKIN_OPTS.length; i++) {
                    JSONObject o = new JSONObject();
                    o.put("sub_id", String.valueOf(i + 1));
                    o.put("name_ch", CHECKIN_OPTS[i][0]);
                    o.put("name_en", CHECKIN_OPTS[i][1]);
                    res.put(o);
                }
                return answer(true, "", res);
            }
            default:
                return answer(false, "SCH_NO_OPERATION", null);
            }
        }
    }

    /** The reply every service gives: {"status":..,"error_code":..,"result":..}. */
    static String answer(boolean ok, String error, Object result) throws JSONException {
        return new JSONObject().put("status", ok).put("error_code", error)
                .put("result", result == null ? JSONObject.NULL : result).toString();
    }

    static String hrc(long t) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(t);
    }

    /** A numeric id as a number (the beans read ids with getLong/getInt), else as sent. */
    static Object id(String s) {
        try {
            return Long.valueOf(s);
        } catch (Exception e) {
            return s == null ? JSONObject.NULL : s;
        }
    }

    static int num(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return dflt;
        }
    }

    static Store.User user(String token, String secret) {
        Store.User u = token == null || token.length() == 0 ? null : Store.byToken(token);
        return u != null && (secret == null || secret.equals(u.tokenSecret)) ? u : null;
    }

    static Sched find(long id) {
        for (Sched s : scheds) if (s.id == id) return s;
        return null;
    }

    static boolean mine(Store.User u, Sched s) {
        return s.reg.equals(u.hrcId) || s.parts.contains(u.weiboId);
    }

    static JSONObject json(Sched s) throws Exception {
        JSONObject o = new JSONObject(s.info.toString());
        o.put("id", s.id);
        o.put("sched_reg_id", id(s.reg));
        o.put("sched_reg_date", s.regDate);
        o.put("sched_upd_id", s.upd.length() == 0 ? 0 : id(s.upd));
        o.put("sched_upd_date", s.updDate);
        // Ids and names are two comma lists in the same order (ScheduleBean pairs them by position).
        StringBuilder ids = new StringBuilder(), names = new StringBuilder();
        for (String id : s.parts) {
            Store.User p = Store.byWeiboId(id);
            ids.append(ids.length() > 0 ? "," : "").append(id);
            names.append(names.length() > 0 ? "," : "").append(p == null ? id : p.screenName);
        }
        o.put("sched_participant_id", ids.toString());
        o.put("participant_name", names.toString());
        return o;
    }

    /** "nn": the Chinese lunar date; "yi"/"ji": by the day officer, from the day's and the lunar month's branches. */
    static JSONObject huangli(LocalDate d) throws Exception {
        ChineseCalendar c = new ChineseCalendar(com.ibm.icu.util.TimeZone.getTimeZone("Asia/Shanghai"));
        c.setTime(Date.from(d.atTime(12, 0).atZone(ZoneId.of("Asia/Shanghai")).toInstant()));
        int y = c.get(ChineseCalendar.YEAR) - 1, m = c.get(ChineseCalendar.MONTH), day = c.get(ChineseCalendar.DAY_OF_MONTH);
        int cyc = Math.floorMod(d.toEpochDay() + 2440588 - 11, 60); // day's sexagenary index, 0 = 甲子
        String dd = day == 10 ? "初十" : day == 20 ? "二十" : day == 30 ? "三十" : TENS[day / 10] + UNITS[day % 10];
        int officer = Math.floorMod(cyc % 12 - (m + 2), 12); // 建 on the day whose branch is the month's (正月 = 寅)
        JSONObject o = new JSONObject();
        o.put("nn", STEMS.charAt(y % 10) + "" + BRANCHES.charAt(y % 12) + "年"
                + (c.get(ChineseCalendar.IS_LEAP_MONTH) == 1 ? "闰" : "") + MONTHS[m] + "月" + dd
                + " " + STEMS.charAt(cyc % 10) + BRANCHES.charAt(cyc % 12) + "日");
        o.put("yi", YI[officer]);
        o.put("ji", JI[officer]);
        return o;
    }
}
