// Stand-in of the loader (not its code): only what the launch of the mod needs.
package net.fabricmc.api;

/**
 * The client entry point: the classes a mod names under {@code entrypoints.client} in its
 * fabric.mod.json implement this.
 */
public interface ClientModInitializer {
    void onInitializeClient();
}
