/*
 * Builds Android library archives (AARs) into inputs for the older aapt and the Java compiler, in
 * two separate runs that share only the file system. "unpack" flattens all classes into one
 * directory, rewrites each library's XML resources so aapt v1 accepts them, and lays out
 * RES_OUT/NAME/{res, R.txt, AndroidManifest.xml}. "link" (any other first argument) expects that
 * layout: it passes every library's res folder to one aapt package call. It then takes the ids
 * from the app's generated R.java and writes each library package an R class holding those ids.
 * Framework attribute names, read from aapt's dump of the framework APK, decide which android:
 * attributes survive rewriting; every aapt call goes through run, which throws on a non-zero exit.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build helper for Android libraries under Maven (run as a single-file program with `java`).
 *
 * <pre>
 * unpack AAR_DIR CLASSES_OUT RES_OUT FRAMEWORK_APK
 *   streams each AAR's classes.jar and libs/*.jar into CLASSES_OUT (first copy of a path wins) and
 *   writes its res/, R.txt and AndroidManifest.xml to RES_OUT/NAME/, rewritten for Debian's aapt (v1).
 * link MANIFEST RES_DIR ASSETS_DIR AAR_RES_DIR GEN_DIR APK_OUT FRAMEWORK_APK
 *   links the app's resources with every unpacked AAR's into APK_OUT, writes the app's R.java, and
 *   writes each AAR's R class with the symbols of its R.txt and the ids of the app's R.
 * </pre>
 */
public class AarBuild {
  /**
   * args[0] picks the mode, and link reads its own arguments from the whole array. Nothing checks
   * the count, so too few arguments end in ArrayIndexOutOfBoundsException.
   */
  public static void main(String[] args) throws Exception {
    if (args[0].equals("unpack")) {
      unpack(Paths.get(args[1]), Paths.get(args[2]), Paths.get(args[3]), frameworkAttributes(args[4]));
    } else {
      link(args);
    }
  }

  // ---- unpack ------------------------------------------------------------------------------

  static final int FRAMEWORK_API = 29;

  /**
   * Works in two passes. The first reads every AAR, copying classes at once and holding resource
   * files in memory. The second writes the resources, so the macros of all AARs are known before
   * any file is rewritten, and a macro defined in one AAR can expand a use in another.
   */
  static void unpack(Path aarDir, Path classesOut, Path resOut, Set<String> frameworkAttrs) throws IOException {
    List<Path> aars;
    try (Stream<Path> files = Files.list(aarDir)) {
      // Sorting fixes the order AARs are read in, and with it which copy of a duplicate class
      // copyJar keeps.
      aars = files.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
    }
    Map<String, Map<String, byte[]>> resources = new LinkedHashMap<>();
    // One map for all AARs: a macro name defined twice keeps the value found last.
    Map<String, String> macros = new HashMap<>();
    int classes = 0;
    for (Path aar : aars) {
      // For example, "appcompat-1.2.0.aar" gives the output folder name "appcompat-1.2.0".
      String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
      Map<String, byte[]> res = new TreeMap<>();
      try (ZipFile zip = new ZipFile(aar.toFile())) {
        for (ZipEntry entry : zip.stream().collect(Collectors.toList())) {
          String path = entry.getName();
          if (entry.isDirectory()) continue;
          if (path.equals("classes.jar") || (path.startsWith("libs/") && path.endsWith(".jar"))) {
            classes += copyJar(zip.getInputStream(entry), classesOut);
          } else if (path.startsWith("res/") || path.equals("R.txt") || path.equals("AndroidManifest.xml")) {
            res.put(path, zip.getInputStream(entry).readAllBytes());
          }
        }
      }
      // Only an AAR with an R.txt gets a resource set and gives macros; any other AAR adds classes
      // alone.
      if (res.containsKey("R.txt")) {
        resources.put(name, res);
        for (Map.Entry<String, byte[]> e : res.entrySet()) {
          if (e.getKey().startsWith("res/values")) {
            Matcher m = MACRO.matcher(new String(e.getValue(), StandardCharsets.UTF_8));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
          }
        }
      }
    }
    for (Map.Entry<String, Map<String, byte[]>> aar : resources.entrySet()) {
      Path dir = resOut.resolve(aar.getKey());
      for (Map.Entry<String, byte[]> e : aar.getValue().entrySet()) {
        String path = e.getKey();
        byte[] data = e.getValue();
        if (path.startsWith("res/")) {
          // The second path segment, e.g. "values-v31" for "res/values-v31/strings.xml".
          String folder = path.split("/")[1];
          // Folders qualified above API 29 are not written: "values-v31" gives 31 and is dropped,
          // while "values-night" gives 0 and is kept.
          if (apiLevel(folder) > FRAMEWORK_API) continue;
          // Only XML under res/ is rewritten; images, R.txt and the manifest are written byte for
          // byte.
          if (path.endsWith(".xml")) {
            data = rewrite(folder, new String(data, StandardCharsets.UTF_8), macros, frameworkAttrs)
                .getBytes(StandardCharsets.UTF_8);
          }
        }
        Path out = dir.resolve(path);
        Files.createDirectories(out.getParent());
        Files.write(out, data);
      }
    }
    System.out.println("AarBuild: " + aars.size() + " AARs, " + classes + " class-path entries, "
        + resources.size() + " resource sets");
  }

  static final Set<String> SKIPPED = Set.of("META-INF/MANIFEST.MF", "module-info.class");

  /**
   * Returns the number of files written. An output path that already exists is skipped, so the
   * first jar copied keeps a class that several jars hold. Directories, the jar manifest,
   * module-info, multi-release copies under META-INF/versions and signature files directly in
   * META-INF are left out.
   */
  static int copyJar(InputStream jar, Path classesOut) throws IOException {
    int count = 0;
    try (ZipInputStream in = new ZipInputStream(jar)) {
      for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
        String path = entry.getName();
        if (entry.isDirectory() || SKIPPED.contains(path) || path.startsWith("META-INF/versions/")
            || path.matches("META-INF/[^/]*\\.(SF|RSA|DSA|EC)")) continue;
        Path out = classesOut.resolve(path);
        if (Files.exists(out)) continue;
        Files.createDirectories(out.getParent());
        // On a ZipInputStream this reads only to the end of the current entry.
        Files.write(out, in.readAllBytes());
        count++;
      }
    }
    return count;
  }

  /**
   * "drawable-v21" gives 21 and "values-land-v24" gives 24. A folder without a -vN segment
   * followed by "-" or the end, such as "values", gives 0.
   */
  static int apiLevel(String folder) {
    Matcher m = Pattern.compile("-v(\\d+)(-|$)").matcher(folder);
    return m.find() ? Integer.parseInt(m.group(1)) : 0;
  }

  /**
   * DOTALL and a lazy body let a macro span lines while stopping at its own </macro>.
   */
  static final Pattern MACRO = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>", Pattern.DOTALL);
  static final Pattern MACRO_USE = Pattern.compile("@macro/([A-Za-z0-9_.]+)");
  static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*(/>|>\\s*</id>)");
  /**
   * Matches a dimen whose value ends in %, e.g. <dimen name="w">50%</dimen>, which becomes a
   * fraction item.
   */
  static final Pattern PERCENT_DIMEN = Pattern.compile("<dimen\\s+name=\"([^\"]+)\"\\s*>([^<]*%)</dimen>");
  static final Pattern STYLEABLE_ANDROID_ATTR = Pattern.compile("<attr\\b([^>]*?)\\bname=\"android:([A-Za-z0-9_]+)\"([^>]*?)(/?)>");
  static final Pattern STYLE_ITEM = Pattern.compile("<item\\s+name=\"android:([A-Za-z0-9_]+)\"[^>]*>.*?</item>", Pattern.DOTALL);
  static final Pattern ANDROID_XML_ATTR = Pattern.compile("\\s+android:([A-Za-z0-9_]+)\\s*=\\s*\"[^\"]*\"");
  static final Pattern ANDROID_ATTR_REF = Pattern.compile("\\?(android:)?attr/([A-Za-z0-9_]+)");

  /** Rewrites one AAR resource file (written for aapt2) so that aapt v1 accepts it. */
  static String rewrite(String folder, String xml, Map<String, String> macros, Set<String> fw) {
    // Macro definitions go first. Then each @macro/name takes the value collected over all AARs,
    // and an unknown name stays as written. quoteReplacement keeps any $ or \ in the value
    // literal.
    xml = MACRO.matcher(xml).replaceAll("");
    xml = MACRO_USE.matcher(xml).replaceAll(m -> Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group())));
    if (folder.startsWith("values")) {
      // <id name="a"/> or <id name="a"></id> becomes <item type="id" name="a"/>.
      xml = ID_TAG.matcher(xml).replaceAll("<item type=\"id\" name=\"$1\"/>");
      xml = PERCENT_DIMEN.matcher(xml).replaceAll("<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
      // android: attributes named in a styleable: no format of their own; one the framework
      // lacks keeps its R field under a local attribute of the same field name.
      xml = STYLEABLE_ANDROID_ATTR.matcher(xml).replaceAll(m -> fw.contains(m.group(2))
          ? ("<attr" + m.group(1) + "name=\"android:" + m.group(2) + "\"" + m.group(3) + m.group(4) + ">").replaceAll("\\s*format=\"[^\"]*\"", "")
          : "<attr name=\"android_" + m.group(2) + "\" format=\"float\"" + m.group(4) + ">");
      // A style item that sets an android: attribute missing from fw is removed whole; a known one
      // stays as it is.
      xml = STYLE_ITEM.matcher(xml).replaceAll(m -> fw.contains(m.group(1)) ? Matcher.quoteReplacement(m.group()) : "");
    } else {
      // Outside values folders, each android:x="..." attribute is removed when fw lacks x,
      // together with its leading whitespace.
      xml = ANDROID_XML_ATTR.matcher(xml).replaceAll(m -> fw.contains(m.group(1)) ? Matcher.quoteReplacement(m.group()) : "");
      // "@+id/" makes aapt create an id that a layout only refers to.
      if (folder.startsWith("layout")) xml = xml.replace("\"@id/", "\"@+id/");
    }
    return xml;
  }

  /**
   * Collects the attr names on lines of aapt's resource dump that carry exactly this flags value;
   * rewrite treats these as the framework's attributes.
   */
  static Set<String> frameworkAttributes(String apk) throws IOException, InterruptedException {
    Set<String> attrs = new HashSet<>();
    Matcher m = Pattern.compile("spec resource 0x[0-9a-f]+ android:attr/([A-Za-z0-9_]+): flags=0x40000000")
        .matcher(run(List.of("aapt", "dump", "resources", apk)));
    while (m.find()) attrs.add(m.group(1));
    return attrs;
  }

  /**
   * stderr is merged into stdout, and the output is read to the end before waitFor. On a non-zero
   * exit the message starts with the first two command words (e.g. "aapt package") and carries the
   * full output.
   */
  static String run(List<String> command) throws IOException, InterruptedException {
    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    process.getInputStream().transferTo(out);
    String text = out.toString(StandardCharsets.UTF_8);
    if (process.waitFor() != 0) throw new IOException(String.join(" ", command.subList(0, 2)) + " failed:\n" + text);
    return text;
  }

  // ---- link --------------------------------------------------------------------------------

  static final Pattern R_CLASS = Pattern.compile("public static final class (\\w+) \\{(.*?)\\n    \\}", Pattern.DOTALL);
  /**
   * R_CLASS depends on aapt's layout, where a nested class closes with a newline and four spaces.
   * R_FIELD captures the type (int or int[]), the name and the value up to ";", with DOTALL so a
   * multi-line array initializer is kept.
   */
  static final Pattern R_FIELD = Pattern.compile("public static final (int(?:\\[\\])?) (\\w+)\\s*=\\s*([^;]*);", Pattern.DOTALL);

  /**
   * args[1] to args[7] are the app manifest, app res, assets, the unpacked AAR folder, the
   * generated-source folder, the output APK and the framework APK.
   */
  static void link(String[] args) throws IOException, InterruptedException {
    Path manifest = Paths.get(args[1]), res = Paths.get(args[2]), assets = Paths.get(args[3]);
    Path aarRes = Paths.get(args[4]), gen = Paths.get(args[5]), apk = Paths.get(args[6]);
    List<Path> libraries;
    try (Stream<Path> dirs = Files.list(aarRes)) {
      // Only folders holding a res subfolder count as libraries. Their R.txt and
      // AndroidManifest.xml are read later and must exist.
      libraries = dirs.filter(d -> Files.isDirectory(d.resolve("res"))).sorted().collect(Collectors.toList());
    }
    // With -m and -J, aapt writes R.java into package folders under gen. Each library's res
    // follows the app's with its own -S, in sorted order.
    List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
        "-J", gen.toString(), "-M", manifest.toString(), "-I", args[7], "-F", apk.toString(), "-S", res.toString()));
    for (Path library : libraries) command.addAll(List.of("-S", library.resolve("res").toString()));
    // A missing assets folder is not passed at all.
    if (Files.isDirectory(assets)) command.addAll(List.of("-A", assets.toString()));
    Files.createDirectories(gen);
    Files.createDirectories(apk.getParent());
    run(command);

    String appPackage = packageOf(manifest);
    Path appR = gen.resolve(appPackage.replace('.', '/')).resolve("R.java");
    // Block comments are removed and the stripped source is written back; the R_CLASS and R_FIELD
    // matches below run on this text.
    String source = Files.readString(appR).replaceAll("(?s)/\\*.*?\\*/\\s*", "");
    Files.writeString(appR, source);
    // Keys look like "string.app_name" and map to the app's value text. Whitespace runs collapse,
    // so a multi-line int[] initializer becomes one line.
    Map<String, String> values = new HashMap<>();
    Matcher classes = R_CLASS.matcher(source);
    while (classes.find()) {
      Matcher fields = R_FIELD.matcher(classes.group(2));
      while (fields.find()) values.put(classes.group(1) + "." + fields.group(2), fields.group(3).replaceAll("\\s+", " "));
    }
    // TreeMaps at each level order packages, types and fields, so every run writes the same R
    // files.
    Map<String, Map<String, Map<String, String>>> byPackage = new TreeMap<>();
    for (Path library : libraries) {
      String pkg = packageOf(library.resolve("AndroidManifest.xml"));
      // A library sharing the app's package is skipped, so the app's R.java is not overwritten.
      if (pkg.equals(appPackage)) continue;
      Map<String, Map<String, String>> types = byPackage.computeIfAbsent(pkg, k -> new TreeMap<>());
      for (String line : Files.readAllLines(library.resolve("R.txt"))) {
        // A line such as "int string title 0x7f0b0001" splits into Java type, resource type, name
        // and the library's own value. That value is never used: the field takes the app's value
        // for "string.title".
        String[] parts = line.split(" ", 4);
        if (parts.length < 3) continue;
        String key = parts[1] + "." + parts[2];
        // A symbol the app's R lacks is left out of the library's R class.
        if (values.containsKey(key)) {
          // The stored text is, e.g., "int title = 0x7f0b0001", which becomes the line "public
          // static final int title = 0x7f0b0001;".
          types.computeIfAbsent(parts[1], k -> new TreeMap<>()).put(parts[2], parts[0] + " " + parts[2] + " = " + values.get(key));
        }
      }
    }
    for (Map.Entry<String, Map<String, Map<String, String>>> pkg : byPackage.entrySet()) {
      StringBuilder java = new StringBuilder("package " + pkg.getKey() + ";\n\npublic final class R {\n");
      for (Map.Entry<String, Map<String, String>> type : pkg.getValue().entrySet()) {
        java.append("  public static final class ").append(type.getKey()).append(" {\n");
        for (String field : type.getValue().values()) java.append("    public static final ").append(field).append(";\n");
        java.append("  }\n");
      }
      Path out = gen.resolve(pkg.getKey().replace('.', '/')).resolve("R.java");
      Files.createDirectories(out.getParent());
      Files.writeString(out, java.append("}\n").toString());
    }
    System.out.println("AarBuild: linked " + libraries.size() + " library resource sets, R for " + byPackage.size() + " packages");
  }

  /**
   * Takes the first package="..." found anywhere in the text, with a regex rather than an XML
   * parser. A manifest without one throws IOException.
   */
  static String packageOf(Path manifest) throws IOException {
    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
    if (!m.find()) throw new IOException("no package in " + manifest);
    return m.group(1);
  }
}
