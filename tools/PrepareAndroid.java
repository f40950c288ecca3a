// Build step run by maven-antrun-plugin (see pom.xml): prepares the AARs that Maven copied to
// <aar>/files for a plain Java build. Each AAR that names android.support classes goes through
// Jetifier; every classes.jar (and libs/*.jar) is unpacked onto the class path; one aapt run over
// src/main/res, stubs/res and every AAR's res/ makes com.dordaren.consumer.R and the libraries'
// R classes (same values), and the resource package that Robolectric loads (test_config.properties).
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class PrepareAndroid {
    private static final String APP_PACKAGE = "com.dordaren.consumer";
    /**
     * Both patterns are stored as ISO-8859-1 bytes, one byte per character, so they can be matched
     * against raw class and resource data; the slash form is how class files write type names, the
     * dot form how XML and text files write them.
     */
    private static final byte[] SUPPORT = "android/support/".getBytes(StandardCharsets.ISO_8859_1);
    private static final byte[] SUPPORT_DOT = "android.support.".getBytes(StandardCharsets.ISO_8859_1);

    /**
     * The six arguments are taken by position, so callers must pass them in this order;
     * frameworkRes is handed to aapt as its -I include.
     */
    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]);
        Path aarDir = Path.of(args[1]);
        Path genDir = Path.of(args[2]);
        Path classesDir = Path.of(args[3]);
        Path testConfigDir = Path.of(args[4]);
        String frameworkRes = args[5];

        Path jetified = aarDir.resolve("jetified");
        Path unpacked = aarDir.resolve("unpacked");
        Files.createDirectories(jetified);
        File[] aars = aarDir.resolve("files").toFile().listFiles((d, n) -> n.endsWith(".aar"));
        // Sorting fixes the order in which AARs are handled, and so the order of their -S
        // directories in the aapt command, from run to run.
        Arrays.sort(aars);

        List<String> resDirs = new ArrayList<>();
        // com.facebook is always asked for as an extra R package, even when no AAR manifest names
        // it.
        TreeSet<String> packages = new TreeSet<>(Collections.singleton("com.facebook"));
        // Created lazily, so runs where every AAR is androidx or has no support names never build
        // a Jetifier processor.
        Processor processor = null;
        for (File aar : aars) {
            File source = aar;
            if (!isAndroidx(aar) && namesSupportLibrary(aar)) {
                File out = jetified.resolve(aar.getName()).toFile();
                // A jetified AAR is reused until the source AAR is newer than it.
                if (!out.exists() || out.lastModified() < aar.lastModified()) {
                    if (processor == null) {
                        processor = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                                false, false, true, false, true, null);
                    }
                    System.out.println("jetifier: " + aar.getName());
                    processor.transform2(Collections.singleton(new FileMapping(aar, out)), true, false);
                }
                source = out;
            }
            // The file name without its .aar suffix names the unpack directory, e.g. foo.aar
            // unpacks to unpacked/foo.
            String name = aar.getName().replaceFirst("\\.aar$", "");
            Path dir = unpacked.resolve(name);
            // The old directory is deleted before unzipping so files that are gone from a newer
            // AAR do not linger.
            if (!Files.exists(dir) || dir.toFile().lastModified() < source.lastModified()) {
                deleteTree(dir);
                unzip(source.toPath(), dir, n -> true);
            }
            // androidx.test:monitor is a test dependency: its classes go on surefire's class path only
            Path classesOut = name.startsWith("monitor-") ? aarDir.resolve("test-classes") : classesDir;
            for (Path jar : jarsOf(dir)) {
                // META-INF entries of the many jars would land on the same paths, so they are
                // dropped; META-INF/services is kept so ServiceLoader registrations still reach
                // the class path.
                unzip(jar, classesOut, n -> !n.startsWith("META-INF/") || n.startsWith("META-INF/services/"));
            }
            // The monitor AAR adds classes only, never resources or an R package.
            if (name.startsWith("monitor-")) continue;
            Path res = dir.resolve("res");
            // An empty res directory is not passed to aapt.
            if (Files.isDirectory(res) && res.toFile().list().length > 0) resDirs.add(res.toString());
            Path manifest = dir.resolve("AndroidManifest.xml");
            if (Files.exists(manifest)) {
                // Only the first package attribute found in the manifest text is taken.
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
                if (m.find()) packages.add(m.group(1));
            }
        }
        // aapt already writes R for the package of the -M manifest, so the app package must not
        // also appear among the extra packages.
        packages.remove(APP_PACKAGE);

        // Wiping the output first removes R classes of packages that are no longer present.
        deleteTree(genDir);
        Files.createDirectories(genDir);
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        Path apk = aarDir.resolve("resources.ap_");
        // -m writes R sources into package folders under -J; --auto-add-overlay lets later -S
        // directories add resources, not only override them.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", frameworkRes, "-J", genDir.toString(), "-F", apk.toString(),
                "--extra-packages", String.join(":", packages)));
        // aapt gives the earlier -S directory priority on clashing names, so app resources win
        // over stubs, and both over library resources.
        for (String root : new String[] {"src/main/res", "stubs/res"}) {
            if (Files.isDirectory(base.resolve(root))) {
                cmd.add("-S");
                cmd.add(base.resolve(root).toString());
            }
        }
        for (String res : resDirs) {
            cmd.add("-S");
            cmd.add(res);
        }
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) {
            cmd.add("-A");
            cmd.add(assets.toString());
        }
        // inheritIO sends aapt's output to the build log; a nonzero exit stops the build with the
        // full command in the message.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed: " + String.join(" ", cmd));

        Properties config = new Properties();
        config.setProperty("android_merged_manifest", manifest.toString());
        config.setProperty("android_resource_apk", apk.toString());
        // The assets path is written even when that directory does not exist.
        config.setProperty("android_merged_assets", assets.toString());
        config.setProperty("android_custom_package", APP_PACKAGE);
        Path configFile = testConfigDir.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(configFile.getParent());
        try (FileOutputStream out = new FileOutputStream(configFile.toFile())) {
            config.store(out, null);
        }
    }

    private static boolean isAndroidx(File aar) throws IOException {
        try (ZipFile zip = new ZipFile(aar)) {
            ZipEntry manifest = zip.getEntry("AndroidManifest.xml");
            try (InputStream in = zip.getInputStream(manifest)) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("package=\"androidx.");
            }
        }
    }

    /**
     * Returns at the first entry that names a support class; nested jars are searched entry by
     * entry for the slash form only, other files for either form.
     */
    private static boolean namesSupportLibrary(File aar) throws IOException {
        try (ZipFile zip = new ZipFile(aar)) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                if (e.isDirectory()) continue;
                byte[] data;
                try (InputStream in = zip.getInputStream(e)) {
                    data = in.readAllBytes();
                }
                if (e.getName().endsWith(".jar")) {
                    try (ZipInputStream jar = new ZipInputStream(new java.io.ByteArrayInputStream(data))) {
                        for (ZipEntry c; (c = jar.getNextEntry()) != null; ) {
                            if (contains(jar.readAllBytes(), SUPPORT)) return true;
                        }
                    }
                } else if (contains(data, SUPPORT) || contains(data, SUPPORT_DOT)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A plain sliding search: for data "xandroid/support/" and SUPPORT it matches at i = 1; a
     * needle longer than the data gives false without any comparison.
     */
    private static boolean contains(byte[] data, byte[] needle) {
        outer:
        for (int i = 0; i + needle.length <= data.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (data[i + j] != needle[j]) continue outer;
            }
            return true;
        }
        return false;
    }

    private static List<Path> jarsOf(Path dir) throws IOException {
        List<Path> jars = new ArrayList<>();
        // classes.jar comes first, then libs jars in name order; since unzip replaces existing
        // files, a later jar's class overwrites an earlier one with the same path.
        if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        Path libs = dir.resolve("libs");
        if (Files.isDirectory(libs)) {
            try (var s = Files.list(libs)) {
                s.filter(f -> f.toString().endsWith(".jar")).sorted().forEach(jars::add);
            }
        }
        return jars;
    }

    /** The files of a zip whose names pass keep, under to. */
    private static void unzip(Path zip, Path to, Predicate<String> keep) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (e.isDirectory() || !keep.test(e.getName())) continue;
                // Normalizing and then checking the prefix skips entries such as ../x whose paths
                // would end up outside the target directory.
                Path out = to.resolve(e.getName()).normalize();
                if (!out.startsWith(to)) continue;
                Files.createDirectories(out.getParent());
                // Copying from the ZipInputStream reads only the current entry's bytes.
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    private static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (var s = Files.walk(dir)) {
            // Reverse path order visits children before their parents, so each directory is empty
            // when its turn comes; a failed delete is ignored.
            s.sorted(Collections.reverseOrder()).forEach(f -> f.toFile().delete());
        }
    }
}
