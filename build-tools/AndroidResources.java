/*
 * Prepares Android resources for the Maven build in one pass of main. Each main AAR is unpacked
 * under target/aars, its jars are merged into target/classes, and its non-empty res folder and
 * manifest package are collected; test AARs only add classes to target/aar-test-classes. The
 * collected folders and packages drive a single aapt run that writes target/resources.ap_ and the
 * R sources, skipped when the stamp and file times show nothing changed. Last, the Robolectric
 * properties are rewritten on every run. The static base and target are set at the start of main,
 * and unpack reads target, so main must run first.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Build step run by exec-maven-plugin before javac: unpacks the AAR dependencies, puts their classes on the
 * class path, runs aapt v1 to make the R classes and the resource apk, and writes Robolectric's test_config.properties.
 *
 * Arguments: basedir localRepository frameworkApk appPackage extraAppPackages mainAars testAars
 * (AAR lists separated by the path separator; either may be empty).
 */
public class AndroidResources {
    /**
     * Set at the start of main; unpack resolves its output folder against target, so it relies on
     * main having run.
     */
    static Path base, target;

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        Path repo = Paths.get(args[1]).toAbsolutePath();
        Path frameworkApk = Paths.get(args[2]);
        String appPackage = args[3];
        String extraApp = args[4];
        // The AAR arguments may be absent, and split turns an absent or empty list into an empty
        // List, so a project with no AARs still runs aapt on its own res.
        List<Path> mainAars = split(args.length > 5 ? args[5] : "");
        List<Path> testAars = split(args.length > 6 ? args[6] : "");
        target = base.resolve("target");

        List<Path> resDirs = new ArrayList<>();
        LinkedHashSet<String> packages = new LinkedHashSet<>();
        // Blanks are dropped and entries trimmed, so "a, ,b" gives a and b. The LinkedHashSet
        // keeps first-seen order and drops duplicates, which fixes the order used in
        // --extra-packages and in the stamp key.
        for (String p : extraApp.split(",")) if (!p.isBlank()) packages.add(p.trim());
        for (Path aar : mainAars) {
            Path dir = unpack(aar, repo);
            copyClasses(dir, target.resolve("classes"));
            // A res folder holding only empty subfolders is left out, because hasFiles needs at
            // least one regular file.
            if (Files.isDirectory(dir.resolve("res")) && hasFiles(dir.resolve("res"))) resDirs.add(dir.resolve("res"));
            String pkg = manifestPackage(dir.resolve("AndroidManifest.xml"));
            // The app's own package is skipped because aapt already makes its R class from the
            // main manifest; a manifest with no package attribute gives null and is skipped too.
            if (pkg != null && !pkg.equals(appPackage)) packages.add(pkg);
        }
        for (Path aar : testAars) copyClasses(unpack(aar, repo), target.resolve("aar-test-classes"));

        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        Path res = base.resolve("src/main/res");
        Path assets = base.resolve("src/main/assets");
        Path apk = target.resolve("resources.ap_");
        Path scratch = target.resolve("aapt-r");
        Path rOut = target.resolve("generated-sources/aapt");
        Path stampFile = target.resolve("aapt.inputs");
        // The key records which resource folders, packages and framework apk were used, so adding
        // or removing an AAR forces a rebuild even when no file is newer than the apk.
        String inputsKey = String.join("\n", resDirs.toString(), packages.toString(), frameworkApk.toString());

        List<Path> inputs = new ArrayList<>(List.of(manifest, res, assets, frameworkApk));
        inputs.addAll(resDirs);
        // Rebuilds when the apk or stamp is missing, the key differs, or any input file is newer
        // than the apk; e.g. a layout saved at 1000 ms with an apk from 900 ms makes newest return
        // at least 1000.
        boolean stale = !Files.exists(apk) || !Files.exists(stampFile)
                || !Files.readString(stampFile).equals(inputsKey)
                || newest(inputs) > Files.getLastModifiedTime(apk).toMillis();
        if (stale) {
            // Emptying scratch keeps R files of packages no longer listed out of the copy below.
            deleteTree(scratch);
            Files.createDirectories(scratch);
            List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                    "-M", manifest.toString(), "-I", frameworkApk.toString(), "-S", res.toString()));
            for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
            if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
            cmd.add("--extra-packages"); cmd.add(String.join(":", packages));
            cmd.add("-J"); cmd.add(scratch.toString());
            // aapt writes a .tmp file that replaces the apk only after a zero exit, so a failed
            // run leaves the previous apk and stamp in place.
            cmd.add("-F"); cmd.add(apk + ".tmp");
            Process p = new ProcessBuilder(cmd).inheritIO().start();
            if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
            Files.move(Paths.get(apk + ".tmp"), apk, StandardCopyOption.REPLACE_EXISTING);
            // Written only after the apk is moved, so the stamp never vouches for an apk that was
            // not produced.
            Files.writeString(stampFile, inputsKey);
            try (Stream<Path> s = Files.walk(scratch)) {
                for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                    Path dest = rOut.resolve(scratch.relativize(f));
                    // Files.mismatch returns -1 for identical content, so an R file is copied only
                    // when new or changed and untouched ones keep their modification times.
                    if (!Files.exists(dest) || Files.mismatch(f, dest) != -1) {
                        Files.createDirectories(dest.getParent());
                        Files.copy(f, dest, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }

        // Written on every run, stale or not, so the paths always match this build.
        Path props = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(props.getParent());
        Files.writeString(props, "android_merged_manifest=" + manifest + "\nandroid_resource_apk=" + apk
                + "\nandroid_custom_package=" + appPackage + "\n");
    }

    /**
     * An empty string splits into one blank element that the filter drops, giving an empty list.
     */
    static List<Path> split(String s) {
        return Arrays.stream(s.split(File.pathSeparator)).filter(x -> !x.isBlank()).map(Paths::get).collect(Collectors.toList());
    }

    static boolean hasFiles(Path dir) throws IOException {
        try (Stream<Path> s = Files.walk(dir)) { return s.anyMatch(Files::isRegularFile); }
    }

    /**
     * Takes the latest modification time of every path under each input, folders included; missing
     * inputs such as an absent assets folder are skipped, and 0 results when none exist.
     */
    static long newest(List<Path> paths) throws IOException {
        long max = 0;
        for (Path p : paths) {
            if (!Files.exists(p)) continue;
            try (Stream<Path> s = Files.walk(p)) {
                for (Path f : s.collect(Collectors.toList())) max = Math.max(max, Files.getLastModifiedTime(f).toMillis());
            }
        }
        return max;
    }

    /** Unzips an AAR into target/aars/groupId.artifactId-version, again only when the AAR changed. */
    static Path unpack(Path aar, Path repo) throws IOException {
        Path rel = aar.toAbsolutePath().startsWith(repo) ? repo.relativize(aar.toAbsolutePath()) : aar.getFileName();
        String name;
        // A repository path is group folders, artifact, version, file: for
        // org/x/lib/1.0/lib-1.0.aar, n is 5, the group is org.x and the name becomes
        // org.x.lib-1.0.
        if (rel.getNameCount() >= 4) {
            int n = rel.getNameCount();
            String group = rel.subpath(0, n - 3).toString().replace(File.separatorChar, '.');
            name = group + "." + rel.getName(n - 3) + "-" + rel.getName(n - 2);
        } else {
            name = aar.getFileName().toString().replaceAll("\\.aar$", "");
        }
        Path dir = target.resolve("aars").resolve(name);
        Path stamp = dir.resolve(".stamp");
        // Size plus modification time serves as the change check, so a matching stamp reuses the
        // earlier unpack without reading the zip.
        String key = Files.size(aar) + ":" + Files.getLastModifiedTime(aar).toMillis();
        if (Files.exists(stamp) && Files.readString(stamp).equals(key)) return dir;
        // A changed AAR gets a fresh folder so entries dropped from the new AAR do not linger.
        deleteTree(dir);
        Files.createDirectories(dir);
        unzip(Files.newInputStream(aar), dir, null);
        Files.writeString(stamp, key);
        return dir;
    }

    static void copyClasses(Path dir, Path dest) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        if (Files.isDirectory(dir.resolve("libs"))) {
            try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
                s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
            }
        }
        // META-INF is skipped so no jar's manifest or signature files land in the merged class
        // folder.
        for (Path jar : jars) unzip(Files.newInputStream(jar), dest, "META-INF/");
    }

    static void unzip(InputStream in, Path dest, String skipPrefix) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new BufferedInputStream(in))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                if (skipPrefix != null && e.getName().startsWith(skipPrefix)) continue;
                // Entries that normalize outside dest, such as ../x, are dropped by the check
                // below.
                Path out = dest.resolve(e.getName()).normalize();
                if (!out.startsWith(dest)) continue;
                if (e.isDirectory()) { Files.createDirectories(out); continue; }
                Files.createDirectories(out.getParent());
                byte[] data = zip.readAllBytes();
                // Only class merging passes a prefix; there a file with identical bytes is left
                // untouched so its modification time stays the same.
                if (skipPrefix != null && Files.exists(out) && Arrays.equals(Files.readAllBytes(out), data)) continue;
                Files.write(out, data);
            }
        }
    }

    static String manifestPackage(Path manifest) throws Exception {
        if (!Files.exists(manifest)) return null;
        // getAttribute gives an empty string when the attribute is absent, which is mapped to null
        // below.
        String pkg = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(manifest.toFile())
                .getDocumentElement().getAttribute("package");
        return pkg.isEmpty() ? null : pkg;
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order puts children before their parents, so each folder is already empty
            // when deleted.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }
}
