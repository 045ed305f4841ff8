// Stand-in of the loader (not its code): only what the launch of the mod needs.
package net.fabricmc.loader.launch;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * The loader's class loader. The game ({@code net.minecraft}, {@code com.mojang}) and
 * the mod (every class beside its fabric.mod.json) are loaded here, child-first, each passed
 * through the Mixin transformer; everything else (Mixin, Gson, slf4j, the JDK, the loader itself)
 * comes from the parent.
 */
final class GameClassLoader extends ClassLoader {

    private final String modRoot;
    private final IMixinTransformer transformer;

    /** {@code modRoot} is the URL prefix of the mod's class path entry. */
    GameClassLoader(ClassLoader parent, String modRoot, IMixinTransformer transformer) {
        super("game", parent);
        this.modRoot = modRoot;
        this.transformer = transformer;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                URL url = getParent().getResource(name.replace('.', '/') + ".class");
                if (url == null || !(name.startsWith("net.minecraft.") || name.startsWith("com.mojang.")
                        || url.toString().startsWith(modRoot))) {
                    return super.loadClass(name, resolve);
                }
                byte[] bytes;
                try (InputStream in = url.openStream()) {
                    bytes = transformer.transformClassBytes(name, name, in.readAllBytes());
                } catch (IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
                c = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) resolveClass(c);
            return c;
        }
    }
}
