/*
 * Prepares Android inputs for a plain Java build: each AAR under target/aar-deps is unpacked, its
 * compiled classes are copied into target/classes and its resources are patched in place. The
 * app's R.java is then read so that every resource id it holds is pinned through a generated
 * public.xml and ids.xml. aapt packages all resource trees with those pins, and the R.java it
 * emits is copied under each AAR package. Outputs are deleted and rebuilt on every run;
 * target/aar-classes.list records which class files came from AARs, so the next run removes just
 * those.
 */
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step, run by exec-maven-plugin before compiling: makes what Android's Gradle plugin would.
 * 1. Unpacks each AAR of target/aar-deps; its classes.jar and libs/*.jar go into target/classes.
 * 2. Rewrites the AARs' res for Debian's aapt (v1, framework API 29).
 * 3. Pins the app's resources to the ids of the checked-in R.java (public.xml, ids.xml).
 * 4. Runs aapt: target/app.ap_ for Robolectric, and the R classes of the AAR packages.
 * Usage: java build/PrepareAndroid.java &lt;project dir&gt;
 */
public class PrepareAndroid {
    /**
     * The framework resource package passed to aapt with -I, so that android: attributes, styles
     * and ids resolve against it.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    /**
     * Highest API level that package covers. rewriteRes drops resource directories qualified above
     * it: values-v31 goes, values-v29 stays.
     */
    static final int MAX_API = 29;

    public static void main(String[] args) throws Exception {
        // Defaults to the current directory. Normalizing keeps the paths derived from it
        // comparable with the normalized entry paths that unzip and unzipClasses check with
        // startsWith.
        Path base = Path.of(args.length > 0 ? args[0] : ".").toAbsolutePath().normalize();
        Path target = base.resolve("target");
        Path classes = target.resolve("classes");
        Path aarDir = target.resolve("aar");
        Path genRes = target.resolve("aapt-res");
        Path genSrc = target.resolve("generated-sources/aapt");
        // Relative names of every class file this step copied into target/classes, one per line.
        Path unpackedList = target.resolve("aar-classes.list");

        // Clean this step's own outputs.
        if (Files.exists(unpackedList)) {
            // Only the listed files are removed, so classes compiled from the project's own
            // sources stay; directories made for AAR classes are left in place.
            for (String line : Files.readAllLines(unpackedList)) {
                Files.deleteIfExists(classes.resolve(line));
            }
        }
        delete(aarDir);
        delete(genRes);
        delete(genSrc);
        Files.createDirectories(classes);
        Files.createDirectories(genSrc);

        List<Path> aars = new ArrayList<>();
        Path deps = target.resolve("aar-deps");
        if (Files.isDirectory(deps)) {
            try (Stream<Path> s = Files.list(deps)) {
                // Sorted by file name, so the unpack order is the same on every run. This fixes
                // which AAR wins when two jars carry the same class file, and the order of
                // resource trees and packages.
                s.filter(p -> p.toString().endsWith(".aar")).sorted().forEach(aars::add);
            }
        }

        List<String> unpacked = new ArrayList<>();
        List<Path> aarRes = new ArrayList<>();
        Set<String> packages = new LinkedHashSet<>();
        for (Path aar : aars) {
            // Strips only a trailing .aar: core-1.9.0.aar unpacks into target/aar/core-1.9.0.
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = aarDir.resolve(name);
            unzip(aar, dir);
            Path jar = dir.resolve("classes.jar");
            if (Files.exists(jar)) unzipClasses(jar, classes, unpacked);
            Path libs = dir.resolve("libs");
            if (Files.isDirectory(libs)) {
                try (Stream<Path> s = Files.list(libs)) {
                    // The stream is adapted to an Iterable so that the loop body may throw
                    // IOException, which a forEach lambda cannot.
                    for (Path l : (Iterable<Path>) s.filter(p -> p.toString().endsWith(".jar"))::iterator) {
                        unzipClasses(l, classes, unpacked);
                    }
                }
            }
            Path res = dir.resolve("res");
            // An AAR whose res holds no regular files adds neither a resource tree nor a package,
            // so aapt gets no -S for it and no R copy is written for it.
            if (Files.isDirectory(res) && hasFiles(res)) {
                rewriteRes(res);
                aarRes.add(res);
                // An AAR with resources must carry AndroidManifest.xml, or readString throws. A
                // manifest without a package attribute still adds its res, but gets no R copy.
                String manifest = Files.readString(dir.resolve("AndroidManifest.xml"));
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
                // The set keeps each package once, in AAR order.
                if (m.find()) packages.add(m.group(1));
            }
        }
        // Written only after every AAR has been unpacked, as the list the next run deletes.
        Files.write(unpackedList, unpacked);

        // Resources the app's R.java names, and pins for those that some res defines.
        Path appRes = base.resolve("src/main/res");
        // Maps a resource type to the names some tree defines. It is filled after rewriteRes, so
        // ids converted from <id> tags and dropped API directories are already reflected.
        Map<String, Set<String>> defined = new TreeMap<>();
        List<Path> allRes = new ArrayList<>();
        // App res comes first, so in the name lookup below an app definition is found before an
        // AAR one.
        if (Files.isDirectory(appRes)) allRes.add(appRes);
        allRes.addAll(aarRes);
        for (Path r : allRes) collectDefined(r, defined);

        Path rJava = base.resolve("src/main/java/com/lenovo/smbedgeserver/R.java");
        StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        StringBuilder ids = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        String type = null;
        Pattern cls = Pattern.compile("public static final class (\\w+)");
        Pattern field = Pattern.compile("public static final int (\\w+) = (\\d+);");
        // Walks R.java line by line. A class line sets the current type, and each int field after
        // it counts as a resource of that type.
        for (String line : Files.readAllLines(rJava)) {
            Matcher c = cls.matcher(line);
            if (c.find()) {
                type = c.group(1);
                continue;
            }
            Matcher f = field.matcher(line);
            // Styleable ints are attribute indexes, not resource ids, so they are never pinned.
            // Only decimal values match the field pattern.
            if (type == null || type.equals("styleable") || !f.find()) continue;
            String name = f.group(1);
            // Worked example: 2131034112 becomes 0x7f050000.
            String hex = String.format("0x%08x", Long.parseLong(f.group(2)));
            Set<String> names = defined.getOrDefault(type, Set.of());
            String real = null;
            // Every id field is declared in ids.xml and pinned, whether or not some res defines
            // it, so aapt always knows the name.
            if (type.equals("id")) {
                real = name;
                ids.append("  <item type=\"id\" name=\"").append(name).append("\"/>\n");
            } else {
                // R field names have '.' and ':' turned into '_', so a defined name is matched by
                // mapping it the same way: style Theme.App.Dark matches field Theme_App_Dark. The
                // first match in insertion order wins.
                for (String n : names) {
                    if (n.replace('.', '_').replace(':', '_').equals(name)) {
                        real = n;
                        break;
                    }
                }
            }
            // A field whose name no tree defines gets no pin.
            if (real != null) {
                pub.append("  <public type=\"").append(type).append("\" name=\"").append(real)
                        .append("\" id=\"").append(hex).append("\"/>\n");
            }
        }
        pub.append("</resources>\n");
        ids.append("</resources>\n");
        // genRes is a resource tree of its own and is passed first with -S below.
        Files.createDirectories(genRes.resolve("values"));
        Files.writeString(genRes.resolve("values/public.xml"), pub);
        Files.writeString(genRes.resolve("values/ids.xml"), ids);

        // aapt: the app's R is the checked-in one, so its generated copy goes to a throwaway package.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", FRAMEWORK,
                "-F", target.resolve("app.ap_").toString(),
                "-J", genSrc.toString(),
                "--custom-package", "aapt.unused"));
        // --extra-packages is added only when at least one AAR had resources and a package.
        if (!packages.isEmpty()) {
            cmd.add("--extra-packages");
            cmd.add(String.join(":", packages));
        }
        cmd.add("-S");
        cmd.add(genRes.toString());
        // Each tree gets its own -S, in the order: app res, then AARs in sorted order.
        for (Path r : allRes) {
            cmd.add("-S");
            cmd.add(r.toString());
        }
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) {
            cmd.add("-A");
            cmd.add(assets.toString());
        }
        // inheritIO sends aapt's output and errors to the build's console.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) {
            System.err.println("aapt failed: " + String.join(" ", cmd));
            // Exit code 1 makes the calling build step fail.
            System.exit(1);
        }
        // With a custom package aapt v1 writes one R.java into -J itself, whatever the package:
        // copy it into each AAR package, with the field that androidx.core's ColorStateListItem
        // lost with android:lStar (API 31) pointing at the index of lStar.
        Path generated = genSrc.resolve("R.java");
        // If no ColorStateListItem_lStar field exists, replaceFirst leaves the text unchanged and
        // no alias is added.
        String r = Files.readString(generated)
                .replaceFirst("(public static final int ColorStateListItem_lStar = \\d+;)",
                        "$1\n        public static final int ColorStateListItem_android_lStar = ColorStateListItem_lStar;");
        // Removed so that only the per-package copies remain among the generated sources.
        Files.delete(generated);
        for (String pkg : packages) {
            Path out = genSrc.resolve(pkg.replace('.', '/')).resolve("R.java");
            Files.createDirectories(out.getParent());
            // Only the first package declaration is replaced, giving each copy the package of its
            // AAR.
            Files.writeString(out, r.replaceFirst("package [\\w.]+;", "package " + pkg + ";"));
        }
    }

    /** aapt v1 knows neither {@code <id name=…/>} nor attributes newer than its framework. */
    static void rewriteRes(Path res) throws IOException {
        // Directories come first. A -vN qualifier counts only when followed by '-' or the end of
        // the name, so values-v31 and values-night-v31 are deleted whole.
        try (Stream<Path> s = Files.list(res)) {
            for (Path d : (Iterable<Path>) s::iterator) {
                Matcher m = Pattern.compile("-v(\\d+)(?:$|-)").matcher(d.getFileName().toString());
                if (m.find() && Integer.parseInt(m.group(1)) > MAX_API) {
                    delete(d);
                }
            }
        }
        try (Stream<Path> s = Files.walk(res)) {
            for (Path f : (Iterable<Path>) s.filter(x -> x.toString().endsWith(".xml"))::iterator) {
                String xml = Files.readString(f);
                // Turns each <id name=…> into an <item type="id"> declaration. Then it removes the
                // lStar attr declaration and every lStar attribute, together with the whitespace
                // before them.
                String out = xml.replaceAll("<id name=", "<item type=\"id\" name=")
                        .replaceAll("\\s*<attr name=\"android:lStar\"\\s*/>", "")
                        .replaceAll("\\s*android:lStar=\"[^\"]*\"", "");
                // Only files whose text changed are rewritten.
                if (!out.equals(xml)) Files.writeString(f, out);
            }
        }
    }

    /**
     * Opening tags of values-file entries: group 1 is the tag name, group 2 the rest of the tag up
     * to '>'.
     */
    static final Pattern VALUE = Pattern.compile(
            "<(string|color|dimen|style|integer|bool|array|string-array|integer-array|attr|plurals|fraction|drawable|item)\\b([^>]*)>");

    /**
     * Adds every resource a res tree defines, type by type, into the shared map through add.
     */
    static void collectDefined(Path res, Map<String, Set<String>> defined) throws IOException {
        try (Stream<Path> s = Files.list(res)) {
            for (Path d : (Iterable<Path>) s.filter(Files::isDirectory)::iterator) {
                // The type is the directory name up to the first '-': drawable-hdpi gives
                // drawable, values-v21 gives values.
                String type = d.getFileName().toString().split("-")[0];
                try (Stream<Path> fs = Files.list(d)) {
                    for (Path f : (Iterable<Path>) fs::iterator) {
                        String file = f.getFileName().toString();
                        if (!type.equals("values")) {
                            // Outside values each file defines one resource, named by the file
                            // name without its extension. A .9 before the extension is dropped
                            // too, so btn.9.png and btn.xml both give btn.
                            add(defined, type, file.replaceAll("(\\.9)?\\.[^.]+$", ""));
                            continue;
                        }
                        if (!file.endsWith(".xml")) continue;
                        Matcher m = VALUE.matcher(Files.readString(f));
                        while (m.find()) {
                            String tag = m.group(1);
                            String attrs = m.group(2);
                            Matcher n = Pattern.compile("\\bname=\"([^\"]+)\"").matcher(attrs);
                            // Tags without a name are skipped, as are android: names, which refer
                            // to framework attributes.
                            if (!n.find() || n.group(1).startsWith("android:")) continue;
                            String t = switch (tag) {
                                case "string-array", "integer-array" -> "array";
                                // An <item> counts only with a type attribute, such as the <item
                                // type="id"> that rewriteRes writes. Items inside styles have none
                                // and yield null, so they are not added.
                                case "item" -> {
                                    Matcher tt = Pattern.compile("\\btype=\"([^\"]+)\"").matcher(attrs);
                                    yield tt.find() ? tt.group(1) : null;
                                }
                                default -> tag;
                            };
                            if (t != null) add(defined, t, n.group(1));
                        }
                    }
                }
            }
        }
    }

    /**
     * The set for a type keeps each name once, in first-seen order, however many qualifier
     * directories repeat it.
     */
    static void add(Map<String, Set<String>> m, String type, String name) {
        m.computeIfAbsent(type, k -> new LinkedHashSet<>()).add(name);
    }

    /**
     * Returns true as soon as any regular file turns up anywhere under dir; a tree of empty
     * directories gives false.
     */
    static boolean hasFiles(Path dir) throws IOException {
        try (Stream<Path> s = Files.walk(dir)) {
            return s.anyMatch(Files::isRegularFile);
        }
    }

    /**
     * Extracts every entry of an archive below a directory, replacing existing files.
     */
    static void unzip(Path zip, Path to) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path out = to.resolve(e.getName()).normalize();
                // Entries whose name resolves outside the destination, such as ones with '..'
                // segments, are skipped.
                if (!out.startsWith(to)) continue;
                if (e.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    // Parents are created for each file, since an archive need not list its
                    // directories before their files.
                    Files.createDirectories(out.getParent());
                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /**
     * Copies a jar's files into the class directory and appends each entry name to unpacked.
     */
    static void unzipClasses(Path jar, Path classes, List<String> unpacked) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Directory entries are skipped because parents are created per file, and the
                // jar's manifest is not copied.
                if (e.isDirectory() || e.getName().equals("META-INF/MANIFEST.MF")) continue;
                Path out = classes.resolve(e.getName()).normalize();
                if (!out.startsWith(classes)) continue;
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                // A class shipped by two jars is recorded twice; the cleanup's deleteIfExists
                // handles the repeat.
                unpacked.add(e.getName());
            }
        }
    }

    /**
     * Does nothing for a missing path.
     */
    static void delete(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order puts a/b before a, so children are deleted before their parent
            // directory.
            for (Path x : (Iterable<Path>) s.sorted(Comparator.reverseOrder())::iterator) {
                Files.delete(x);
            }
        }
    }
}
