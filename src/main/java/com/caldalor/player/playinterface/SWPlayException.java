package com.caldalor.player.playinterface;

/**
 * Failure of the play SDK: loading the engine, creating a player or starting play.
 */
public class SWPlayException extends Exception {

    public SWPlayException(String message, Throwable cause) {
        super(message, cause);
    }

    public SWPlayException(Throwable cause) {
        super(cause);
    }
}
