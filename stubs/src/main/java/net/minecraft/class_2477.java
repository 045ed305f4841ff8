// Stand-in of the game (not its code): written from the mod's callers.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarFile;

/**
 * The English language table: every {@code assets/<namespace>/lang/en_us.json} on the class path,
 * read once on first use. A key without an entry translates to itself.
 */
public final class class_2477 {

    private static Map<String, String> table;

    private class_2477() {}

    public static String translate(String key) {
        return entries().getOrDefault(key, key);
    }

    private static synchronized Map<String, String> entries() {
        if (table == null) table = load();
        return table;
    }

    private static Map<String, String> load() {
        Map<String, String> out = new HashMap<>();
        for (ClassLoader loader : loaders()) {
            for (String path : langFiles(loader)) {
                try (InputStream in = loader.getResourceAsStream(path)) {
                    if (in == null) continue;
                    for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(
                            new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
                        // The first file read keeps a key here; the game's language loading lets
                        // later resource packs override earlier ones.
                        out.putIfAbsent(e.getKey(), e.getValue().getAsString());
                    }
                } catch (IOException | RuntimeException e) {
                    System.err.println("Could not read language file " + path + ": " + e);
                }
            }
        }
        return out;
    }

    private static Set<ClassLoader> loaders() {
        Set<ClassLoader> out = new LinkedHashSet<>();
        out.add(class_2477.class.getClassLoader());
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        if (context != null) out.add(context);
        return out;
    }

    /** Finds the namespaces under every {@code assets} folder or jar entry the loader can see. */
    private static Set<String> langFiles(ClassLoader loader) {
        Set<String> out = new LinkedHashSet<>();
        try {
            Enumeration<URL> roots = loader.getResources("assets");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if ("file".equals(root.getProtocol())) {
                    String[] names = new File(root.toURI()).list();
                    if (names != null) {
                        for (String ns : names) out.add("assets/" + ns + "/lang/en_us.json");
                    }
                } else if ("jar".equals(root.getProtocol())) {
                    JarURLConnection connection = (JarURLConnection) root.openConnection();
                    connection.setUseCaches(false);
                    try (JarFile jar = connection.getJarFile()) {
                        jar.stream().map(e -> e.getName())
                                .filter(n -> n.matches("assets/[^/]+/lang/en_us\\.json")).forEach(out::add);
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            System.err.println("Could not list language files: " + e);
        }
        return out;
    }
}
