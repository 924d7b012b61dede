package com.lornevo.hailstorm;

/**
 * A push channel cannot start (no current user or session); its cause is set on the channel.
 */
public class HailStormException extends Exception {

    public HailStormException(String message) {
        super(message);
    }
}
