package com.caldalor.player.playinterface.model;

/**
 * A play-duration log with the engine's statistics.
 */
public class PlayEvent extends BaseEvent {

    public PlayEvent() {
        super("play");
    }
}
