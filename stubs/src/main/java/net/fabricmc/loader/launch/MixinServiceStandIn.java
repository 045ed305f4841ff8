// Stand-in of the loader (not its code): only what the launch of the mod needs.
package net.fabricmc.loader.launch;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.List;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.logging.ILogger;
import org.spongepowered.asm.logging.Level;
import org.spongepowered.asm.logging.LoggerAdapterAbstract;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IMixinInternal;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinServiceAbstract;

/**
 * The loader's Mixin service: class bytes come from the class path (mixin classes are
 * served from here as class nodes, never loaded), classes are found through the game's class
 * loader (the context loader once the launch has set it), and Mixin logs through slf4j.
 */
public final class MixinServiceStandIn extends MixinServiceAbstract
        implements IClassProvider, IClassBytecodeProvider {

    /** Created from the factory Mixin offers while it boots; the game's class loader runs it. */
    IMixinTransformer transformer;

    @Override
    public void offer(IMixinInternal internal) {
        if (internal instanceof IMixinTransformerFactory factory) transformer = factory.createTransformer();
        super.offer(internal);
    }

    @Override
    public String getName() {
        return "Launcher";
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public IClassProvider getClassProvider() {
        return this;
    }

    @Override
    public IClassBytecodeProvider getBytecodeProvider() {
        return this;
    }

    @Override
    public ITransformerProvider getTransformerProvider() {
        return null;
    }

    @Override
    public IClassTracker getClassTracker() {
        return null;
    }

    @Override
    public IMixinAuditTrail getAuditTrail() {
        return null;
    }

    @Override
    public Collection<String> getPlatformAgents() {
        return List.of();
    }

    @Override
    public IContainerHandle getPrimaryContainer() {
        return new ContainerHandleVirtual(getName());
    }

    @Override
    public InputStream getResourceAsStream(String name) {
        return getClass().getClassLoader().getResourceAsStream(name);
    }

    @Override
    @Deprecated
    public URL[] getClassPath() {
        return new URL[0];
    }

    @Override
    public Class<?> findClass(String name) throws ClassNotFoundException {
        return findClass(name, true);
    }

    @Override
    public Class<?> findClass(String name, boolean initialize) throws ClassNotFoundException {
        return Class.forName(name, initialize, Thread.currentThread().getContextClassLoader());
    }

    @Override
    public Class<?> findAgentClass(String name, boolean initialize) throws ClassNotFoundException {
        return Class.forName(name, initialize, getClass().getClassLoader());
    }

    @Override
    public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException {
        return getClassNode(name, true, 0);
    }

    @Override
    public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException, IOException {
        return getClassNode(name, runTransformers, 0);
    }

    @Override
    public ClassNode getClassNode(String name, boolean runTransformers, int readerFlags)
            throws ClassNotFoundException, IOException {
        // The runTransformers argument is ignored here: the node is always parsed from the raw
        // class file found through this class's own loader, whereas Mixin's bytecode provider
        // contract has the platform's other transformers run on the bytes first when it is true.
        try (InputStream in = getResourceAsStream(name.replace('.', '/') + ".class")) {
            if (in == null) throw new ClassNotFoundException(name);
            ClassNode node = new ClassNode();
            new ClassReader(in).accept(node, readerFlags);
            return node;
        }
    }

    @Override
    protected ILogger createLogger(String name) {
        Logger logger = LoggerFactory.getLogger(name);
        return new LoggerAdapterAbstract(name) {
            @Override
            public String getType() {
                return "slf4j";
            }

            @Override
            public void catching(Level level, Throwable t) {
                log(level, "Catching " + t, t);
            }

            @Override
            public void log(Level level, String message, Object... params) {
                logger.atLevel(toSlf4j(level)).log(message, params);
            }

            @Override
            public void log(Level level, String message, Throwable t) {
                logger.atLevel(toSlf4j(level)).setCause(t).log(message);
            }

            @Override
            public <T extends Throwable> T throwing(T t) {
                log(Level.WARN, "Throwing " + t, t);
                return t;
            }
        };
    }

    private static org.slf4j.event.Level toSlf4j(Level level) {
        return level == Level.FATAL ? org.slf4j.event.Level.ERROR : org.slf4j.event.Level.valueOf(level.name());
    }
}
