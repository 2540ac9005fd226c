/*
 * Stand-in for the app's web service (the real service can't be had here): its data and methods.
 * The data lives in memory, loaded from the seed file (stubs/server/seed.json); every write changes
 * what the reads that follow return. Each reply carries both shapes the app reads: retCode/retMsg/
 * retObj for the newer screens and "d" for the older ones (JSON payloads in "d" go as JSON text).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class TourData {
    private static final Gson GSON = new Gson();
    private static final String TIME = "yyyy-MM-dd HH:mm:ss";
    private JsonObject db;
    private final Map<String, String> tokens = new HashMap<>(); // token -> account userName
    private final Set<Integer> acked = new HashSet<>(); // alarms the app has acknowledged
    private final List<String> commands = new ArrayList<>(); // commands sent to devices
    private int nextId;

    /** (Re)loads the seed; times written "HH:mm:ss" are placed on today. */
    public synchronized void load(String seedPath) throws IOException {
        String json = new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8);
        db = onDay(JsonParser.parseString(json), new SimpleDateFormat("yyyy-MM-dd").format(new Date()))
                .getAsJsonObject();
        tokens.clear();
        acked.clear();
        commands.clear();
        nextId = 100;
    }

    /** The commands sent to devices so far ("Method target {params}"). */
    public synchronized List<String> commands() {
        return new ArrayList<>(commands);
    }

    /** Answers one call; null when the service has no such method. */
    public synchronized JsonObject call(String method, Map<String, String> p) {
        if (p.containsKey("token") && !tokens.containsKey(p.get("token"))) {
            return reply(-2, "登录已失效，请重新登录", null, "登录已失效，请重新登录");
        }
        String acc = tokens.get(p.get("token"));
        JsonObject team = acc != null ? find("teams", "teamID", str(find("accounts", "userName", acc), "teamID"))
                : find("teams", "teamID", first(p, "teamID", "teamId"));
        JsonObject dev = find("devices", "Tsn", first(p, "tsn", "CodeMachine", "Code"));
        switch (method) {
            // accounts
            case "AourMemberLogin": {
                JsonObject a = find("accounts", "userName", p.get("userName"));
                if (a == null) return fail("用户不存在");
                if (!str(a, "psw").equals(p.get("psw"))) return fail("密码错误");
                String token = UUID.randomUUID().toString();
                tokens.put(token, str(a, "userName"));
                return ok(obj("token", token), "登录成功|" + str(a, "teamID"));
            }
            case "TourUserLogin": {
                JsonObject d = find("devices", "Tsn", p.get("userName"));
                if (d == null) return fail("设备不存在");
                if (!str(d, "PassWord").equals(p.get("psw"))) return fail("密码错误");
                return ok(null, "登录成功|" + str(d, "Tsn"));
            }
            case "AourMemberPassword":
                return password(find("accounts", "userName", p.get("username")), "psw", p);
            case "TourUserUpdatePassword":
                return password(find("devices", "Tsn", p.get("username")), "PassWord", p);
            case "AourTeamPassword": {
                if (team == null) return fail("团队不存在");
                String pwd = str(db, "resetPassword");
                for (JsonObject a : list("accounts")) {
                    if (str(a, "teamID").equals(str(team, "teamID"))) a.addProperty("psw", pwd);
                }
                return ok(null, "密码已重置为" + pwd);
            }
            case "AStuGetTerminalRelationList": {
                if (dev == null) return failJson("设备不存在");
                JsonArray out = new JsonArray();
                for (JsonElement r : arr(dev, "relations")) {
                    JsonObject other = find("devices", "Tsn", r.getAsString());
                    JsonObject e = obj("Tsn", str(dev, "Tsn"), "RelationTsn", r.getAsString(),
                            "PassWord", str(other, "PassWord"));
                    e.add("OnlineStatus", other == null ? new JsonPrimitive(0) : other.get("IsOnline"));
                    out.add(e);
                }
                return ok(out, out);
            }
            case "AStuSetTerminalRelation": {
                JsonObject other = find("devices", "Tsn", p.get("RelationCodeMachine"));
                if (dev == null || other == null) return fail("设备不存在");
                if (!str(other, "PassWord").equals(p.get("pwd"))) return fail("密码错误");
                JsonPrimitive tsn = new JsonPrimitive(str(other, "Tsn"));
                if (!arr(dev, "relations").contains(tsn)) arr(dev, "relations").add(tsn);
                return ok(null, "添加成功");
            }
            case "AStuDeleteTerminalRelation": {
                if (dev == null) return fail("设备不存在");
                arr(dev, "relations").remove(new JsonPrimitive(String.valueOf(p.get("RelationCodeMachine"))));
                return ok(null, "更新成功");
            }
            // members
            case "AourMemberList": {
                if (team == null) return failJson("团队不存在");
                JsonArray out = new JsonArray();
                for (JsonObject m : members(team)) {
                    JsonObject d = find("devices", "Tsn", str(m, "CodeMachine"));
                    JsonObject v = obj("AourTsn", str(m, "CodeMachine"), "Tsn", str(m, "CodeMachine"),
                            "Name", str(m, "Name"), "IsOnline", d == null ? "0" : str(d, "IsOnline"),
                            "lastLocTime", str(d, "GpsTime"), "AourMember", leader(team));
                    v.add("Id", m.get("ID"));
                    out.add(v);
                }
                return ok(out, out);
            }
            case "AddAourMember": {
                if (team == null) return fail("团队不存在");
                if (dev == null) return fail("设备不存在");
                JsonObject m = find("members", "CodeMachine", str(dev, "Tsn"));
                if (m != null && !str(m, "teamID").isEmpty() && !str(m, "teamID").equals(str(team, "teamID"))) {
                    return fail("该设备已在其他团队中");
                }
                if (m == null) m = newMember(str(dev, "Tsn"));
                m.addProperty("teamID", str(team, "teamID"));
                copy(p, m, "Name", "Sex", "Certificate", "CertificateNumber", "Phone");
                return ok(m, "添加成功");
            }
            case "DelAourMember": {
                JsonObject m = find("members", "ID", p.get("MemberID"));
                if (team == null || m != null && !str(m, "teamID").equals(str(team, "teamID"))) {
                    return fail("成员不存在");
                }
                if (m != null) db.getAsJsonArray("members").remove(m); // a repeated delete (Volley retries) is done too
                return ok(null, "删除成功");
            }
            case "DelGrpTeam": {
                if (team == null) return fail("团队不存在");
                for (JsonObject m : members(team)) db.getAsJsonArray("members").remove(m);
                return ok(null, "解散成功");
            }
            case "GetMemberForTsn": {
                JsonObject m = dev == null ? null : find("members", "CodeMachine", str(dev, "Tsn"));
                return m == null ? failJson("该设备未登记游客信息") : ok(m, m);
            }
            case "GetMemberForTour": {
                JsonObject a = find("accounts", "userName", p.get("CertificateNumber"));
                if (a == null) return failJson("用户不存在");
                JsonObject c = a.deepCopy();
                c.remove("psw");
                return ok(c, c);
            }
            case "GetMember": {
                JsonObject m = find("members", "ID", p.get("memberID"));
                return m == null ? failJson("成员不存在") : ok(m, m);
            }
            case "UpdateTourMember": {
                JsonObject m = find("members", "ID", p.get("memberID"));
                if (m == null || team == null || !str(m, "teamID").equals(str(team, "teamID"))) {
                    return fail("成员不存在");
                }
                if (dev != null) m.addProperty("CodeMachine", str(dev, "Tsn"));
                copy(p, m, "Name", "Sex", "Certificate", "CertificateNumber", "Phone");
                return ok(m, "更新成功");
            }
            case "TourUpdateMember": {
                if (dev == null) return fail("设备不存在");
                JsonObject m = find("members", "CodeMachine", str(dev, "Tsn"));
                if (m == null) m = newMember(str(dev, "Tsn"));
                copy(p, m, "Name", "Sex", "Certificate", "CertificateNumber", "Phone");
                return ok(m, "更新成功");
            }
            // positions and devices
            case "GettTerminalViewList": {
                if (team == null) return failJson("团队不存在");
                JsonArray out = new JsonArray();
                for (JsonObject m : members(team)) {
                    JsonObject d = find("devices", "Tsn", str(m, "CodeMachine"));
                    if (d != null) out.add(terminal(m, d, acc == null));
                }
                return ok(out, out);
            }
            case "GetLoactionLastNyTsn": {
                if (dev == null) return reply(-1, "设备不存在", null, "null");
                if (!dev.has("Lo")) return reply(-1, "暂无定位数据", null, "null");
                JsonObject m = find("members", "CodeMachine", str(dev, "Tsn"));
                JsonObject o = obj("Tsn", str(dev, "Tsn"), "GPSTime", str(dev, "GpsTime"),
                        "OnlineTime", str(dev, "OnlineTime"), "Status", str(dev, "GpsStatus"),
                        "GeoInfo", str(dev, "Geo"), "IsOnline", str(dev, "IsOnline"),
                        "TName", m == null ? str(dev, "Tsn") : str(m, "Name") + "," + str(m, "Phone"));
                o.add("Id", dev.get("Tid"));
                for (String k : new String[] {"Glo", "GLo", "Lo"}) o.add(k, dev.get("Lo"));
                for (String k : new String[] {"Gla", "GLa", "La"}) o.add(k, dev.get("La"));
                JsonObject old = o.deepCopy();
                old.addProperty("IsOnline", "0".equals(str(dev, "IsOnline")) ? "离线" : "在线");
                if (m != null) old.addProperty("TName", str(m, "Name") + "|" + str(m, "Phone") + "," + str(m, "Phone")); // [O] "name|phone,phone"
                return ok(o, old);
            }
            case "GetBatteryBytsnCode":
            case "TourGetBatteryBytsnCode":
                if (dev == null) return fail("设备不存在");
                return ok(obj("Battery", str(dev, "Battery")), dev.get("Battery"));
            // fences
            case "GetElectronicFenceList": {
                if (team == null) return failJson("团队不存在");
                JsonArray out = new JsonArray();
                for (JsonObject f : list("fences")) {
                    if (str(f, "teamID").equals(str(team, "teamID"))) out.add(f);
                }
                return ok(out, out);
            }
            case "GetElectronicFenceNow":
                if (team == null) return fail("团队不存在");
                return ok(team.get("fenceNow"), team.get("fenceNow"));
            case "UpdateRailAllAour": {
                JsonObject f = find("fences", "ID", p.get("listID"));
                if (team == null || f == null || !str(f, "teamID").equals(str(team, "teamID"))) {
                    return fail("围栏不存在");
                }
                put(f, "EPState", p.get("type"));
                put(f, "EFNAME", p.get("title"));
                put(f, "loandlastr", p.get("loandlastr"));
                team.add("fenceNow", f.get("ID"));
                return ok(null, "成功");
            }
            case "TourGetRailBytsn":
                if (dev == null) return failJson("设备不存在");
                if (!dev.has("rail")) return reply(-1, "暂无围栏", null, "null");
                return ok(dev.get("rail"), dev.get("rail"));
            case "InsertRailAour": {
                if (dev == null) return fail("设备不存在");
                JsonObject rail = obj("EFNAME", p.get("title"), "Efname", p.get("title"), "EPType", p.get("type"),
                        "EPState", "1", "Status", "1", "Loandlastr", p.get("loandlastr"));
                rail.add("ID", dev.get("Tid"));
                dev.add("rail", rail);
                return ok(rail, "设置成功");
            }
            // trips and tracks
            case "CrateTrip": {
                if (team == null) return fail("团队不存在");
                String now = new SimpleDateFormat(TIME).format(new Date());
                for (JsonObject t : list("trips")) { // the same trip sent again within a minute (Volley retries)
                    if (str(t, "teamID").equals(str(team, "teamID")) && str(t, "Content").equals(nz(p.get("content")))
                            && parse(now) - parse(str(t, "AddTime")) < 60000) {
                        return ok(t, "发布成功");
                    }
                }
                JsonObject t = obj("teamID", str(team, "teamID"), "AddTime", now,
                        "AourName", acc != null ? acc : leader(team), "Content", p.get("content"));
                t.addProperty("ID", nextId++);
                db.getAsJsonArray("trips").add(t);
                return ok(t, "发布成功");
            }
            case "TourGetTrip": {
                JsonObject m = dev == null ? null : find("members", "CodeMachine", str(dev, "Tsn"));
                team = m == null ? null : find("teams", "teamID", str(m, "teamID"));
            }
            // fall through: the trips of the device's team
            case "GetTrip": {
                JsonArray out = new JsonArray();
                for (JsonObject t : list("trips")) {
                    if (team != null && str(t, "teamID").equals(str(team, "teamID"))) out.add(t);
                }
                return team == null && !method.equals("TourGetTrip") ? failJson("团队不存在") : ok(out, out);
            }
            case "DeleTrip":
            case "DeleAllTrip": {
                if (team == null) return fail("团队不存在");
                for (JsonObject t : list("trips")) {
                    if (str(t, "teamID").equals(str(team, "teamID"))
                            && (method.equals("DeleAllTrip") || str(t, "ID").equals(p.get("tripID")))) {
                        db.getAsJsonArray("trips").remove(t);
                    }
                }
                return ok(null, "删除成功");
            }
            case "TourGetTrajectoryLocation":
            case "GetTrajectoryLocation": {
                if (dev == null) return failJson("设备不存在");
                JsonObject r = route(dev, p);
                JsonArray out = new JsonArray();
                if (r != null) out.add(r);
                return ok(r == null ? new JsonObject() : r, out);
            }
            case "DeleteTrack": {
                if (dev == null) return fail("设备不存在");
                JsonArray track = arr(dev, "track");
                for (int i = track.size() - 1; i >= 0; i--) {
                    if (inTime(track.get(i).getAsJsonArray(), p)) track.remove(i);
                }
                return ok(null, "删除成功");
            }
            // settings of a team ([N] by token, [O] by teamID) and of one device (by tsn / CodeMachine)
            case "GetSosTourByTSN": return get(team, "sos");
            case "GetSosTourName": return get(team, "strSosName");
            case "GetWhiteList": return get(team, "whiteList");
            case "GetWhiteListName": return get(team, "whiteListName");
            case "GetTourTerminalDetailState": return get(team, "workingModeType");
            case "GetTourUploadingIntervalByTSN": return get(team, "uploadingInterval");
            case "GetSOSPostCall": return get(team, "PostCall");
            case "GetSosByTSN": return get(dev, "sos");
            case "GetSosName": return get(dev, "strSosName");
            case "TourGetUploadingIntervalByTSN": return get(dev, "uploadingInterval");
            case "GetBluetooth": return get(dev, "bluetooth");
            case "TourGetTerminalDetailState":
                if (dev == null) return fail("设备不存在");
                return ok(null, str(dev, "IsOnline") + "," + str(dev, "workingModeType"));
            case "NewsTripSOSPhone": return set(team, "sos", sos(p));
            case "SetTripSosName": return set(team, "strSosName", p.get("strSosName"));
            case "SetWhiteList": return set(team, "whiteList", p.get("strSos"));
            case "SetWhiteListName": return set(team, "whiteListName", p.get("SosWhiteName"));
            case "SetTripWorkingMode": return set(team, "workingModeType", p.get("workingModeType"));
            case "UpdateUploadingIntervalByTrip": return set(team, "uploadingInterval", p.get("uploadingInterval"));
            case "SetSOSPostCall": return set(team, "PostCall", p.get("postCall"));
            case "NewsSOSPhone": return set(dev, "sos", sos(p));
            case "SetSosName": return set(dev, "strSosName", p.get("strSosName"));
            case "TourSetWorkingMode": return set(dev, "workingModeType", p.get("workingModeType"));
            case "TourUpdateUploadingIntervalByTSN": return set(dev, "uploadingInterval", p.get("uploadingInterval"));
            case "setBluetooth": return set(dev, "bluetooth", p.get("on"));
            // alarms
            case "GetAlarm4MNewForAour":
            case "GetAlarmTripForAndrios":
            case "TourGetAlarm4MNew":
            case "GetAlarm4MNew": {
                boolean byTeam = method.startsWith("GetAlarm") && !method.equals("GetAlarm4MNew");
                if (byTeam ? team == null : dev == null) return failJson(byTeam ? "团队不存在" : "设备不存在");
                Set<String> tsns = new HashSet<>();
                if (byTeam) {
                    for (JsonObject m : members(team)) tsns.add(str(m, "CodeMachine"));
                } else {
                    tsns.add(str(dev, "Tsn"));
                }
                boolean pull = method.contains("Andrios") || method.equals("GetAlarm4MNew"); // unacked only
                JsonArray old = new JsonArray();
                JsonArray neu = new JsonArray();
                for (JsonObject a : list("alarms")) {
                    if (tsns.contains(str(a, "tsn")) && !(pull && acked.contains(a.get("ID").getAsInt()))) {
                        old.add(a);
                        JsonObject n = a.deepCopy();
                        n.add("alarmType", db.getAsJsonArray("alarmTypes").get(a.get("alarmType").getAsInt()));
                        neu.add(n);
                    }
                }
                if (pull && old.size() == 0) old.add(GSON.toJsonTree(Collections.singletonMap("ID", 0))); // nothing new
                return ok(neu, old);
            }
            case "GetPostAndroidAlarm":
            case "GetPostAlarmForAndrios":
                for (String id : String.valueOf(p.get("arrIDS")).split(",")) {
                    if (id.trim().matches("\\d+")) acked.add(Integer.parseInt(id.trim()));
                }
                return ok(null, "成功");
            // commands to devices
            case "SetTeamHandGps": return command(team, "设置成功", method, p);
            case "SetTripCloseWatch": return command(team, "关机指令已发送", method, p);
            case "TourHandGPS": return command(dev, "发送成功", method, p);
            case "SetCloseWatch": return command(dev, "关机指令已发送", method, p);
            case "TourFind": return command(dev, "寻找指令已发送", method, p);
            case "ApkCheckUpdate": {
                JsonObject apk = db.getAsJsonObject("apk");
                String v = String.valueOf(p.get("currentVersion"));
                int current = v.matches("\\d+") ? Integer.parseInt(v) : 0;
                return ok(null, apk.get("version").getAsInt() > current ? str(apk, "url") : "已是最新版本");
            }
            default:
                return null;
        }
    }

    private JsonObject password(JsonObject who, String key, Map<String, String> p) {
        if (who == null) return fail("用户不存在");
        String pwd = p.get("newspassword");
        if (pwd == null || pwd.isEmpty()) return fail("新密码不能为空");
        if (!str(who, key).equals(p.get("formerpassword")) && !str(who, key).equals(pwd)) return fail("原密码错误");
        who.addProperty(key, pwd);
        return ok(null, "更新成功");
    }

    private JsonObject get(JsonObject o, String key) {
        if (o == null) return fail("团队或设备不存在");
        return ok(obj(key, str(o, key)), str(o, key));
    }

    private JsonObject set(JsonObject o, String key, String value) {
        if (o == null) return fail("团队或设备不存在");
        if (value == null) return fail("参数错误");
        o.addProperty(key, value);
        return ok(null, "设置成功");
    }

    private JsonObject command(JsonObject o, String done, String method, Map<String, String> p) {
        if (o == null) return fail("团队或设备不存在");
        commands.add(method + " " + str(o, o.has("Tsn") ? "Tsn" : "teamID") + " " + p);
        return ok(null, done);
    }

    /**
     * One element of GettTerminalViewList (entity.LocationEntity / bean.TourLocationEntity); the older call's
     * (by teamID) gives GpsTime and UpdateTime as "/Date(ms)/", the newer one's (by token) as they are stored.
     */
    private JsonObject terminal(JsonObject m, JsonObject d, boolean older) {
        JsonObject o = obj("Tsn", str(d, "Tsn"), "GpsTime", older ? msDate(str(d, "GpsTime")) : str(d, "GpsTime"),
                "UpdateTime", older ? msDate(str(d, "OnlineTime")) : str(d, "OnlineTime"),
                "UplineDatetime", str(d, "GpsTime"),
                "GpsStatus", str(d, "GpsStatus"), "Geo", str(d, "Geo"),
                "MemberName", str(m, "Name") + "|" + str(m, "Phone") + "," + str(m, "Phone"));
        for (String k : new String[] {"Tid", "Battery", "ProductType", "IsOnline"}) o.add(k, d.get(k));
        o.add("ID", d.get("Tid"));
        o.add("Mid", m.get("ID"));
        o.addProperty("IsTest", false);
        for (String k : new String[] {"OldLo", "BaiDuLo"}) o.add(k, d.get("Lo"));
        for (String k : new String[] {"OldLa", "BaiDuLa"}) o.add(k, d.get("La"));
        return o;
    }

    /** The device's track between starttime and endtime of one type ("0" or none: all) as a RouteEntity. */
    private JsonObject route(JsonObject dev, Map<String, String> p) {
        String type = p.get("type");
        StringBuilder coords = new StringBuilder();
        String start = null;
        String end = null;
        for (JsonElement e : arr(dev, "track")) {
            JsonArray pt = e.getAsJsonArray();
            if (inTime(pt, p) && (type == null || type.equals("0") || type.equals(pt.get(3).getAsString()))) {
                coords.append(coords.length() == 0 ? "" : ";").append(pt.get(1).getAsString()).append(',')
                        .append(pt.get(2).getAsString());
                if (start == null) start = pt.get(0).getAsString();
                end = pt.get(0).getAsString();
            }
        }
        if (start == null) return null;
        long s = (parse(end) - parse(start)) / 1000;
        return obj("Coordinates", coords.toString(), "StartTime", start, "EndTime", end,
                "ElapsedTime", String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60));
    }

    private static boolean inTime(JsonArray pt, Map<String, String> p) {
        String t = pt.get(0).getAsString();
        String start = p.get("starttime");
        String end = p.get("endtime");
        return (start == null || t.compareTo(start) >= 0) && (end == null || t.compareTo(end) <= 0);
    }

    private JsonObject newMember(String tsn) {
        JsonObject m = obj("CodeMachine", tsn);
        m.addProperty("ID", nextId++);
        db.getAsJsonArray("members").add(m);
        return m;
    }

    private List<JsonObject> members(JsonObject team) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : list("members")) {
            if (str(m, "teamID").equals(str(team, "teamID"))) out.add(m);
        }
        return out;
    }

    private String leader(JsonObject team) {
        for (JsonObject a : list("accounts")) {
            if (str(a, "teamID").equals(str(team, "teamID"))) return str(a, "userName");
        }
        return "";
    }

    private List<JsonObject> list(String name) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : db.getAsJsonArray(name)) out.add(e.getAsJsonObject());
        return out;
    }

    private JsonObject find(String name, String key, String value) {
        for (JsonObject o : list(name)) {
            if (value != null && str(o, key).equals(value)) return o;
        }
        return null;
    }

    private static JsonArray arr(JsonObject o, String key) {
        if (!o.has(key)) o.add(key, new JsonArray());
        return o.getAsJsonArray(key);
    }

    private static String str(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }

    private static String first(Map<String, String> p, String... keys) {
        for (String k : keys) {
            if (p.get(k) != null) return p.get(k);
        }
        return null;
    }

    private static String sos(Map<String, String> p) {
        return nz(p.get("sos1")) + "," + nz(p.get("sos2")) + "," + nz(p.get("sos3"));
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static void put(JsonObject o, String key, String value) {
        if (value != null) o.addProperty(key, value);
    }

    private static void copy(Map<String, String> p, JsonObject o, String... keys) {
        for (String k : keys) put(o, k, p.get(k));
    }

    private static JsonObject obj(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1]);
        return o;
    }

    private static long parse(String time) {
        try {
            return new SimpleDateFormat(TIME).parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** "yyyy-MM-dd HH:mm:ss" as the service's "/Date(ms)/". */
    private static String msDate(String time) {
        return "/Date(" + parse(time) + ")/";
    }

    private static JsonElement onDay(JsonElement e, String day) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) en.setValue(onDay(en.getValue(), day));
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) a.set(i, onDay(a.get(i), day));
        } else if (e.isJsonPrimitive() && e.getAsString().matches("\\d\\d:\\d\\d:\\d\\d")) {
            return new JsonPrimitive(day + " " + e.getAsString());
        }
        return e;
    }

    private static JsonObject ok(Object retObj, Object d) {
        return reply(0, "", retObj, d);
    }

    private static JsonObject fail(String msg) {
        return reply(-1, msg, null, msg);
    }

    /** A failure of a call whose "d" the app parses as JSON: "d" says nothing ("null"). */
    private static JsonObject failJson(String msg) {
        return reply(-1, msg, null, "null");
    }

    private static JsonObject reply(int code, String msg, Object retObj, Object d) {
        JsonObject r = new JsonObject();
        r.addProperty("retCode", code);
        r.addProperty("retMsg", msg);
        r.add("retObj", GSON.toJsonTree(retObj));
        JsonElement de = GSON.toJsonTree(d);
        r.add("d", de.isJsonObject() || de.isJsonArray() ? new JsonPrimitive(de.toString()) : de);
        return r;
    }
}
