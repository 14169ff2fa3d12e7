/*
 * Runs in a fixed order. unpackAars must come first, since it fills libRes and libPackages, which
 * later feed aapt's -S list and writeR. The static base and target paths are set once at the start
 * of main, and unpackAars reads them to place extracted AARs under target/aar-x. Extraction is
 * cached per AAR by a .done stamp, so rewriteRes touches each unpacked AAR once, while jar classes
 * are copied again on every run. The app's R.txt supplies every value in the library R classes; a
 * library's own R.txt only decides which names appear.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by Maven in generate-sources (java tools/Prep.java BASEDIR TARGET FRAMEWORK_RES LEFTOUT).
 * 1. Unpacks the AARs that maven-dependency-plugin copied: classes into target/classes (test AARs into
 *    target/test-classes), resources into target/aar-x/NAME/res with the rewrites that aapt 1 needs.
 * 2. Copies src/main/java, less the pom's left-out list, and stubs/ into target/prepared-src (the compiled sources);
 *    stubs/' other files (the stand-ins' data) into target/classes.
 * 3. Runs aapt over the app's and the libraries' resources: the app's R.java, the resources APK for Robolectric,
 *    and one R class per library package (its own names, the app's values).
 * 4. Writes com/android/tools/test_config.properties for Robolectric.
 */
public class Prep {
    /**
     * Set at the start of main and read by unpackAars; every other method gets its paths as
     * arguments.
     */
    static Path base, target;

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        target = Paths.get(args[1]).toAbsolutePath();
        String frameworkRes = args[2];
        Set<String> leftOut = new HashSet<>();
        // An argument from the fourth on may hold several whitespace-separated paths, so " a.kt
        // b.kt " adds a.kt and b.kt; a blank argument splits to one empty piece, which is skipped.
        for (int i = 3; i < args.length; i++) {
            for (String p : args[i].trim().split("\\s+")) {
                if (!p.isEmpty()) leftOut.add(p);
            }
        }
        List<Path> libRes = new ArrayList<>();
        Map<Path, String> libPackages = new LinkedHashMap<>();
        unpackAars(target.resolve("aars"), target.resolve("classes"), libRes, libPackages);
        // Test AARs are unpacked the same way, but their resources and packages go into throwaway
        // collections, so they reach neither aapt nor writeR.
        unpackAars(target.resolve("test-aars"), target.resolve("test-classes"), new ArrayList<>(), new LinkedHashMap<>());

        Path src = target.resolve("prepared-src");
        // The prepared tree is rebuilt from scratch each run, so a file deleted from src/main/java
        // or newly left out does not linger.
        deleteTree(src);
        Files.createDirectories(src);
        Path java = base.resolve("src/main/java");
        Set<String> present = new HashSet<>();
        try (Stream<Path> files = Files.walk(java)) {
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                String rel = java.relativize(f).toString().replace('\\', '/');
                present.add(rel);
                // A left-out entry may be relative to src/main/java or carry that prefix:
                // com/x/A.kt and src/main/java/com/x/A.kt both skip the same file.
                if (leftOut.contains(rel) || leftOut.contains("src/main/java/" + rel)) continue;
                copy(f, src.resolve(rel));
            }
        }
        // Each left-out entry must name an existing file after the same prefix strip, so a
        // misspelled path stops the build instead of leaving the file in.
        for (String p : leftOut) {
            String rel = p.startsWith("src/main/java/") ? p.substring("src/main/java/".length()) : p;
            if (!present.contains(rel)) throw new IllegalStateException("left-out file does not exist: " + p);
        }
        Path stubs = base.resolve("stubs");
        if (Files.isDirectory(stubs)) {
            try (Stream<Path> files = Files.walk(stubs)) {
                for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                    String name = f.getFileName().toString();
                    // Stub sources join the app's package tree, so stubs/com/a/B.kt lands at
                    // prepared-src/com/a/B.kt; other stub files become classpath resources.
                    if (name.endsWith(".java") || name.endsWith(".kt")) copy(f, src.resolve(stubs.relativize(f)));
                    else copy(f, target.resolve("classes").resolve(stubs.relativize(f)));
                }
            }
        }

        Path out = target.resolve("aapt");
        deleteTree(out);
        Path gen = out.resolve("gen");
        Files.createDirectories(gen);
        // -m makes package directories under gen for R.java, and --output-text-symbols writes the
        // R.txt that is read below.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", frameworkRes, "-J", gen.toString(), "-F", out.resolve("resources.ap_").toString(),
                "--output-text-symbols", out.toString()));
        Path appRes = base.resolve("src/main/res");
        if (Files.isDirectory(appRes)) { cmd.add("-S"); cmd.add(appRes.toString()); }
        Path appAssets = base.resolve("src/main/assets");
        if (Files.isDirectory(appAssets)) { cmd.add("-A"); cmd.add(appAssets.toString()); }
        // Library resource directories follow the app's, in sorted AAR name order. aapt takes the
        // first match from left to right, so an app resource overrides a library one of the same
        // name.
        for (Path r : libRes) { cmd.add("-S"); cmd.add(r.toString()); }
        Process proc = new ProcessBuilder(cmd).inheritIO().start();
        // aapt's output has already reached this console through inheritIO; a non-zero exit stops
        // the build.
        if (proc.waitFor() != 0) throw new IllegalStateException("aapt failed");
        try (Stream<Path> files = Files.walk(gen)) {
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                copy(f, src.resolve(gen.relativize(f)));
            }
        }
        Map<String, String> values = new HashMap<>();
        List<String> appSymbols = Files.readAllLines(out.resolve("R.txt"));
        for (String line : appSymbols) {
            // An R.txt line is "int drawable icon 0x7f020000" or "int[] styleable View {
            // 0x7f010000, 0x7f010001 }". A limit of four keeps the whole array literal in p[3],
            // and the key becomes type plus name, e.g. "drawable icon".
            String[] p = line.split(" ", 4);
            if (p.length == 4) values.put(p[1] + " " + p[2], p[3]);
        }
        Set<String> written = new HashSet<>();
        for (Map.Entry<Path, String> e : libPackages.entrySet()) {
            String pkg = e.getValue();
            Path rFile = src.resolve(pkg.replace('.', '/') + "/R.java");
            // Skipped when aapt already produced R.java for that package, or when an earlier AAR
            // with the same package was written; libPackages keeps AAR order, so the first one
            // wins.
            if (Files.exists(rFile) || !written.add(pkg)) continue;
            writeR(rFile, pkg, Files.readAllLines(e.getKey()), values);
        }
        // Each non-blank line not starting with # names a package that gets an R class holding
        // every app symbol.
        Path extra = base.resolve("tools/r-packages.txt");
        if (Files.exists(extra)) {
            for (String pkg : Files.readAllLines(extra)) {
                pkg = pkg.trim();
                if (pkg.isEmpty() || pkg.startsWith("#")) continue;
                Path rFile = src.resolve(pkg.replace('.', '/') + "/R.java");
                // The same skip rules hold, so a package already written from an AAR keeps its
                // library-only class.
                if (!Files.exists(rFile) && written.add(pkg)) writeR(rFile, pkg, appSymbols, values);
            }
        }

        // Robolectric reads this from the test classpath. Backslashes become slashes because a
        // properties file treats backslash as an escape.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml").toString().replace('\\', '/') + "\n"
                + "android_resource_apk=" + out.resolve("resources.ap_").toString().replace('\\', '/') + "\n"
                + "android_custom_package=com.calsatra.android\n");
    }

    /**
     * Builds one nested class per resource type, in TreeMap name order. Each symbol listed in
     * symbols takes the app's value for the same type and name, and a name the app lacks is
     * dropped. An array such as "{ 0x1, 0x2 }" becomes "new int[] { 0x1, 0x2 }".
     */
    static void writeR(Path rFile, String pkg, List<String> symbols, Map<String, String> values) throws IOException {
        Map<String, StringBuilder> types = new TreeMap<>();
        for (String line : symbols) {
            String[] p = line.split(" ", 4);
            if (p.length != 4) continue;
            String v = values.get(p[1] + " " + p[2]);
            if (v == null) continue;
            // If the prepared sources already hold a file such as R$string.java beside R.java, no
            // symbols of that type are written and the nested class is left out.
            if (Files.exists(rFile.resolveSibling("R$" + p[1] + ".java"))) continue;
            types.computeIfAbsent(p[1], k -> new StringBuilder())
                    .append("    public static ").append(p[0].equals("int[]") ? "final int[] " : "final int ")
                    .append(p[2]).append(" = ").append(v.replace("{", "new int[] {")).append(";\n");
        }
        StringBuilder sb = new StringBuilder("/* Generated by tools/Prep.java from aapt's R.txt. */\npackage ")
                .append(pkg).append(";\n\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> t : types.entrySet()) {
            sb.append("  public static final class ").append(t.getKey()).append(" {\n").append(t.getValue()).append("  }\n");
        }
        sb.append("}\n");
        Files.createDirectories(rFile.getParent());
        Files.writeString(rFile, sb.toString());
    }

    static void unpackAars(Path dir, Path classes, List<Path> libRes, Map<Path, String> libPackages) throws Exception {
        if (!Files.isDirectory(dir)) return;
        List<Path> aars;
        try (Stream<Path> s = Files.list(dir)) {
            aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        Files.createDirectories(classes);
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path x = target.resolve("aar-x").resolve(name);
            // The stamp is written only after extraction and rewriting finish, so an interrupted
            // run is redone from an emptied directory.
            Path stamp = x.resolve(".done");
            if (!Files.exists(stamp)) {
                deleteTree(x);
                Files.createDirectories(x);
                try (ZipInputStream zin = new ZipInputStream(Files.newInputStream(aar))) {
                    for (ZipEntry en; (en = zin.getNextEntry()) != null; ) {
                        if (en.isDirectory()) continue;
                        Path o = x.resolve(en.getName()).normalize();
                        // An entry whose normalized path leaves x, such as one starting with ../,
                        // is skipped.
                        if (!o.startsWith(x)) continue;
                        Files.createDirectories(o.getParent());
                        Files.copy(zin, o, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
                if (Files.isDirectory(x.resolve("res"))) rewriteRes(x.resolve("res"));
                Files.writeString(stamp, "");
            }
            List<Path> jars = new ArrayList<>();
            if (Files.exists(x.resolve("classes.jar"))) jars.add(x.resolve("classes.jar"));
            if (Files.isDirectory(x.resolve("libs"))) {
                try (Stream<Path> s = Files.list(x.resolve("libs"))) {
                    s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
                }
            }
            for (Path jar : jars) unzipClasses(jar, classes);
            if (Files.isDirectory(x.resolve("res"))) libRes.add(x.resolve("res"));
            Path manifest = x.resolve("AndroidManifest.xml");
            Path rtxt = x.resolve("R.txt");
            // An AAR without a manifest, or with an absent or empty R.txt, gets no generated R
            // class.
            if (Files.exists(manifest) && Files.exists(rtxt) && Files.size(rtxt) > 0) {
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
                if (m.find()) libPackages.put(rtxt, m.group(1));
            }
        }
    }

    static void unzipClasses(Path jar, Path classes) throws IOException {
        try (ZipInputStream zin = new ZipInputStream(Files.newInputStream(jar))) {
            for (ZipEntry en; (en = zin.getNextEntry()) != null; ) {
                // && binds tighter than ||, so this skips directories and META-INF entries, except
                // .kotlin_module files, which Kotlin uses to find a library's top-level
                // declarations.
                if (en.isDirectory() || en.getName().startsWith("META-INF/") && !en.getName().endsWith(".kotlin_module")) continue;
                Path o = classes.resolve(en.getName()).normalize();
                if (!o.startsWith(classes)) continue;
                Files.createDirectories(o.getParent());
                // With REPLACE_EXISTING, a class found in several jars ends up as the copy from
                // the last jar unpacked.
                Files.copy(zin, o, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Rewrites that let aapt 1 read newer library resources. */
    static void rewriteRes(Path res) throws IOException {
        List<Path> xmls;
        try (Stream<Path> s = Files.walk(res)) {
            xmls = s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList());
        }
        for (Path f : xmls) {
            String t = Files.readString(f, StandardCharsets.UTF_8);
            String o = t;
            // Turns <id name="x"/> into the <item name="x" type="id"/> form.
            t = t.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item name=\"$1\" type=\"id\"/>");
            // A dimen ending in %, such as <dimen name="w">50%</dimen>, becomes <item name="w"
            // type="dimen">50%</item>.
            t = t.replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", "<item name=\"$1\" type=\"dimen\">$2</item>");
            // Drops the format from android: attrs, so <attr format="string" name="android:text"
            // becomes <attr name="android:text"; this matches only when format comes first.
            t = t.replaceAll("<attr format=\"[^\"]*\" name=\"(android:[^\"]+)\"", "<attr name=\"$1\"");
            // In layout folders each "@id/ becomes "@+id/, so aapt creates an id that is only
            // referenced there instead of failing to find it.
            if (f.getParent().getFileName().toString().startsWith("layout")) t = t.replace("\"@id/", "\"@+id/");
            if (t.contains("<macro")) t = inlineMacros(t);
            if (t.contains("<declare-styleable")) t = dedupeStyleableAttrs(t);
            // A file is written back only when some replacement changed it.
            if (!t.equals(o)) Files.writeString(f, t, StandardCharsets.UTF_8);
        }
    }

    static String inlineMacros(String t) {
        Map<String, String> macros = new HashMap<>();
        Matcher m = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>\\s*").matcher(t);
        while (m.find()) macros.put(m.group(1), m.group(2));
        // replaceAll resets the matcher, so it removes every macro the loop above found.
        t = m.replaceAll("");
        for (Map.Entry<String, String> e : macros.entrySet()) t = t.replace("@macro/" + e.getKey(), e.getValue());
        return t;
    }

    /**
     * Within each declare-styleable block, keeps the first <attr .../> for each android: name and
     * deletes later repeats along with the whitespace before them. seen is per block, so one name
     * in two blocks survives in both; text outside blocks passes through unchanged.
     */
    static String dedupeStyleableAttrs(String t) {
        Matcher m = Pattern.compile("(?s)<declare-styleable[^>]*>.*?</declare-styleable>").matcher(t);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            String block = m.group();
            Set<String> seen = new HashSet<>();
            Matcher a = Pattern.compile("\\s*<attr (?:format=\"[^\"]*\" )?name=\"(android:[^\"]+)\"\\s*/>").matcher(block);
            // quoteReplacement keeps any $ or \ in the attr and block text literal.
            StringBuilder nb = new StringBuilder();
            while (a.find()) a.appendReplacement(nb, seen.add(a.group(1)) ? Matcher.quoteReplacement(a.group()) : "");
            a.appendTail(nb);
            m.appendReplacement(sb, Matcher.quoteReplacement(nb.toString()));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    static void copy(Path from, Path to) throws IOException {
        Files.createDirectories(to.getParent());
        // Overwrites any existing file, after creating missing parent directories.
        Files.copy(from, to, StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * A missing path does nothing. Otherwise, reverse order puts a directory's contents before the
     * directory, so each directory is empty when it is deleted.
     */
    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            for (Path f : (Iterable<Path>) s.sorted(Comparator.reverseOrder())::iterator) Files.delete(f);
        }
    }
}
