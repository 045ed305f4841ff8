// Stand-in of the game (not its code): written from the mod's callers.
package net.minecraft;

/** A resource id, {@code namespace:path}; the namespace defaults to "minecraft". */
public final class class_2960 {

    private final String namespace;
    private final String path;

    public class_2960(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public class_2960(String id) {
        // Nothing is checked here; the game's identifier rejects invalid characters and gives a
        // leading colon the minecraft namespace.
        int colon = id.indexOf(':');
        this.namespace = colon < 0 ? "minecraft" : id.substring(0, colon);
        this.path = id.substring(colon + 1);
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2960 other && namespace.equals(other.namespace) && path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
