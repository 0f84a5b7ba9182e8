package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the cloud account server that the app reaches at https://edge.example,
 * https://edgeserver.example, https://api.example and https://update.example: one HTTPS server on
 * 127.0.0.1:443 with one state in memory (accounts, sign-in tickets, tokens, devices and their
 * members, invite codes, device PINs, safe-box PINs per terminal, the releases and banners).
 * jdk.net.hosts.file maps the four names here; the build makes the certificate (README).
 */
public class CloudServer {
    private static final String V1 = "/oneserver/api/v1/";
    private static final String V2 = "/oneserver/api/v2/";
    private static final String UPDATE = "/smb-android-update/";
    private static final String TOKEN_ERROR = "Invalid access token";
    private static final long TICKET_TTL = 600;
    private static final long REFRESH_TTL = 30 * 24 * 3600;
    private static final long INVITE_TTL = 24 * 3600;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();

    private static final Map<String, Account> accounts = new LinkedHashMap<>();
    private static final Map<String, Ticket> tickets = new HashMap<>();
    private static final Map<String, Session> sessions = new HashMap<>();
    private static final Map<String, Session> refreshes = new HashMap<>();
    private static final Map<String, Device> devices = new LinkedHashMap<>();
    private static final Map<String, Invite> invites = new HashMap<>();
    /** Safe boxes by sn + "/" + terminal uuid. */
    private static final Map<String, Box> boxes = new LinkedHashMap<>();
    private static final Map<String, List<Map<String, String>>> received = new HashMap<>();
    private static int nextUid = 1001;
    private static HttpsServer server;

    static {
        reset();
    }

    /**
     * The first state (also for tests, before each): the one account of the sign-in setting,
     * admin of the device stand-in's device, and nothing else.
     */
    public static synchronized void reset() {
        for (Map<?, ?> map : List.of(accounts, tickets, sessions, refreshes, devices, invites, boxes, received)) {
            map.clear();
        }
        Account account = account(System.getProperty("standin.account", "user@example.com"));
        Device device = new Device(System.getProperty("standin.device.sn", "SN20260001"));
        device.online = true;
        device.members.put(account.uid, 1);
        devices.put(device.sn, device);
    }

    /**
     * Starts listening on 127.0.0.1:443 once; later calls return at once. The key and its
     * certificate come from the javax.net.ssl.trustStore file, which the build makes.
     */
    public static synchronized void start() throws IOException, GeneralSecurityException {
        if (server != null) {
            return;
        }
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "standin").toCharArray();
        KeyStore keyStore = KeyStore.getInstance(System.getProperty("javax.net.ssl.trustStoreType", "PKCS12"));
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "target/standin.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", CloudServer::handle);
        https.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "standin-cloud");
            thread.setDaemon(true);
            return thread;
        }));
        https.start();
        server = https;
    }

    /**
     * For the device stand-in: {uid, admin 1 or 0} when accessToken is a valid access token of an
     * account that is bound to or a member of device sn, else null.
     */
    public static synchronized int[] member(String accessToken, String sn) {
        Session session = sessions.get(accessToken);
        Device device = devices.get(sn);
        if (session == null || session.expires < now() || device == null) {
            return null;
        }
        Integer admin = device.members.get(session.account.uid);
        return admin == null ? null : new int[]{session.account.uid, admin};
    }

    /**
     * For the sign-in SDK stand-in: a new sign-in ticket for the named account, which the
     * account's first sign-in creates.
     */
    public static synchronized String ticket(String name) {
        tickets.values().removeIf(t -> t.expires < now());
        Ticket ticket = new Ticket(account(name));
        tickets.put(ticket.st, ticket);
        return ticket.st;
    }

    /**
     * For the sign-in SDK stand-in: {user id, account name, phone, nickname} of an unexpired
     * ticket, else null.
     */
    public static synchronized String[] ticketAccount(String st) {
        Ticket ticket = st == null ? null : tickets.get(st);
        if (ticket == null || ticket.expires < now() || !accounts.containsValue(ticket.account)) {
            return null;
        }
        Account a = ticket.account;
        return new String[]{a.platId, a.name, a.phone, a.nickname};
    }

    /** For tests: the parameters of each request that reached path, oldest first. */
    public static synchronized List<Map<String, String>> received(String path) {
        return new ArrayList<>(received.getOrDefault(path, Collections.emptyList()));
    }

    /** For tests: sets device sn's PIN as the app's settings would (salt, key = digest of PIN and salt). */
    public static synchronized void setDevicePin(String sn, String salt, String key) {
        Device device = devices.get(sn);
        device.pinSalt = salt;
        device.pinKey = key;
    }

    /** For tests: a new invite code to device sn from its admin, as the admin's invite screen makes one. */
    public static synchronized String invite(String sn) {
        Device device = devices.get(sn);
        for (Map.Entry<Integer, Integer> member : device.members.entrySet()) {
            if (member.getValue() == 1) {
                Invite invite = new Invite(device, byUid(member.getKey()), "");
                invites.put(invite.code, invite);
                return invite.code;
            }
        }
        return null;
    }

    /** For tests: the named account (made if new) is a member of device sn, as an invite code makes it. */
    public static synchronized void join(String name, String sn) {
        devices.get(sn).members.putIfAbsent(account(name).uid, 0);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        synchronized (CloudServer.class) {
            received.computeIfAbsent(path, k -> new ArrayList<>()).add(params);
            try {
                Object data = answer(path, params);
                if (data instanceof byte[]) {
                    body = (byte[]) data;
                    type = path.endsWith(".png") ? "image/png" : "application/vnd.android.package-archive";
                } else if (path.startsWith("/oneserver/")) {
                    Map<String, Object> envelope = map("result", true);
                    if (data != null) {
                        envelope.put("data", data);
                    }
                    body = GSON.toJson(envelope).getBytes(StandardCharsets.UTF_8);
                } else {
                    body = GSON.toJson(data).getBytes(StandardCharsets.UTF_8);
                }
            } catch (Failure f) {
                status = f.status;
                body = GSON.toJson(map("result", false, "error", map("code", f.code, "msg", f.getMessage())))
                        .getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Object answer(String path, Map<String, String> p) {
        switch (path) {
            case V2 + "oauth/partner":
                return login(p);
            case V1 + "user/refresh/token":
                return refresh(p);
            case V1 + "user/info": {
                Account a = session(p).account;
                return map("uid", String.valueOf(a.uid), "nickname", a.nickname, "avatar", "", "phone", a.phone,
                        "oauth", map("plat_id", a.platId, "plat_username", a.name));
            }
            case V1 + "user/devices":
                return deviceList(session(p).account);
            case V1 + "user/bind":
                return bind(session(p).account, p.get("sn"));
            case V1 + "user/invite/gen/code": {
                Account a = session(p).account;
                Device device = member(a, p.get("sn"), true);
                Invite invite = new Invite(device, a, p.getOrDefault("remark", ""));
                invites.put(invite.code, invite);
                return map("code", invite.code, "sn", device.sn, "expire_at", invite.expires);
            }
            case V1 + "user/invite/code": {
                Invite invite = invite(session(p).account, p.get("code"));
                return map("code", invite.code, "remark", invite.remark, "expire_at", invite.expires,
                        "device", map("sn", invite.device.sn, "name", invite.device.name));
            }
            case V1 + "user/invite/code/join": {
                Account a = session(p).account;
                Invite invite = invite(a, p.get("code"));
                invite.used = true;
                invite.device.members.put(a.uid, 0);
                return null;
            }
            case V2 + "device/status": {
                Device device = known(p.get("sn"));
                return map("sn", device.sn, "M2MState", device.online ? 1 : 0);
            }
            case V2 + "device/wakeup": {
                Device device = member(session(p).account, p.get("sn"), false);
                if (!device.online) {
                    throw new Failure(-45005, "The device is offline");
                }
                return null;
            }
            case V1 + "device": {
                Account a = session(p).account;
                Device device = member(a, p.get("sn"), false);
                return List.of(map("sn", device.sn, "name", device.name, "admin", device.members.get(a.uid),
                        "create_at", device.createAt));
            }
            case V1 + "device/info": {
                Device device = member(session(p).account, p.get("sn"), true);
                String name = need(p, "name");
                if (name.length() > 32) {
                    throw new Failure(-40002, "The name is longer than 32 characters");
                }
                device.name = name;
                return null;
            }
            case V2 + "device/pin":
                return map("salt", member(session(p).account, p.get("sn"), false).pinSalt);
            case V2 + "device/pin/verify": {
                Device device = member(session(p).account, p.get("sn"), false);
                if (device.pinKey == null) {
                    throw new Failure(-40004, "The device has no PIN");
                }
                if (!device.pinKey.equals(p.get("key"))) {
                    throw new Failure(-45301, "Wrong PIN");
                }
                return null;
            }
            case V2 + "client/safebox/pin": {
                Box box = box(session(p), p);
                return map("salt", box.salt, "uid", String.valueOf(box.uid));
            }
            case V2 + "client/safebox/pin/modify":
                return modifySafePin(session(p), p);
            case V2 + "client/safebox/pin/verify": {
                Box box = box(session(p), p);
                if (box.salt.isEmpty() || !box.key.equals(p.get("key"))) {
                    throw new Failure(-45301, "Wrong PIN");
                }
                return null;
            }
            case V2 + "device/user/safebox": {
                Account a = session(p).account;
                Device device = member(a, p.get("sn"), false);
                List<Object> list = new ArrayList<>();
                for (Map.Entry<String, Box> entry : boxes.entrySet()) {
                    if (entry.getKey().startsWith(device.sn + "/") && entry.getValue().uid == a.uid) {
                        list.add(terminal(a, entry.getKey().substring(device.sn.length() + 1)));
                    }
                }
                return list;
            }
            case V2 + "device/user/clients": {
                Device device = member(session(p).account, p.get("sn"), false);
                Account user = user(device, p.get("uid"));
                List<Object> list = new ArrayList<>();
                for (String uuid : user.terminals.keySet()) {
                    list.add(terminal(user, uuid));
                }
                return list;
            }
            case V1 + "user/device/members": {
                Device device = member(session(p).account, p.get("sn"), false);
                List<Object> list = new ArrayList<>();
                for (Map.Entry<Integer, Integer> entry : device.members.entrySet()) {
                    Account a = byUid(entry.getKey());
                    list.add(map("uid", String.valueOf(a.uid), "admin", entry.getValue(), "is_delete", 0,
                            "plat_name", a.name, "user", map("username", a.name, "nickname", a.nickname, "phone", a.phone)));
                }
                return list;
            }
            case V1 + "user/remove":
                return remove(session(p).account, p);
            case V1 + "user/logout":
                drop(session(p));
                return null;
            case V2 + "oauth/lenovo/logoff":
            case V2 + "oauth/logoff":
                return deleteAccount(session(p), p);
            case V2 + "client/privacy":
                need(p, "appid");
                if (!List.of("app_perm_storage", "app_perm_camera", "app_perm_install", "srv_privacy").contains(p.get("content"))
                        || !List.of("grant", "ban").contains(p.get("action"))) {
                    throw new Failure(-40002, "Unknown content or action");
                }
                return null;
            case UPDATE + "smartstorage.json": {
                List<Object> list = new ArrayList<>();
                for (String[] release : releases()) {
                    list.add(map("channel", release[0], "verNo", release[1], "version", release[2],
                            "url", "https://update.example" + UPDATE + "smartstorage-" + release[1] + ".apk",
                            "md5", md5(pack(release)), "size", pack(release).length, "desc", "Version " + release[2]));
                }
                return list;
            }
            case "/banner/config_smb.json": {
                List<Object> list = new ArrayList<>();
                String[] titles = banners();
                for (int i = 0; i < titles.length; i++) {
                    list.add(map("title", titles[i], "pic", "https://edgeserver.example/banner/" + i + ".png",
                            "picPad", "https://edgeserver.example/banner/" + i + "_pad.png"));
                }
                return list;
            }
            default:
                return file(path);
        }
    }

    private static Object login(Map<String, String> p) {
        need(p, "appid");
        String platId = need(p, "plat_id");
        String uuid = need(p, "client_uuid");
        Ticket ticket = tickets.remove(p.get("code"));
        if (ticket == null || ticket.expires < now() || !ticket.account.platId.equals(platId)
                || !accounts.containsValue(ticket.account)) {
            throw new Failure(-41005, "The sign-in ticket is missing, expired or not this account's");
        }
        Account a = ticket.account;
        a.loginAt = now();
        a.terminals.put(uuid, p.getOrDefault("client_name", p.getOrDefault("client_model", "android")));
        Session session = new Session(a, uuid);
        Map<String, Object> data = tokens(session);
        data.put("user", map("uid", String.valueOf(a.uid), "nickname", a.nickname, "avatar", "", "phone", a.phone,
                "login_at", a.loginAt));
        data.put("devices", deviceList(a));
        return data;
    }

    private static Object refresh(Map<String, String> p) {
        Session old = refreshes.get(p.get("token"));
        if (old == null || old.refreshExpires < now()) {
            throw new Failure(401, -40001, "Invalid refresh token");
        }
        drop(old);
        return tokens(new Session(old.account, old.uuid));
    }

    private static Object bind(Account a, String sn) {
        if (sn == null || !sn.matches("[A-Za-z0-9]{6,32}")) {
            throw new Failure(-45006, "Bad serial number");
        }
        // Any well-formed serial number names a device; one not seen yet is offline.
        Device device = devices.computeIfAbsent(sn, Device::new);
        if (device.members.containsValue(1)) {
            throw new Failure(-45002, "The device is already bound");
        }
        device.members.clear();
        device.members.put(a.uid, 1);
        return null;
    }

    private static Object modifySafePin(Session session, Map<String, String> p) {
        Device device = member(session.account, p.get("sn"), false);
        String uuid = need(p, "uuid");
        String salt = need(p, "salt");
        String key = need(p, "key");
        Box box = boxes.get(device.sn + "/" + uuid);
        if (box != null && !box.salt.isEmpty()) {
            // A PIN that is set is replaced only by its owner, with a fresh sign-in ticket.
            Ticket ticket = tickets.remove(p.get("code"));
            if (box.uid != session.account.uid) {
                throw new Failure(-40003, "The safe box belongs to another account");
            }
            if (ticket == null || ticket.expires < now() || ticket.account != session.account) {
                throw new Failure(-41005, "Sign in again to reset the PIN");
            }
        }
        boxes.put(device.sn + "/" + uuid, new Box(session.account.uid, salt, key));
        return null;
    }

    private static Object remove(Account a, Map<String, String> p) {
        Device device = member(a, p.get("sn"), false);
        Account user = user(device, p.get("del_uid"));
        if (user != a && device.members.get(a.uid) != 1) {
            throw new Failure(-40003, "Only the device's admin may remove others");
        }
        if (device.members.get(user.uid) == 1) {
            device.members.clear();
        } else {
            device.members.remove(user.uid);
        }
        return null;
    }

    private static Object deleteAccount(Session session, Map<String, String> p) {
        need(p, "appid");
        Ticket ticket = tickets.remove(p.get("code"));
        Account a = session.account;
        if (ticket == null || ticket.expires < now() || ticket.account != a) {
            throw new Failure(-41005, "The sign-in ticket is missing, expired or not this account's");
        }
        accounts.remove(a.name);
        sessions.values().removeIf(s -> s.account == a);
        refreshes.values().removeIf(s -> s.account == a);
        for (Device device : devices.values()) {
            Integer admin = device.members.remove(a.uid);
            if (admin != null && admin == 1) {
                device.members.clear();
            }
        }
        boxes.values().removeIf(box -> box.uid == a.uid);
        return null;
    }

    private static Object file(String path) {
        if (path.startsWith(UPDATE + "smartstorage-") && path.endsWith(".apk")) {
            for (String[] release : releases()) {
                if (path.equals(UPDATE + "smartstorage-" + release[1] + ".apk")) {
                    return pack(release);
                }
            }
        } else if (path.matches("/banner/\\d+(_pad)?\\.png")) {
            int i = Integer.parseInt(path.replaceAll("\\D", ""));
            if (i < banners().length) {
                return picture(i, path.contains("_pad"));
            }
        }
        throw new Failure(404, -40004, "Not found: " + path);
    }

    private static Session session(Map<String, String> p) {
        Session session = sessions.get(p.get("token"));
        if (session == null || session.expires < now()) {
            throw new Failure(401, -40001, TOKEN_ERROR);
        }
        return session;
    }

    private static Device known(String sn) {
        Device device = sn == null ? null : devices.get(sn);
        if (device == null) {
            throw new Failure(-45004, "Device not found");
        }
        return device;
    }

    private static Device member(Account a, String sn, boolean admin) {
        Device device = known(sn);
        Integer flag = device.members.get(a.uid);
        if (flag == null || (admin && flag != 1)) {
            throw new Failure(-40003, admin ? "Only the device's admin may do this" : "Not a member of this device");
        }
        return device;
    }

    private static Account user(Device device, String uid) {
        Account user = uid == null || !uid.matches("\\d{1,9}") ? null : byUid(Integer.parseInt(uid));
        if (user == null || !device.members.containsKey(user.uid)) {
            throw new Failure(-41001, "No such user on this device");
        }
        return user;
    }

    private static Invite invite(Account a, String code) {
        Invite invite = code == null ? null : invites.get(code);
        if (invite == null || invite.expires < now() || !Integer.valueOf(1).equals(invite.device.members.get(invite.by))) {
            throw new Failure(-41010, "Invalid invite code");
        }
        if (invite.used) {
            throw new Failure(-41011, "The invite code has been used");
        }
        if (invite.device.members.containsKey(a.uid)) {
            throw new Failure(-41012, "Already a member of this device");
        }
        return invite;
    }

    private static Box box(Session session, Map<String, String> p) {
        Device device = member(session.account, p.get("sn"), false);
        Box box = boxes.get(device.sn + "/" + need(p, "uuid"));
        if (box == null) {
            throw new Failure(-40004, "The safe box is not built");
        }
        return box;
    }

    private static Map<String, Object> terminal(Account a, String uuid) {
        return map("uuid", uuid, "uid", String.valueOf(a.uid), "client", "android",
                "display_name", a.terminals.getOrDefault(uuid, uuid), "ouname", a.name, "opid", a.platId);
    }

    private static List<Object> deviceList(Account a) {
        String port = System.getProperty("standin.device.port", "80");
        List<Object> list = new ArrayList<>();
        for (Device d : devices.values()) {
            Integer admin = d.members.get(a.uid);
            if (admin == null) {
                continue;
            }
            String domain = d.sn.toLowerCase() + ".device.example";
            Map<String, Object> link = map("sid", "sid-" + d.sn, "platform", "agora", "domain", domain, "sn", d.sn,
                    "tag", "", "state", d.online ? 1 : 0, "create_at", d.createAt, "update_at", d.createAt);
            Map<String, Object> device = map("sn", d.sn, "name", d.name, "wanIp", "127.0.0.1", "lanip", "127.0.0.1",
                    "lanPort", port, "api_port", port, "domain", domain);
            list.add(map("uid", String.valueOf(a.uid), "sn", d.sn, "name", d.name, "domain", domain, "admin", admin,
                    "is_delete", 0, "create_at", d.createAt, "access_at", now(), "device", device, "link", List.of(link)));
        }
        return list;
    }

    private static Map<String, Object> tokens(Session session) {
        return map("access_token", session.access, "refresh_token", session.refresh,
                "at_expires_in", session.expires - now(), "rt_expires_in", REFRESH_TTL);
    }

    private static void drop(Session session) {
        sessions.remove(session.access);
        refreshes.remove(session.refresh);
    }

    /** standin.releases: channel:verNo:version entries, comma separated. */
    private static List<String[]> releases() {
        List<String[]> list = new ArrayList<>();
        for (String entry : System.getProperty("standin.releases", "release:1:1.0").split(",")) {
            if (entry.split(":").length == 3) {
                list.add(entry.split(":"));
            }
        }
        return list;
    }

    /** The package a release serves. */
    private static byte[] pack(String[] release) {
        // Serves one line of text naming the release, not an installable Android package, though
        // handle labels it application/vnd.android.package-archive. The md5 and size listed in
        // smartstorage.json are computed from these same bytes, so they match what is downloaded.
        return ("Edge Storage " + release[2] + " (" + release[1] + ")\n").getBytes(StandardCharsets.UTF_8);
    }

    /** standin.banners: banner titles, separated by '|'. */
    private static String[] banners() {
        return System.getProperty("standin.banners", "Getting started|Back up your phone|The safe box").split("\\|");
    }

    /** One solid colour per banner; the pad picture is wider. */
    private static byte[] picture(int i, boolean pad) {
        // Banners are made here as single-colour PNGs, 32×16 or 64×16 for the pad picture, with
        // the colour picked by index modulo four; for example, banner 5 gets the second colour.
        int[] colours = {0x1E88E5, 0x43A047, 0xFB8C00, 0x8E24AA};
        BufferedImage image = new BufferedImage(pad ? 64 : 32, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, colours[i % colours.length]);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Account account(String name) {
        return accounts.computeIfAbsent(name, Account::new);
    }

    private static Account byUid(int uid) {
        for (Account a : accounts.values()) {
            if (a.uid == uid) {
                return a;
            }
        }
        return null;
    }

    private static String need(Map<String, String> p, String key) {
        String value = p.get(key);
        if (value == null || value.isEmpty()) {
            throw new Failure(-40002, "Missing parameter: " + key);
        }
        return value;
    }

    private static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String random() {
        return String.format("%032x", new java.math.BigInteger(128, RANDOM));
    }

    private static class Failure extends RuntimeException {
        final int status;
        final int code;

        Failure(int code, String msg) {
            this(200, code, msg);
        }

        Failure(int status, int code, String msg) {
            super(msg);
            this.status = status;
            this.code = code;
        }
    }

    private static class Account {
        final int uid = nextUid++;
        final String name;
        final String platId = String.valueOf(10000000 + uid);
        final String nickname;
        final String phone;
        long loginAt;
        /** Terminal uuid to its name, from the account's sign-ins. */
        final Map<String, String> terminals = new LinkedHashMap<>();

        Account(String name) {
            this.name = name;
            this.nickname = name.contains("@") ? name.substring(0, name.indexOf('@')) : name;
            this.phone = name.matches("\\+?\\d+") ? name : "";
        }
    }

    private static class Ticket {
        final String st = random();
        final Account account;
        final long expires = now() + TICKET_TTL;

        Ticket(Account account) {
            this.account = account;
        }
    }

    private static class Session {
        final Account account;
        final String uuid;
        final String access = random();
        final String refresh = random();
        final long expires = now() + Long.getLong("standin.token.ttl", 7200);
        final long refreshExpires = now() + REFRESH_TTL;

        Session(Account account, String uuid) {
            this.account = account;
            this.uuid = uuid;
            sessions.put(access, this);
            refreshes.put(refresh, this);
        }
    }

    private static class Device {
        final String sn;
        String name = "Edge Storage";
        final long createAt = now();
        boolean online;
        /** Member uid to admin flag (1 for the account the device is bound to). */
        final Map<Integer, Integer> members = new LinkedHashMap<>();
        String pinSalt = "";
        String pinKey;

        Device(String sn) {
            this.sn = sn;
        }
    }

    private static class Invite {
        final String code;
        final Device device;
        final int by;
        final String remark;
        final long expires = now() + INVITE_TTL;
        boolean used;

        Invite(Device device, Account by, String remark) {
            StringBuilder code = new StringBuilder();
            while (code.length() < 8) {
                code.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(RANDOM.nextInt(32)));
            }
            this.code = code.toString();
            this.device = device;
            this.by = by.uid;
            this.remark = remark;
        }
    }

    private static class Box {
        final int uid;
        final String salt;
        final String key;

        Box(int uid, String salt, String key) {
            this.uid = uid;
            this.salt = salt;
            this.key = key;
        }
    }
}
