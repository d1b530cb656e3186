// Stand-in for the JanRain Engage SDK error, which no registry serves.
package com.janrain.android.engage;

public class JREngageError {

    private final String message;

    public JREngageError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return message;
    }
}
