// Stand-in for the Facebook Android SDK dialog error, which no registry serves.
package com.facebook.android;

public class DialogError extends Throwable {

    public DialogError(String message) {
        super(message);
    }
}
