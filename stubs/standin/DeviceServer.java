package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * Stand-in for the storage device's HTTP API (the app's "device", which can't be had here): plain
 * HTTP on 127.0.0.1, doing the real work on a folder (DeviceFiles). Settings (system properties):
 * standin.device.port (unset: a free port, then set), standin.device.dir (default
 * target/standin-device), standin.device.sn (default SN20260001), standin.device.capacity (a disk
 * of that many bytes, which the folder's files fill; unset: the folder's file system). Start:
 * DeviceServer.start().
 * The session is the cloud access token; standin.CloudServer.member tells whose it is.
 *
 * The calls it serves, as the app's device API classes make them. POST bodies are
 * {"method","session","params"} (JSON) unless multipart; replies {"result":true,"data":...} or
 * {"result":false,"error":{"code","msg"}}. Paths use "\" ("/" is taken too), directories end in
 * "\", times are seconds. OneFile = {id,uid,uuid,path,name,type,size,hidden,md5,duration,cttime,
 * modtime,uptime,sttime,star,srcDir,isUserDelete,fDelete,area}; paged = {total,pages,page(0-based),
 * files:[OneFile]}.
 * /oneapi/v1/user (also /oneapi/user)
 *   access {token,uuid} (session "")           -> {session,user:{uid,admin}}        Access, TokenManage
 *   info {user:"all"|"mine"}                   -> [{id,uid,uuid,nickname,email,phone,avatar,remark,
 *                                                  admin,create_at,login_at}]         GetUserInfo
 *   logout {}                                  -> -                                  OneOSLogout
 *   delete {del_uid,del_uuid:[..]?,cmd:"del_uuid"|"del_user"?} / unbind {clean} / clear {cmd}  UserManage
 * /oneapi/v1/user/avatar  multipart session,size,name,file -> (body ignored)         SetUserAvatar
 * /oneapi/v1/sys  version {} (session "") -> {version,verno}; space {} -> {total,used,available};
 *                 battery {} -> {cordon,capacity}                                     Version, GetDiskSpace, GetBatteryInfo
 * /oneapi/v1/event/pub  event {action:"chdevname",devicename} -> -                   SentDeviceNameMsg
 * /oneapi/v1/file
 *   manage {cmd:"attributes",path}             -> {size,modtime,path,client?}        FileManage, UploadFileApi
 *   manage {cmd:"delete",path:[..]} / {cmd:"rename",path,newname} / {cmd:"mkdir",path,name}  FileManage
 *   manage {cmd:"move",path:[..],todir}        -> {pid} (done as an "mv" task)       FileManage
 *   manage {cmd:"mkbox",uuid}                  -> - (makes safebox\<uuid>\)          CreateBoxInfo
 *   list {path,ftype,order,dir_first,client:[..]?,area:int|[..]?} -> {path,files:[OneFile]}  ListDir
 *   listdb {ftype,page,num,order,uuid?,doctype:[..]?,artist?,album_name?,cttime|sttime:[from,to)?}
 *                                              -> paged                              ListDb
 *   search {path,uuid?,ftype:[..],client:[..]?,pattern} -> paged                     Search
 *   timeline {group:"year"|"month",ftype,uuid?,field:"cttime"|"sttime"} -> [{time,path,count}]  Timeline
 *   audiotype {stype:"artist"|"album_name",uuid?} -> [{artist,album_name,count}] (MP3 ID3v1 tags)  AudioTypeList
 * /oneapi/v1/file/record
 *   dates {} -> ["yyyy-MM-dd",..]; list {date} -> [{id,uid,fid,ftype,action,tag,client,create_at,
 *   update_at}]; files {tag,page,num} -> paged; delete {tag:[..],all} -> -          OperationDate, ActionRecord,
 *                                                                                    OperationFile, DeleteRecent
 * /oneapi/v1/file/backup
 *   get {uuid} -> {uuid,path,name} (-40004 none set, -40120 its folder was removed)  GetBackUpInfo
 *   set {uuid,name,client} / update {uuid,name} -> -                                 SetBackUpInfo, UpdateBackUpInfo
 *   users {client:[..]} -> [{uid,uuid,client_name,display_name,name,create_at,update_at,udelete}]  GetBackUpUserList
 *   rmstatus {uuid} -> {status:3,progress} (-40004 when no removal happened)         GetRemoveRootStatus
 * /oneapi/v1/file/task  list {types,area?} -> [task]; count {types,area?,status} -> {total};
 *                       manage {pid:[..],cmd:"cancel"|"delete"} -> -                  GetTaskList, TaskManage
 * /oneapi/v1/file/upload  multipart, first block session,name,todir,size,action,client,overwrite,
 *   offset,thumb?,cttime?(s, or ms),duration?,file; then pid,offset,file -> {name,pid,tmp_name}  UploadFileApi
 * /oneapi/v1/file/uploadthumb  multipart session,todir,overwrite,offset,size,name,file -> -  UploadFileApi
 * GET /oneapi/v1/file/{thumbnail,download,open}?session=S&path=P (Range), /oneapi/v1/user/avatar?session=S&uid=U
 *                                              -> the bytes                          DownloadFile, OneDeviceApi
 */
public class DeviceServer {
    private static DeviceServer instance;

    /** A client's backup folder backup\<uuid>\ as registered by SetBackUpInfo. */
    static class Backup {
        String uuid, name, client;
        int uid;
        long createAt, updateAt;
        boolean rootRemoved;
    }

    private static class User {
        int uid, admin;
        String uuid = "";
        long createAt = now(), loginAt;
    }

    private static class Upload {
        String pid, dir, name, tmp, action, client;
        int uid, duration;
        long size, cttime;
    }

    /** Recent activity: one record a day per user, action, file type and client. */
    private static class Record {
        int id, uid;
        String date, action, ftype, client, tag;
        long createAt, updateAt;
        final List<String> paths = new ArrayList<>();
    }

    private final String sn = System.getProperty("standin.device.sn", "SN20260001");
    private final Map<String, Backup> backups = new HashMap<>();
    private final DeviceFiles files;
    private final Map<Integer, User> users = new TreeMap<>();
    private final Set<Integer> deletedUsers = new HashSet<>();
    private final Set<String> loggedOut = new HashSet<>();
    private final Map<String, Upload> uploads = new HashMap<>();
    private final List<Record> records = new ArrayList<>();
    private final List<JsonObject> tasks = new ArrayList<>();
    private String deviceName = "";
    private int nextId = 1;

    private DeviceServer(File dir) {
        files = new DeviceFiles(dir, backups);
    }

    /** Starts the device once (later calls do nothing) and returns when it listens. */
    public static synchronized void start() {
        if (instance != null) return;
        String port = System.getProperty("standin.device.port");
        DeviceServer device = new DeviceServer(new File(System.getProperty("standin.device.dir", "target/standin-device")));
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port == null ? 0 : Integer.parseInt(port)), 0);
            http.createContext("/", device::handle);
            http.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "standin-device");
                t.setDaemon(true);
                return t;
            }));
            http.start();
            System.setProperty("standin.device.port", String.valueOf(http.getAddress().getPort()));
        } catch (BindException e) {
            // A copy of this class in another class loader (another test sandbox) already serves it.
            if (port == null) throw new UncheckedIOException(e);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        instance = device;
    }

    /** For tests: whether the session was logged out of the device. */
    public static boolean loggedOut(String session) {
        synchronized (instance) {
            return instance.loggedOut.contains(session);
        }
    }

    /** For tests: the device as new, with no files, users, backups, records or tasks. */
    public static void reset() {
        synchronized (instance) {
            File[] all = instance.files.root.listFiles();
            if (all != null) for (File f : all) DeviceFiles.deleteTree(f);
            instance.files.meta.clear();
            instance.backups.clear();
            instance.users.clear();
            instance.deletedUsers.clear();
            instance.loggedOut.clear();
            instance.uploads.clear();
            instance.records.clear();
            instance.tasks.clear();
            instance.deviceName = "";
            instance.nextId = 1;
        }
    }

    /** The device's folder, where tests see what reached it. */
    public static File dir() {
        return new File(System.getProperty("standin.device.dir", "target/standin-device"));
    }

    public static void main(String[] args) {
        start();
        System.out.println("Device stand-in on http://127.0.0.1:" + System.getProperty("standin.device.port") + " over " + dir().getAbsolutePath());
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    // ---- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("GET".equals(ex.getRequestMethod())) {
                get(ex, path);
                return;
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            JsonObject reply = new JsonObject();
            try {
                JsonElement data;
                synchronized (this) {
                    if (type != null && type.startsWith("multipart/")) {
                        data = multipartCall(path, multipart(body, type.replaceFirst(".*boundary=\"?([^\";]+).*", "$1")));
                    } else {
                        JsonObject req;
                        try {
                            req = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                        } catch (RuntimeException e) {
                            throw new Fail(-40002, "The request is not JSON");
                        }
                        JsonObject params = req.has("params") && req.get("params").isJsonObject() ? req.getAsJsonObject("params") : new JsonObject();
                        data = call(path, str(req, "method"), str(req, "session"), params);
                    }
                }
                reply.addProperty("result", true);
                if (data != null) reply.add("data", data);
            } catch (Fail f) {
                if (f.code == 404) {
                    send(ex, 404, "text/plain", f.getMessage().getBytes(StandardCharsets.UTF_8));
                    return;
                }
                JsonObject error = new JsonObject();
                error.addProperty("code", f.code);
                error.addProperty("msg", f.getMessage());
                reply.addProperty("result", false);
                reply.add("error", error);
            }
            send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** The parts of a multipart/form-data body by name. */
    private static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<>();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        Pattern name = Pattern.compile(";\\s*name=\"([^\"]*)\"");
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2;
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            Matcher m = name.matcher(new String(body, start, headEnd - start, StandardCharsets.UTF_8));
            if (m.find()) parts.put(m.group(1), Arrays.copyOfRange(body, headEnd + 4, next - 2));
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static String text(Map<String, byte[]> parts, String key) {
        byte[] v = parts.get(key);
        return v == null ? "" : new String(v, StandardCharsets.UTF_8);
    }

    private static String str(JsonObject p, String key) {
        JsonElement e = p.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static long num(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A list parameter; a single value counts as a list of one. */
    private static List<String> strs(JsonObject p, String key) {
        List<String> out = new ArrayList<>();
        JsonElement e = p.get(key);
        if (e != null && e.isJsonArray()) {
            for (JsonElement i : e.getAsJsonArray()) out.add(i.getAsString());
        } else if (e != null && !e.isJsonNull() && !e.getAsString().isEmpty()) {
            out.add(e.getAsString());
        }
        return out;
    }

    private static String dec(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    // ---- identity

    /** Who a session is: the cloud tells whose access token it is and whether they are admin. */
    private User who(String session) {
        int[] m = session == null || session.isEmpty() || loggedOut.contains(session) ? null : CloudServer.member(session, sn);
        if (m == null) throw new Fail(-40001, "Invalid access 'token'");
        User u = users.get(m[0]);
        if (u == null) {
            u = new User();
            u.uid = m[0];
            if (!deletedUsers.contains(u.uid)) users.put(u.uid, u);
        }
        u.admin = m[1];
        return u;
    }

    private static void needAdmin(User u) {
        if (u.admin != 1) throw new Fail(-40003, "Only the admin can do this");
    }

    // ---- JSON calls

    private JsonElement call(String path, String method, String session, JsonObject p) {
        switch (path) {
            case "/oneapi/v1/user":
            case "/oneapi/user":
                return user(method, session, p);
            case "/oneapi/v1/sys":
                if (method.equals("version")) {
                    JsonObject o = new JsonObject();
                    o.addProperty("version", "1.0.0");
                    o.addProperty("verno", 100);
                    return o;
                }
                return sys(method, who(session));
            case "/oneapi/v1/event/pub":
                who(session);
                if (!method.equals("event")) throw new Fail(-40002, "Unknown method: " + method);
                if (str(p, "action").equals("chdevname")) deviceName = str(p, "devicename");
                return null;
            case "/oneapi/v1/file":
                return file(method, who(session), p);
            case "/oneapi/v1/file/record":
                return record(method, who(session), p);
            case "/oneapi/v1/file/backup":
                return backup(method, who(session), p);
            case "/oneapi/v1/file/task":
                return task(method, who(session), p);
            default:
                throw new Fail(404, "No such call: " + path);
        }
    }

    private JsonElement user(String method, String session, JsonObject p) {
        if (method.equals("access")) {
            String token = str(p, "token");
            loggedOut.remove(token);
            User u = who(token);
            deletedUsers.remove(u.uid);
            users.put(u.uid, u);
            u.loginAt = now();
            u.uuid = str(p, "uuid");
            JsonObject user = new JsonObject();
            user.addProperty("uid", u.uid);
            user.addProperty("admin", u.admin);
            JsonObject o = new JsonObject();
            o.addProperty("session", token);
            o.add("user", user);
            return o;
        }
        User u = who(session);
        switch (method) {
            case "info": {
                JsonArray arr = new JsonArray();
                for (User i : users.values()) {
                    if (str(p, "user").equals("all") || i.uid == u.uid) arr.add(userJson(i, arr.size() + 1));
                }
                if (arr.size() == 0) arr.add(userJson(u, 1));
                return arr;
            }
            case "logout":
                loggedOut.add(session);
                return null;
            case "delete": {
                int uid = (int) num(str(p, "del_uid"));
                if (uid != u.uid) needAdmin(u);
                for (String uuid : strs(p, "del_uuid")) {
                    backups.remove(uuid);
                    DeviceFiles.deleteTree(files.file("backup\\" + DeviceFiles.norm(uuid)));
                    DeviceFiles.deleteTree(files.file("safebox\\" + DeviceFiles.norm(uuid)));
                }
                if (!str(p, "cmd").equals("del_uuid")) {
                    users.remove(uid);
                    deletedUsers.add(uid);
                    records.removeIf(r -> r.uid == uid);
                }
                return null;
            }
            case "unbind":
            case "clear":
                needAdmin(u);
                deletedUsers.addAll(users.keySet());
                users.clear();
                backups.clear();
                records.clear();
                tasks.clear();
                uploads.clear();
                if (method.equals("unbind") && num(str(p, "clean")) == 1) {
                    File[] all = files.root.listFiles();
                    if (all != null) for (File f : all) DeviceFiles.deleteTree(f);
                    files.meta.clear();
                }
                return null;
            default:
                throw new Fail(-40002, "Unknown method: " + method);
        }
    }

    private JsonObject userJson(User u, int id) {
        File avatar = avatar(u.uid);
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("uid", String.valueOf(u.uid));
        o.addProperty("uuid", u.uuid);
        o.addProperty("nickname", "");
        o.addProperty("email", "");
        o.addProperty("phone", "");
        o.addProperty("avatar", avatar == null ? "" : "avatar\\" + u.uid + "\\" + avatar.getName());
        o.addProperty("remark", "");
        o.addProperty("admin", String.valueOf(u.admin));
        o.addProperty("create_at", String.valueOf(u.createAt));
        o.addProperty("login_at", String.valueOf(u.loginAt));
        return o;
    }

    private File avatar(int uid) {
        File[] fs = files.file("avatar\\" + uid).listFiles();
        return fs == null || fs.length == 0 ? null : fs[0];
    }

    private JsonElement sys(String method, User u) {
        JsonObject o = new JsonObject();
        switch (method) {
            case "space": {
                long total = files.root.getTotalSpace(), available = files.root.getUsableSpace();
                long capacity = Long.getLong("standin.device.capacity", 0);
                if (capacity > 0) {
                    total = capacity;
                    available = Math.max(0, capacity - files.size(files.root));
                }
                o.addProperty("total", total);
                o.addProperty("used", total - available);
                o.addProperty("available", available);
                return o;
            }
            case "battery": {
                // The machine's battery if it has one, else it runs on mains (full).
                int capacity = 100;
                try {
                    capacity = (int) num(new String(Files.readAllBytes(new File("/sys/class/power_supply/BAT0/capacity").toPath())));
                } catch (IOException ignored) {
                }
                o.addProperty("cordon", 20);
                o.addProperty("capacity", capacity);
                return o;
            }
            default:
                throw new Fail(-40002, "Unknown method: " + method);
        }
    }

    private JsonElement file(String method, User u, JsonObject p) {
        boolean admin = u.admin == 1;
        switch (method) {
            case "manage":
                return manage(str(p, "cmd"), u, p);
            case "list": {
                String path = DeviceFiles.norm(str(p, "path"));
                List<String> areas = strs(p, "area");
                List<String> clients = strs(p, "client");
                List<String> found = new ArrayList<>();
                Map<String, String> names = new HashMap<>();
                if (path.isEmpty() && !clients.isEmpty()) {
                    // The top of a backup view: the backup folders of those clients.
                    for (Backup b : backups.values()) {
                        String dir = "backup\\" + b.uuid;
                        if (contains(clients, b.client) && files.visible(dir, u.uid, admin) && files.file(dir).isDirectory()) {
                            found.add(dir);
                            names.put(dir, b.name);
                        }
                    }
                } else {
                    if (!path.isEmpty() && (!files.existing(path).isDirectory() || !files.visible(path, u.uid, admin))) {
                        throw new Fail(-40003, "Not a folder you can open: " + path);
                    }
                    for (String c : files.children(path)) {
                        if (path.isEmpty() && !areas.isEmpty() && !areas.contains(String.valueOf(DeviceFiles.area(c)))) continue;
                        if (files.visible(c, u.uid, admin)) found.add(c);
                    }
                }
                List<JsonObject> list = new ArrayList<>();
                for (String c : found) {
                    JsonObject o = files.json(c);
                    if (names.containsKey(c)) o.addProperty("name", names.get(c));
                    list.add(o);
                }
                list.sort(DeviceFiles.order(str(p, "order"), num(str(p, "dir_first")) == 1 || str(p, "dir_first").equals("true")));
                JsonObject o = new JsonObject();
                o.addProperty("path", path.isEmpty() ? "" : path + "\\");
                o.add("files", array(list));
                return o;
            }
            case "listdb": {
                List<JsonObject> list = db(u, p);
                String field = p.has("cttime") ? "cttime" : p.has("sttime") ? "sttime" : null;
                if (field != null) {
                    List<String> range = strs(p, field);
                    if (range.size() != 2) throw new Fail(-40002, "A time range is [from, to)");
                    long from = num(range.get(0)), to = num(range.get(1));
                    list.removeIf(o -> o.get(field).getAsLong() < from || o.get(field).getAsLong() >= to);
                }
                if (p.has("artist") || p.has("album_name")) {
                    // The files of one artist or album by their ID3 tags; "unknown" is an empty tag.
                    int k = p.has("artist") ? 0 : 1;
                    String tag = str(p, k == 0 ? "artist" : "album_name");
                    String want = tag.equals("unknown") ? "" : tag;
                    list.removeIf(o -> !files.tags(o.get("path").getAsString())[k].equals(want));
                }
                list.sort(DeviceFiles.order(str(p, "order"), false));
                return DeviceFiles.paged(list, (int) num(str(p, "page")), (int) num(str(p, "num")));
            }
            case "search": {
                String path = DeviceFiles.norm(str(p, "path"));
                String uuid = str(p, "uuid");
                List<String> clients = strs(p, "client");
                List<String> types = strs(p, "ftype");
                String[] words = str(p, "pattern").toLowerCase(Locale.ROOT).trim().split("\\s+");
                List<String> all = new ArrayList<>();
                files.walk(path, all);
                List<JsonObject> list = new ArrayList<>();
                for (String c : all) {
                    String name = DeviceFiles.name(c).toLowerCase(Locale.ROOT);
                    boolean match = files.visible(c, u.uid, admin) && (path.startsWith("safebox") || !c.startsWith("safebox\\"))
                            && (uuid.isEmpty() || DeviceFiles.uuid(c).equals(uuid))
                            && (clients.isEmpty() || (backups.containsKey(DeviceFiles.uuid(c)) && contains(clients, backups.get(DeviceFiles.uuid(c)).client)))
                            && (types.isEmpty() || (files.file(c).isDirectory() ? contains(types, "all") : DeviceFiles.isType(c, types)));
                    for (String w : words) match &= name.contains(w);
                    if (match) list.add(files.json(c));
                }
                list.sort(DeviceFiles.order("name_asc", true));
                return DeviceFiles.paged(list, 0, 0);
            }
            case "timeline": {
                String pattern = str(p, "group").equals("month") ? "yyyy-MM" : "yyyy";
                String field = str(p, "field").isEmpty() ? "cttime" : str(p, "field");
                List<JsonObject> list = db(u, p);
                list.sort(DeviceFiles.order(field + "_desc", false));
                Map<String, JsonObject> groups = new LinkedHashMap<>();
                for (JsonObject f : list) {
                    String time = DeviceFiles.format(f.get(field).getAsLong(), pattern);
                    JsonObject g = groups.get(time);
                    if (g == null) {
                        g = new JsonObject();
                        g.addProperty("time", time);
                        g.addProperty("path", f.get("path").getAsString());
                        g.addProperty("count", 0);
                        groups.put(time, g);
                    }
                    g.addProperty("count", g.get("count").getAsInt() + 1);
                }
                return array(new ArrayList<>(groups.values()));
            }
            case "audiotype": {
                // The audio files grouped by the artist or album of their ID3 tags ("" unknown).
                p.addProperty("ftype", "audio");
                int k = str(p, "stype").equals("album_name") ? 1 : 0;
                Map<String, Integer> counts = new TreeMap<>();
                for (JsonObject f : db(u, p)) counts.merge(files.tags(f.get("path").getAsString())[k], 1, Integer::sum);
                JsonArray arr = new JsonArray();
                for (Map.Entry<String, Integer> e : counts.entrySet()) {
                    JsonObject g = new JsonObject();
                    g.addProperty("artist", k == 0 ? e.getKey() : "");
                    g.addProperty("album_name", k == 1 ? e.getKey() : "");
                    g.addProperty("count", e.getValue());
                    arr.add(g);
                }
                return arr;
            }
            default:
                throw new Fail(-40002, "Unknown method: " + method);
        }
    }

    /** The files of a type ("pic", "video", "audio", "doc" and its kinds) outside the safe boxes. */
    private List<JsonObject> db(User u, JsonObject p) {
        String uuid = str(p, "uuid");
        List<String> types = strs(p, "doctype");
        if (types.isEmpty()) types = strs(p, "ftype");
        List<JsonObject> list = new ArrayList<>();
        for (String c : files.files(uuid.isEmpty() ? "" : "backup\\" + DeviceFiles.norm(uuid), u.uid, u.admin == 1)) {
            if (DeviceFiles.isType(c, types)) list.add(files.json(c));
        }
        return list;
    }

    private static boolean contains(List<String> list, String s) {
        for (String i : list) {
            if (i.equalsIgnoreCase(s)) return true;
        }
        return false;
    }

    private static JsonArray array(List<JsonObject> list) {
        JsonArray arr = new JsonArray();
        for (JsonObject o : list) arr.add(o);
        return arr;
    }

    /** May this user change the path: not the top folders, a public file only the admin or its owner. */
    private void mayChange(User u, String p) {
        if (p.isEmpty() || DeviceFiles.internal(p) || (!p.contains("\\") && DeviceFiles.area(p) != 1)) {
            throw new Fail(-40003, "This folder can't be changed: " + p);
        }
        DeviceFiles.Meta m = files.meta.get(p);
        if (u.admin != 1 && (!files.visible(p, u.uid, false) || (DeviceFiles.area(p) == 8 && m != null && m.uid != u.uid))) {
            throw new Fail(-45001, "No permission for " + p);
        }
    }

    private JsonElement manage(String cmd, User u, JsonObject p) {
        switch (cmd) {
            case "attributes": {
                String path = DeviceFiles.norm(str(p, "path"));
                File f = files.existing(path);
                JsonObject o = new JsonObject();
                o.addProperty("size", files.size(f));
                o.addProperty("modtime", f.lastModified() / 1000);
                o.addProperty("path", f.isDirectory() ? path + "\\" : path);
                Backup b = backups.get(DeviceFiles.uuid(path));
                if (b != null) o.addProperty("client", b.client);
                return o;
            }
            case "delete":
                for (String s : strs(p, "path")) {
                    String path = DeviceFiles.norm(s);
                    mayChange(u, path);
                    files.delete(path);
                }
                return null;
            case "rename": {
                String path = DeviceFiles.norm(str(p, "path"));
                String name = str(p, "newname");
                if (name.isEmpty() || name.contains("\\") || name.contains("/")) throw new Fail(-40002, "Invalid name: " + name);
                mayChange(u, path);
                files.move(path, DeviceFiles.child(DeviceFiles.parent(path), name));
                return null;
            }
            case "mkdir": {
                String name = str(p, "name");
                if (name.isEmpty() || name.contains("\\") || name.contains("/")) throw new Fail(-40002, "Invalid name: " + name);
                String path = DeviceFiles.child(DeviceFiles.norm(str(p, "path")), name);
                File dir = files.file(path);
                if (dir.exists()) throw new Fail(-40005, "Already exists: " + name);
                dir.mkdirs();
                // Its maker owns it, as an uploader owns a file.
                made(path, u.uid, 0);
                return null;
            }
            case "move":
                return move(u, strs(p, "path"), DeviceFiles.norm(str(p, "todir")));
            case "mkbox": {
                String uuid = str(p, "uuid").isEmpty() ? u.uuid : str(p, "uuid");
                files.file("safebox\\" + DeviceFiles.norm(uuid)).mkdirs();
                return null;
            }
            default:
                throw new Fail(-40002, "Unknown command: " + cmd);
        }
    }

    /** Moves the files now and keeps it as a finished "mv" task. */
    private JsonElement move(User u, List<String> paths, String toDir) {
        JsonArray failed = new JsonArray();
        JsonArray srcs = new JsonArray();
        long size = 0, moved = 0;
        int count = 0;
        for (String s : paths) {
            String path = DeviceFiles.norm(s);
            srcs.add(path);
            try {
                mayChange(u, path);
                long n = files.size(files.existing(path));
                size += n;
                files.move(path, DeviceFiles.child(toDir, DeviceFiles.name(path)));
                moved += n;
                count++;
            } catch (Fail f) {
                JsonObject e = new JsonObject();
                e.addProperty("errno", f.code);
                e.addProperty("path", path);
                e.addProperty("errmsg", f.getMessage());
                failed.add(e);
            }
        }
        long time = now();
        JsonObject t = new JsonObject();
        t.addProperty("id", nextId++);
        t.addProperty("uid", u.uid);
        t.addProperty("gid", 0);
        t.addProperty("username", String.valueOf(u.uid));
        t.addProperty("pid", UUID.randomUUID().toString().replace("-", ""));
        t.addProperty("client", backups.containsKey(u.uuid) ? backups.get(u.uuid).client : "");
        t.addProperty("type", "mv");
        t.add("paths", srcs);
        t.addProperty("to_dir", toDir + "\\");
        t.addProperty("overwrite", 0);
        t.addProperty("size", size);
        t.addProperty("len", moved);
        t.addProperty("total", paths.size());
        t.addProperty("count", count);
        t.addProperty("state", failed.size() == 0 ? 4 : -1);
        t.addProperty("speed", 0);
        t.addProperty("create_at", time);
        t.addProperty("start_at", time);
        t.addProperty("end_at", time);
        t.addProperty("from_area", paths.isEmpty() ? 0 : DeviceFiles.area(DeviceFiles.norm(paths.get(0))));
        t.addProperty("to_area", DeviceFiles.area(toDir));
        t.addProperty("err_code", failed.size() == 0 ? 0 : failed.get(0).getAsJsonObject().get("errno").getAsInt());
        t.add("failed", failed);
        tasks.add(t);
        JsonObject o = new JsonObject();
        o.addProperty("pid", t.get("pid").getAsString());
        return o;
    }

    private JsonElement task(String method, User u, JsonObject p) {
        List<String> types = strs(p, "types");
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject t : tasks) {
            if (t.get("uid").getAsInt() == u.uid && (types.isEmpty() || types.contains(t.get("type").getAsString()))) mine.add(t);
        }
        switch (method) {
            case "list":
                return array(mine);
            case "count": {
                List<String> status = strs(p, "status");
                int total = 0;
                for (JsonObject t : mine) {
                    if (status.isEmpty() || status.contains(t.get("state").getAsString())) total++;
                }
                JsonObject o = new JsonObject();
                o.addProperty("total", total);
                return o;
            }
            case "manage": {
                // The moves are done when asked, so there is nothing left to cancel.
                List<String> pids = strs(p, "pid");
                if (str(p, "cmd").equals("delete")) tasks.removeIf(t -> t.get("uid").getAsInt() == u.uid && pids.contains(t.get("pid").getAsString()));
                return null;
            }
            default:
                throw new Fail(-40002, "Unknown method: " + method);
        }
    }

    private JsonElement backup(String method, User u, JsonObject p) {
        String uuid = DeviceFiles.norm(str(p, "uuid"));
        Backup b = backups.get(uuid);
        switch (method) {
            case "get": {
                if (b == null || b.uid != u.uid) throw new Fail(-40004, "No backup folder is set for this phone");
                File dir = files.file("backup\\" + uuid);
                if (!dir.isDirectory()) {
                    // Its folder went away: a new one is made in its place.
                    dir.mkdirs();
                    b.rootRemoved = true;
                    throw new Fail(-40120, "The backup folder was removed");
                }
                JsonObject o = new JsonObject();
                o.addProperty("uuid", uuid);
                o.addProperty("path", "backup\\" + uuid + "\\");
                o.addProperty("name", b.name);
                return o;
            }
            case "set":
                if (uuid.isEmpty()) throw new Fail(-40002, "No client id");
                b = new Backup();
                b.uuid = uuid;
                b.uid = u.uid;
                b.createAt = now();
                backups.put(uuid, b);
                b.client = str(p, "client");
                // fall through
            case "update":
                if (b == null) throw new Fail(-40004, "No backup folder is set for this phone");
                b.name = str(p, "name");
                b.updateAt = now();
                files.file("backup\\" + uuid).mkdirs();
                return null;
            case "users": {
                List<String> clients = strs(p, "client");
                JsonArray arr = new JsonArray();
                for (Backup i : backups.values()) {
                    if ((!clients.isEmpty() && !contains(clients, i.client)) || (u.admin != 1 && i.uid != u.uid)) continue;
                    JsonObject o = new JsonObject();
                    o.addProperty("uid", String.valueOf(i.uid));
                    o.addProperty("uuid", i.uuid);
                    o.addProperty("client_name", i.client);
                    o.addProperty("display_name", i.name);
                    o.addProperty("name", String.valueOf(i.uid));
                    o.addProperty("create_at", i.createAt);
                    o.addProperty("update_at", i.updateAt);
                    o.addProperty("udelete", deletedUsers.contains(i.uid) ? 1 : 0);
                    arr.add(o);
                }
                return arr;
            }
            case "rmstatus": {
                if (b == null || !b.rootRemoved) throw new Fail(-40004, "No backup folder removal for this phone");
                JsonObject o = new JsonObject();
                o.addProperty("status", 3);
                o.addProperty("progress", 100);
                return o;
            }
            default:
                throw new Fail(-40002, "Unknown method: " + method);
        }
    }

    // ---- recent activity

    private void addRecord(int uid, String action, String client, String path) {
        String type = DeviceFiles.type(path);
        String ftype = type.equals("pic") || type.equals("video") || type.equals("audio") ? type : "file";
        String date = DeviceFiles.format(now(), "yyyy-MM-dd");
        Record r = null;
        for (Record i : records) {
            if (i.uid == uid && i.date.equals(date) && i.action.equals(action) && i.ftype.equals(ftype) && i.client.equals(client)) r = i;
        }
        if (r == null) {
            r = new Record();
            r.id = nextId++;
            r.uid = uid;
            r.date = date;
            r.action = action;
            r.ftype = ftype;
            r.client = client;
            r.tag = "r" + r.id;
            r.createAt = now();
            records.add(r);
        }
        r.paths.remove(path);
        r.paths.add(0, path);
        r.updateAt = now();
    }

    private JsonElement record(String method, User u, JsonObject p) {
        List<Record> mine = new ArrayList<>();
        for (Record r : records) {
            if (r.uid == u.uid) mine.add(0, r);
        }
        switch (method) {
            case "dates": {
                JsonArray arr = new JsonArray();
                Set<String> seen = new HashSet<>();
                mine.sort((a, b) -> b.date.compareTo(a.date));
                for (Record r : mine) {
                    if (seen.add(r.date)) arr.add(r.date);
                }
                return arr;
            }
            case "list": {
                JsonArray arr = new JsonArray();
                mine.sort((a, b) -> Long.compare(b.updateAt, a.updateAt));
                for (Record r : mine) {
                    if (!r.date.equals(str(p, "date"))) continue;
                    JsonObject o = new JsonObject();
                    o.addProperty("id", r.id);
                    o.addProperty("uid", String.valueOf(r.uid));
                    o.addProperty("fid", r.paths.get(0).hashCode() & 0x7fffffff);
                    o.addProperty("ftype", r.ftype);
                    o.addProperty("action", r.action);
                    o.addProperty("tag", r.tag);
                    o.addProperty("client", r.client);
                    o.addProperty("create_at", r.createAt);
                    o.addProperty("update_at", r.updateAt);
                    arr.add(o);
                }
                return arr;
            }
            case "files": {
                List<JsonObject> list = new ArrayList<>();
                for (Record r : mine) {
                    if (!r.tag.equals(str(p, "tag"))) continue;
                    for (String path : r.paths) {
                        if (files.file(path).isFile()) list.add(files.json(path));
                    }
                }
                return DeviceFiles.paged(list, (int) num(str(p, "page")), (int) num(str(p, "num")));
            }
            case "delete": {
                List<String> tags = strs(p, "tag");
                boolean all = str(p, "all").equals("true") || str(p, "all").equals("1");
                records.removeIf(r -> r.uid == u.uid && (all || tags.contains(r.tag)));
                return null;
            }
            default:
                throw new Fail(-40002, "Unknown method: " + method);
        }
    }

    // ---- multipart calls: uploads, thumbnails, avatar

    private JsonElement multipartCall(String path, Map<String, byte[]> parts) {
        switch (path) {
            case "/oneapi/v1/file/upload":
                return upload(parts);
            case "/oneapi/v1/file/uploadthumb": {
                who(text(parts, "session"));
                String name = text(parts, "name");
                if (name.isEmpty() || name.contains("\\") || name.contains("/")) throw new Fail(-40002, "Invalid name: " + name);
                write(files.file(DeviceFiles.child(DeviceFiles.norm("thumb\\" + text(parts, "todir")), name)), parts.get("file"));
                return null;
            }
            case "/oneapi/v1/user/avatar": {
                User u = who(text(parts, "session"));
                String name = text(parts, "name");
                if (name.isEmpty() || name.contains("\\") || name.contains("/")) throw new Fail(-40002, "Invalid name: " + name);
                File dir = files.file("avatar\\" + u.uid);
                DeviceFiles.deleteTree(dir);
                write(new File(dir, name), parts.get("file"));
                return null;
            }
            default:
                throw new Fail(404, "No such call: " + path);
        }
    }

    private static void write(File f, byte[] data) {
        f.getParentFile().mkdirs();
        try {
            Files.write(f.toPath(), data == null ? new byte[0] : data);
        } catch (IOException e) {
            throw new Fail(-40000, "Can't write " + f.getName() + ": " + e.getMessage());
        }
    }

    /** One block of an upload; the first one names the file, the later ones only its pid. */
    private JsonElement upload(Map<String, byte[]> parts) {
        Upload up;
        String pid = text(parts, "pid");
        if (pid.isEmpty()) {
            User u = who(text(parts, "session"));
            up = new Upload();
            up.dir = DeviceFiles.norm(text(parts, "todir"));
            up.name = text(parts, "name");
            if (up.name.isEmpty() || up.name.contains("\\") || up.name.contains("/")) throw new Fail(-40002, "Invalid name: " + up.name);
            if (up.dir.isEmpty() || DeviceFiles.internal(up.dir) || !files.visible(up.dir, u.uid, u.admin == 1)) {
                throw new Fail(-40003, "Can't upload to " + up.dir);
            }
            up.size = num(text(parts, "size"));
            File dir = files.file(up.dir);
            dir.mkdirs();
            if (dir.getUsableSpace() < up.size) throw new Fail(-42025, "Not enough space on the device");
            if (!text(parts, "overwrite").equals("1")) up.name = freeName(up.dir, up.name);
            up.pid = UUID.randomUUID().toString().replace("-", "");
            up.tmp = ".upload_" + up.pid + ".tmp";
            up.uid = u.uid;
            up.action = text(parts, "action").isEmpty() ? "upload" : text(parts, "action");
            up.client = text(parts, "client");
            up.duration = (int) num(text(parts, "duration"));
            // Pictures give the time in seconds, videos in milliseconds.
            long cttime = num(text(parts, "cttime"));
            up.cttime = cttime > 100000000000L ? cttime / 1000 : cttime;
            uploads.put(up.pid, up);
        } else {
            up = uploads.get(pid);
            if (up == null) throw new Fail(-42011, "No upload " + pid);
        }
        File tmp = files.file(DeviceFiles.child(up.dir, up.tmp));
        long offset = num(text(parts, "offset"));
        if (offset > tmp.length()) throw new Fail(-42012, "Offset " + offset + " is past the " + tmp.length() + " bytes received");
        byte[] data = parts.get("file");
        try (RandomAccessFile raf = new RandomAccessFile(tmp, "rw")) {
            raf.setLength(offset);
            raf.seek(offset);
            raf.write(data == null ? new byte[0] : data);
        } catch (IOException e) {
            throw new Fail(-42010, "Can't write the upload: " + e.getMessage());
        }
        JsonObject o = new JsonObject();
        o.addProperty("name", up.name);
        o.addProperty("pid", up.pid);
        o.addProperty("tmp_name", up.tmp);
        if (tmp.length() >= up.size) finish(up, tmp);
        return o;
    }

    private String freeName(String dir, String name) {
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name, ext = dot > 0 ? name.substring(dot) : "";
        String n = name;
        for (int i = 1; files.file(DeviceFiles.child(dir, n)).exists(); i++) n = base + "(" + i + ")" + ext;
        return n;
    }

    /** Records who made the file or folder at path, and when: it lists with this owner. */
    private void made(String path, int uid, int duration) {
        DeviceFiles.Meta m = new DeviceFiles.Meta();
        m.uid = uid;
        m.duration = duration;
        m.uptime = now();
        files.meta.put(path, m);
    }

    private void finish(Upload up, File tmp) {
        String path = DeviceFiles.child(up.dir, up.name);
        File f = files.file(path);
        try {
            Files.move(tmp.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new Fail(-42010, "Can't store the upload: " + e.getMessage());
        }
        uploads.remove(up.pid);
        if (up.cttime > 0) f.setLastModified(up.cttime * 1000);
        made(path, up.uid, up.duration);
        if (DeviceFiles.type(path).equals("pic")) files.makeThumb(path);
        addRecord(up.uid, up.action, up.client, path);
    }

    // ---- GET: thumbnails, downloads, media, avatars

    private void get(HttpExchange ex, String path) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String kv : raw == null ? new String[0] : raw.split("&")) {
            int i = kv.indexOf('=');
            q.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        File f = null;
        try {
            synchronized (this) {
                User u = who(q.containsKey("session") ? q.get("session") : q.get("s"));
                String p = DeviceFiles.norm(q.get("path"));
                if (!files.visible(p, u.uid, u.admin == 1)) throw new Fail(-40003, "No permission for " + p);
                switch (path) {
                    case "/oneapi/v1/user/avatar":
                        f = avatar((int) num(String.valueOf(q.get("uid"))));
                        break;
                    case "/oneapi/v1/file/thumbnail":
                        f = files.file(DeviceFiles.thumbOf(p));
                        if (!f.isFile() && DeviceFiles.type(p).equals("pic")) f = files.file(p);
                        break;
                    case "/oneapi/v1/file/open":
                        if (files.file(p).isFile() && (range == null || range.startsWith("bytes=0-"))) {
                            Backup b = backups.get(u.uuid);
                            addRecord(u.uid, "open", b == null ? "" : b.client, p);
                        }
                        // fall through
                    case "/oneapi/v1/file/download":
                        f = files.file(p);
                        break;
                    default:
                        break;
                }
            }
        } catch (Fail e) {
            send(ex, e.code == -40001 ? 401 : e.code == -40003 ? 403 : 400, "text/plain", e.getMessage().getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (f == null || !f.isFile()) {
            send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        long len = f.length(), start = 0, end = len - 1;
        int code = 200;
        if (range != null && range.startsWith("bytes=")) {
            String[] r = range.substring(6).split(",")[0].trim().split("-", 2);
            if (r[0].isEmpty()) {
                start = Math.max(0, len - num(r[1]));
            } else {
                start = num(r[0]);
                if (r.length > 1 && !r[1].isEmpty()) end = Math.min(end, num(r[1]));
            }
            if (start >= len || start > end) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
                send(ex, 416, "text/plain", new byte[0]);
                return;
            }
            code = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + len);
        }
        String type = URLConnection.guessContentTypeFromName(f.getName());
        ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        long n = end - start + 1;
        ex.sendResponseHeaders(code, n <= 0 ? -1 : n);
        try (RandomAccessFile in = new RandomAccessFile(f, "r"); OutputStream os = ex.getResponseBody()) {
            in.seek(start);
            byte[] buf = new byte[65536];
            while (n > 0) {
                int k = in.read(buf, 0, (int) Math.min(buf.length, n));
                if (k < 0) break;
                os.write(buf, 0, k);
                n -= k;
            }
        }
    }
}
