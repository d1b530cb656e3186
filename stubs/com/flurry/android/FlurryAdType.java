// Stand-in for the Flurry ads SDK ad types, which no registry serves.
package com.flurry.android;

public enum FlurryAdType {
    WEB_BANNER,
    WEB_TAKEOVER,
    VIDEO_TAKEOVER
}
