package net.fabricmc.api;

/**
 * Stand-in of the loader's client entry point: the classes a mod names under
 * {@code entrypoints.client} in its fabric.mod.json implement this.
 */
public interface ClientModInitializer {
    void onInitializeClient();
}
