import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import com.android.tools.build.jetifier.processor.TimestampsPolicy;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Android resource step of the Maven build, run in generate-sources from the project folder:
 * jetifies the AARs of target/aar, unpacks their classes into target/classes, runs Debian's aapt
 * v1 for R and target/resources.ap_, and writes Robolectric's test_config.properties.
 */
public class Prep {
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        File target = new File("target").getAbsoluteFile();
        File aars = new File(target, "aar");
        File jetified = new File(target, "aar-jetified");
        File unpacked = new File(target, "aar-unpacked");
        File classes = new File(target, "classes");
        File r = new File(target, "generated-sources/r");
        deleteTree(unpacked.toPath());
        jetified.mkdirs();
        r.mkdirs();

        Set<FileMapping> mappings = new HashSet<>();
        File[] list = aars.listFiles((dir, name) -> name.endsWith(".aar"));
        for (File aar : list) {
            mappings.add(new FileMapping(aar, new File(jetified, aar.getName())));
        }
        Processor.Companion.createProcessor4(ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true,
                false, false, null, TimestampsPolicy.Companion.getKEEP_PREVIOUS()).transform2(mappings, true, false);

        List<String> resDirs = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        for (File aar : list) {
            File dir = new File(unpacked, aar.getName().replace(".aar", ""));
            unzip(new File(jetified, aar.getName()), dir);
            File jar = new File(dir, "classes.jar");
            if (jar.exists()) {
                unzip(jar, classes);
            }
            File[] libs = new File(dir, "libs").listFiles((d, name) -> name.endsWith(".jar"));
            if (libs != null) {
                for (File lib : libs) {
                    unzip(lib, classes);
                }
            }
            File res = new File(dir, "res");
            if (res.isDirectory()) {
                rewriteIds(res.toPath());
                resDirs.add(res.getPath());
            }
            File rtxt = new File(dir, "R.txt");
            if (rtxt.exists() && rtxt.length() > 0) {
                String manifest = Files.readString(new File(dir, "AndroidManifest.xml").toPath());
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
                if (m.find()) {
                    packages.add(m.group(1));
                }
            }
        }

        File apk = new File(target, "resources.ap_");
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--extra-packages", String.join(":", packages), "-I", FRAMEWORK,
                "-M", "src/main/AndroidManifest.xml", "-S", "src/main/res"));
        for (String res : resDirs) {
            cmd.add("-S");
            cmd.add(res);
        }
        cmd.addAll(List.of("-A", "src/main/assets", "-J", r.getPath(), "-F", apk.getPath()));
        Process aapt = new ProcessBuilder(cmd).inheritIO().start();
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }

        File config = new File(target, "test-classes/com/android/tools/test_config.properties");
        config.getParentFile().mkdirs();
        Files.writeString(config.toPath(), "android_resource_apk=" + apk.getPath() + "\n"
                + "android_merged_manifest=" + new File("src/main/AndroidManifest.xml").getAbsolutePath() + "\n"
                + "android_custom_package=io.dcloud.youchat\n");
    }

    /** aapt v1 can't read aapt2's {@code <id name="x"/>}: it becomes {@code <item type="id" name="x"/>}. */
    static void rewriteIds(Path res) throws IOException {
        try (Stream<Path> files = Files.walk(res)) {
            for (Path xml : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".xml")
                    && p.getParent().getFileName().toString().startsWith("values"))::iterator) {
                String text = Files.readString(xml);
                String fixed = text.replaceAll("<id name=", "<item type=\"id\" name=");
                if (!fixed.equals(text)) {
                    Files.writeString(xml, fixed);
                }
            }
        }
    }

    static void unzip(File zip, File to) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip.toPath()))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path out = to.toPath().resolve(e.getName()).normalize();
                if (e.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    Files.createDirectories(out.getParent());
                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (Files.exists(dir)) {
            try (Stream<Path> files = Files.walk(dir)) {
                files.sorted(java.util.Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
    }
}
