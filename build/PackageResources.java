/*
 * Prepares a Maven build by turning the AARs in target/aars into plain class folders and resource
 * overlays, then running aapt and keytool as child processes. main builds one aapt argument list
 * in a fixed order: the fixed options and the app's own res first, then one -S per AAR that
 * carries resources, then the assets, output and extra-package options. Each AAR is streamed once,
 * and unjar reads any nested jar straight from that stream. run starts every tool and stops the
 * build on any non-zero exit.
 */
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step run by Maven (java PackageResources.java basedir framework-res.apk): unpacks each AAR
 * copied to target/aars (classes.jar and libs/*.jar into target/classes, androidx test AARs into
 * target/test-classes), runs aapt once over the app's and the AARs' resources to make R and
 * target/resources.ap_, and makes the stand-in server's TLS key store with keytool.
 */
public class PackageResources {
    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]);
        Path target = base.resolve("target");
        Path aarDir = target.resolve("aars");
        Path resDir = target.resolve("aar-res");
        // Library package names for --extra-packages, kept in first-seen order without duplicates.
        List<String> packages = new ArrayList<>();
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", args[1],
                "-S", base.resolve("src/main/res").toString()));
        // listFiles returns null when target/aars is missing, and the loop turns that into zero
        // AARs, so aapt still runs on the app alone.
        File[] aars = aarDir.toFile().listFiles((dir, name) -> name.endsWith(".aar"));
        for (File aar : aars == null ? new File[0] : aars) {
            // AARs whose name starts with androidx. count as test-only: their classes go to
            // test-classes and their resources are skipped.
            boolean testOnly = aar.getName().startsWith("androidx.");
            Path classes = target.resolve(testOnly ? "test-classes" : "classes");
            Path res = resDir.resolve(aar.getName().replace(".aar", ""));
            String manifest = null;
            boolean hasRes = false;
            try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(aar.toPath()))) {
                for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                    String name = e.getName();
                    if (e.isDirectory()) continue;
                    if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                        // A nested jar is read from the open AAR stream itself, so it has to be
                        // consumed before getNextEntry moves on.
                        unjar(zip, classes);
                    } else if (name.equals("AndroidManifest.xml")) {
                        manifest = new String(zip.readAllBytes(), StandardCharsets.UTF_8);
                    } else if (name.startsWith("res/") && !testOnly) {
                        // Entries keep their res/ prefix under the per-AAR folder, which is why
                        // the -S argument below resolves res again.
                        Path out = res.resolve(name);
                        Files.createDirectories(out.getParent());
                        Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
                        hasRes = true;
                    }
                }
            }
            // An AAR becomes an overlay only when it has both resources and a manifest;
            // --auto-add-overlay lets its resources be new ones, not only overrides of the app's.
            if (hasRes && manifest != null) {
                // Takes the first package attribute in the manifest text; a manifest without one
                // still adds its -S folder.
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
                if (m.find() && !packages.contains(m.group(1))) packages.add(m.group(1));
                command.add("-S");
                command.add(res.resolve("res").toString());
            }
        }
        Path r = target.resolve("generated-sources/r");
        Files.createDirectories(r);
        command.addAll(List.of("-A", base.resolve("src/main/assets").toString(), "-J", r.toString(),
                "-F", target.resolve("resources.ap_").toString()));
        // The names are joined with colons, so two libraries give one argument like a.b:c.d and
        // aapt writes an R class for each.
        if (!packages.isEmpty()) {
            command.add("--extra-packages");
            command.add(String.join(":", packages));
        }
        run(command);
        Path store = target.resolve("standin.p12");
        // The key store is made once per target folder, so an edit to stubs/hosts has no effect
        // until standin.p12 is deleted.
        if (!Files.exists(store)) {
            // Reads stubs/hosts like a hosts file: the first field of each line is skipped and
            // every later field becomes a DNS name, so a line "X one two" gives dns:one,dns:two; a
            // blank line splits to one field and is dropped.
            String names = String.join(",", Files.readAllLines(base.resolve("stubs/hosts")).stream()
                    .map(l -> l.trim().split("\\s+")).filter(p -> p.length > 1)
                    .flatMap(p -> java.util.Arrays.stream(p, 1, p.length)).map(n -> "dns:" + n).toArray(String[]::new));
            run(List.of("keytool", "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048",
                    "-validity", "3650", "-dname", "CN=standin", "-storetype", "PKCS12",
                    "-keystore", store.toString(), "-storepass", "standin", "-keypass", "standin",
                    "-ext", "SAN=" + names + ",ip:127.0.0.1"));
        }
    }

    private static void unjar(InputStream in, Path classes) throws Exception {
        // Left open, because closing this wrapper would close the AAR stream the caller is still
        // reading.
        ZipInputStream jar = new ZipInputStream(in);
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            // META-INF is skipped so the manifests and signature files of different jars don't
            // collide in one class folder; any other file with the same name is overwritten by the
            // later jar.
            if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
            Path out = classes.resolve(e.getName());
            Files.createDirectories(out.getParent());
            Files.copy(jar, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static void run(List<String> command) throws Exception {
        // inheritIO sends the tool's output into the build log, and waitFor blocks until the tool
        // ends; the full command goes into the error so a failure names it.
        Process p = new ProcessBuilder(command).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("failed: " + command);
    }
}
