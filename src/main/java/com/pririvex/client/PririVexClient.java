package com.pririvex.client;

import net.fabricmc.api.ClientModInitializer;

/** The loader's client entry point: a config save still pending is written when the game shuts down. */
public final class PririVexClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        Runtime.getRuntime().addShutdownHook(
                new Thread(() -> PririVex.get().configIo().flushNow(), "pririvex-config-flush"));
    }
}
