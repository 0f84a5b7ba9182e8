package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in part: the storage device's files, over a folder on this machine (see DeviceServer).
 * Device paths use backslashes ("public\a\b.jpg"; a directory is given out ending in "\"), and "/"
 * is taken too. Top folders: public (area 8), backup\<uuid> (phone backups), safebox\<uuid> (area
 * 2), any other folder is a PC share (area 1); thumb (thumbnails, ".tb_<name>.jpg" beside the
 * file's path) and avatar are the device's own and are never listed.
 */
class DeviceFiles {
    /** What an upload told about a file: its owner, duration and upload time (seconds). */
    static class Meta {
        int uid;
        int duration;
        long uptime;
    }

    private static final List<String> PIC = Arrays.asList("png", "jpg", "gif", "jpeg", "bmp", "heic", "tif", "tiff");
    private static final List<String> VIDEO = Arrays.asList("m2ts", "divx", "mpeg", "mpg", "vob", "webm", "m4v",
            "mts", "ts", "tivo", "f4v", "hevc", "mp4", "avi", "rmvb", "3gp", "rm", "asf", "wmv", "flv", "mov", "mkv", "mpe");
    private static final List<String> AUDIO = Arrays.asList("mp3", "m4a", "flac", "ape", "fla", "flc", "acc", "wav",
            "amr", "awm", "wma", "ogg", "xmf", "mid", "3gpp");
    /** Document extensions and the document kind ("doc", "xls", "ppt", "pdf", "txt") each is. */
    private static final Map<String, String> DOC = new HashMap<>();

    static {
        for (String e : new String[]{"doc", "docx", "wps", "wpt"}) DOC.put(e, "doc");
        for (String e : new String[]{"xls", "xlsx", "csv"}) DOC.put(e, "xls");
        for (String e : new String[]{"ppt", "pptx", "dps", "dpt", "pps", "pot"}) DOC.put(e, "ppt");
        DOC.put("pdf", "pdf");
        DOC.put("txt", "txt");
    }

    final File root;
    final Map<String, Meta> meta = new HashMap<>();
    /** Owner uid of each backup client id, from the backup registry (0 when unknown). */
    private final Map<String, DeviceServer.Backup> backups;

    DeviceFiles(File root, Map<String, DeviceServer.Backup> backups) {
        this.root = root;
        this.backups = backups;
        root.mkdirs();
    }

    /** "a/b\\c\" becomes "a\b\c"; "" is the top. */
    static String norm(String path) {
        StringBuilder sb = new StringBuilder();
        for (String s : (path == null ? "" : path).replace('/', '\\').split("\\\\")) {
            if (s.isEmpty() || s.equals(".")) continue;
            if (s.equals("..")) throw new Fail(-40002, "Invalid path: " + path);
            if (sb.length() > 0) sb.append('\\');
            sb.append(s);
        }
        return sb.toString();
    }

    static String top(String p) {
        int i = p.indexOf('\\');
        return i < 0 ? p : p.substring(0, i);
    }

    static String parent(String p) {
        int i = p.lastIndexOf('\\');
        return i < 0 ? "" : p.substring(0, i);
    }

    static String name(String p) {
        return p.substring(p.lastIndexOf('\\') + 1);
    }

    static String child(String dir, String name) {
        return dir.isEmpty() ? name : dir + "\\" + name;
    }

    static boolean internal(String p) {
        return top(p).equals("thumb") || top(p).equals("avatar");
    }

    static int area(String p) {
        switch (top(p)) {
            case "public":
                return 8;
            case "safebox":
                return 2;
            case "backup":
                return 0;
            default:
                return 1;
        }
    }

    /** The client id of a path under backup\<uuid>\ or safebox\<uuid>\, else "". */
    static String uuid(String p) {
        String[] s = p.split("\\\\");
        return s.length > 1 && (s[0].equals("backup") || s[0].equals("safebox")) ? s[1] : "";
    }

    private static String ext(String name) {
        int i = name.lastIndexOf('.');
        return i < 0 ? "" : name.substring(i + 1).toLowerCase(Locale.ROOT);
    }

    /** The file type by extension: pic, video, audio, doc or other. */
    static String type(String name) {
        String e = ext(name);
        return PIC.contains(e) ? "pic" : VIDEO.contains(e) ? "video" : AUDIO.contains(e) ? "audio"
                : DOC.containsKey(e) ? "doc" : "other";
    }

    /**
     * Whether a file matches one of the types asked for ("all", a type or a document kind); a
     * document matches by its kind, so "doc" asks for word-processor files.
     */
    static boolean isType(String name, List<String> types) {
        String t = DOC.containsKey(ext(name)) ? DOC.get(ext(name)) : type(name);
        for (String want : types) {
            if (want.equalsIgnoreCase("all") || want.equalsIgnoreCase(t)) {
                return true;
            }
        }
        return false;
    }

    File file(String path) {
        String p = norm(path);
        return p.isEmpty() ? root : new File(root, p.replace('\\', File.separatorChar));
    }

    File existing(String path) {
        File f = file(path);
        if (!f.exists()) throw new Fail(-40004, "File not found: " + path);
        return f;
    }

    static String thumbOf(String p) {
        return child("thumb\\" + parent(p), ".tb_" + name(p) + ".jpg");
    }

    /** The uid of a backup or safe box client id's owner, or 0. */
    int owner(String p) {
        DeviceServer.Backup b = backups.get(uuid(p));
        return b == null ? 0 : b.uid;
    }

    /** Whether this user may see the path: other users' backups and safe boxes need an admin. */
    boolean visible(String p, int uid, boolean admin) {
        int owner = owner(p);
        return admin || owner == 0 || owner == uid;
    }

    /** The OneFile JSON of a path (field names as OneFile has them; times in seconds). */
    JsonObject json(String p) {
        File f = file(p);
        boolean dir = f.isDirectory();
        Meta m = meta.get(p);
        long time = f.lastModified() / 1000;
        JsonObject o = new JsonObject();
        o.addProperty("id", p.hashCode() & 0x7fffffff);
        o.addProperty("uid", String.valueOf(m != null ? m.uid : owner(p)));
        o.addProperty("uuid", uuid(p));
        o.addProperty("path", dir ? p + "\\" : p);
        o.addProperty("name", name(p));
        o.addProperty("type", dir ? "dir" : type(p));
        o.addProperty("size", dir ? 0 : f.length());
        o.addProperty("hidden", name(p).startsWith(".") ? 1 : 0);
        o.addProperty("md5", "");
        o.addProperty("duration", m != null ? m.duration : 0);
        o.addProperty("cttime", time);
        o.addProperty("modtime", time);
        o.addProperty("uptime", m != null ? m.uptime : time);
        o.addProperty("sttime", time);
        o.addProperty("star", 0);
        o.addProperty("srcDir", parent(p));
        o.addProperty("isUserDelete", 0);
        o.addProperty("fDelete", 0);
        o.addProperty("area", area(p));
        return o;
    }

    /** The artist and album of an MP3's ID3v1 tag (its last 128 bytes); "" each when it has none. */
    String[] tags(String p) {
        String[] t = {"", ""};
        File f = file(p);
        if (f.length() < 128) return t;
        byte[] b = new byte[128];
        try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
            in.seek(f.length() - 128);
            in.readFully(b);
        } catch (IOException e) {
            return t;
        }
        if (b[0] == 'T' && b[1] == 'A' && b[2] == 'G') {
            t[0] = new String(b, 33, 30, StandardCharsets.ISO_8859_1).replace("\0", "").trim();
            t[1] = new String(b, 63, 30, StandardCharsets.ISO_8859_1).replace("\0", "").trim();
        }
        return t;
    }

    /** NAME_ASC, TIME_DESC, cttime_desc... in either case; directories first if asked. */
    static Comparator<JsonObject> order(String order, boolean dirFirst) {
        String o = order == null ? "" : order.toLowerCase(Locale.ROOT);
        String field = o.startsWith("size") ? "size" : o.startsWith("duration") ? "duration"
                : o.startsWith("time") || o.startsWith("cttime") ? "cttime" : o.startsWith("sttime") ? "sttime"
                : o.startsWith("modtime") ? "modtime" : o.startsWith("uptime") ? "uptime" : "name";
        Comparator<JsonObject> c = field.equals("name")
                ? Comparator.comparing(j -> j.get("name").getAsString().toLowerCase(Locale.ROOT))
                : Comparator.comparingLong(j -> j.get(field).getAsLong());
        if (o.endsWith("desc")) c = c.reversed();
        return dirFirst ? Comparator.<JsonObject, Boolean>comparing(j -> !"dir".equals(j.get("type").getAsString())).thenComparing(c) : c;
    }

    /** The listed children of a directory (no dot files, none of the device's own folders). */
    List<String> children(String p) {
        List<String> out = new ArrayList<>();
        String[] names = file(p).list();
        if (names == null) return out;
        for (String n : names) {
            String c = child(p, n);
            if (!n.startsWith(".") && !internal(c)) out.add(c);
        }
        return out;
    }

    /** Every file and directory below a path, depth first. */
    void walk(String p, List<String> out) {
        for (String c : children(p)) {
            out.add(c);
            if (file(c).isDirectory()) walk(c, out);
        }
    }

    /** The files below a path that this user may see; the safe boxes only when asked from inside one. */
    List<String> files(String p, int uid, boolean admin) {
        List<String> all = new ArrayList<>();
        walk(p, all);
        all.removeIf(c -> file(c).isDirectory() || !visible(c, uid, admin) || (!p.startsWith("safebox") && c.startsWith("safebox\\")));
        return all;
    }

    static String format(long seconds, String pattern) {
        return new SimpleDateFormat(pattern, Locale.ROOT).format(new Date(seconds * 1000));
    }

    static JsonObject paged(List<JsonObject> files, int page, int num) {
        int pages = num <= 0 ? 1 : (files.size() + num - 1) / num;
        JsonArray arr = new JsonArray();
        int from = num <= 0 ? 0 : page * num;
        for (int i = from; i < files.size() && (num <= 0 || i < from + num); i++) arr.add(files.get(i));
        JsonObject o = new JsonObject();
        o.addProperty("total", files.size());
        o.addProperty("pages", pages);
        o.addProperty("page", page);
        o.add("files", arr);
        return o;
    }

    long size(File f) {
        if (!f.isDirectory()) return f.length();
        long s = 0;
        File[] cs = f.listFiles();
        if (cs != null) for (File c : cs) s += size(c);
        return s;
    }

    void delete(String p) {
        deleteTree(existing(p));
        deleteTree(file("thumb\\" + p));
        deleteTree(file(thumbOf(p)));
        meta.keySet().removeIf(k -> k.equals(p) || k.startsWith(p + "\\"));
    }

    static void deleteTree(File f) {
        File[] cs = f.listFiles();
        if (cs != null) for (File c : cs) deleteTree(c);
        f.delete();
    }

    /** Moves a file or directory with its thumbnails and what the device knows of it. */
    void move(String from, String to) {
        File src = existing(from);
        File dst = file(to);
        if (dst.exists()) throw new Fail(-40005, "File exists: " + to);
        boolean dir = src.isDirectory();
        try {
            dst.getParentFile().mkdirs();
            Files.move(src.toPath(), dst.toPath());
            File thumb = file(dir ? "thumb\\" + from : thumbOf(from));
            if (thumb.exists()) {
                File t = file(dir ? "thumb\\" + to : thumbOf(to));
                t.getParentFile().mkdirs();
                Files.move(thumb.toPath(), t.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            throw new Fail(-40000, "Move failed: " + e.getMessage());
        }
        Map<String, Meta> moved = new HashMap<>();
        for (Iterator<Map.Entry<String, Meta>> it = meta.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Meta> e = it.next();
            if (e.getKey().equals(from) || e.getKey().startsWith(from + "\\")) {
                moved.put(to + e.getKey().substring(from.length()), e.getValue());
                it.remove();
            }
        }
        meta.putAll(moved);
    }

    /** Writes a small JPEG thumbnail of an uploaded picture (a copy when it can't be decoded). */
    void makeThumb(String p) {
        File src = file(p);
        File dst = file(thumbOf(p));
        dst.getParentFile().mkdirs();
        try {
            BufferedImage img = ImageIO.read(src);
            if (img == null) {
                Files.copy(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
                return;
            }
            double k = Math.min(1.0, 320.0 / Math.max(img.getWidth(), img.getHeight()));
            int w = Math.max(1, (int) (img.getWidth() * k));
            int h = Math.max(1, (int) (img.getHeight() * k));
            BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = out.createGraphics();
            g.drawImage(img, 0, 0, w, h, java.awt.Color.WHITE, null);
            g.dispose();
            ImageIO.write(out, "jpg", dst);
        } catch (IOException | RuntimeException e) {
            dst.delete();
        }
    }
}
