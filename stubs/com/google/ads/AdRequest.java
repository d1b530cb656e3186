// Stand-in for the Google AdMob/DFP SDK ad request, which no registry serves.
package com.google.ads;

public class AdRequest {

    public enum ErrorCode {
        INVALID_REQUEST,
        NO_FILL,
        NETWORK_ERROR,
        INTERNAL_ERROR
    }

    public AdRequest() {
    }
}
