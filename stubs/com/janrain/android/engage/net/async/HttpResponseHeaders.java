// Stand-in for the JanRain Engage SDK response headers, which no registry serves.
package com.janrain.android.engage.net.async;

public class HttpResponseHeaders {
}
