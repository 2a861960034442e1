package com.caldalor.player.core.module;

import com.caldalor.player.core.BasePlayEngine;
import com.caldalor.player.core.PacketListener;
import com.caldalor.player.core.model.PlayConfig;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A module that runs beside a play engine's session: it is started and stopped with the session,
 * may feed media packets, and may consume remote messages.
 */
public abstract class SWPlayModule {

    /**
     * The modules of one engine. The engine has no built-in modules, so the set starts empty.
     */
    public static Set<SWPlayModule> createAll(BasePlayEngine engine) {
        return new HashSet<>();
    }

    /**
     * Starts the module for a session. Setting stopSignal tells the engine not to take packets
     * from the native player.
     */
    public abstract void start(PlayConfig playConfig, PacketListener packetListener, AtomicBoolean stopSignal)
            throws IOException;

    public abstract void stop();

    /**
     * @return true when the module consumed the message
     */
    public abstract boolean processMessage(String command);

    public abstract void onPlayReady();
}
