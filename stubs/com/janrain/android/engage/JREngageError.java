// Stand-in for the JanRain Engage SDK error, which no registry serves.
package com.janrain.android.engage;

public class JREngageError {
}
