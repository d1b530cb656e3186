// Stand-in for the Flurry ads SDK ad sizes, which no registry serves.
package com.flurry.android;

public enum FlurryAdSize {
    BANNER_TOP,
    BANNER_BOTTOM,
    FULLSCREEN
}
