// Stand-in of the loader (not its code): only what the launch of the mod needs.
package net.fabricmc.loader.launch;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import com.google.gson.Gson;
import net.fabricmc.api.ClientModInitializer;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.service.MixinService;

/**
 * The loader's launcher, doing the loader's part and no more: it reads the mod's
 * fabric.mod.json from the class path, weaves the mod's mixins (client side) into the game and the
 * mod as they load, calls the client entry points, then runs the game's
 * {@code net.minecraft.client.main.Main} with the arguments unchanged (e.g. {@code --gameDir DIR}).
 * The mod's log lines go to standard output through slf4j; Mixin's own only from warnings up.
 */
public final class Launcher {

    private static final String GAME_MAIN = "net.minecraft.client.main.Main";

    /** The parts of fabric.mod.json the launch reads. */
    private static final class ModJson {
        Map<String, List<String>> entrypoints = Map.of();
        List<String> mixins = List.of();
    }

    private Launcher() {}

    public static void main(String[] args) throws Throwable {
        Properties props = System.getProperties();
        props.putIfAbsent("org.slf4j.simpleLogger.logFile", "System.out");
        props.putIfAbsent("org.slf4j.simpleLogger.log.mixin", "warn");
        props.setProperty("mixin.service", MixinServiceStandIn.class.getName());

        ClassLoader parent = Launcher.class.getClassLoader();
        URL modJson = parent.getResource("fabric.mod.json");
        ModJson mod;
        try (Reader in = new InputStreamReader(modJson.openStream(), StandardCharsets.UTF_8)) {
            mod = new Gson().fromJson(in, ModJson.class);
        }

        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        mod.mixins.forEach(Mixins::addConfiguration);
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);

        String url = modJson.toString();
        ClassLoader game = new GameClassLoader(parent, url.substring(0, url.length() - "fabric.mod.json".length()),
                ((MixinServiceStandIn) MixinService.getService()).transformer);
        Thread.currentThread().setContextClassLoader(game);
        for (String name : mod.entrypoints.getOrDefault("client", List.of())) {
            ((ClientModInitializer) Class.forName(name, true, game).getConstructor().newInstance()).onInitializeClient();
        }
        try {
            Class.forName(GAME_MAIN, true, game).getMethod("main", String[].class).invoke(null, (Object) args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
