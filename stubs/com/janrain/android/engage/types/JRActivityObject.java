// Stand-in for the JanRain Engage SDK activity object, which no registry serves.
package com.janrain.android.engage.types;

public class JRActivityObject {
}
