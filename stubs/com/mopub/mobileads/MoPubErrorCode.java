// Stand-in for the MoPub SDK error codes, which no registry serves.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL,
    NETWORK_INVALID_STATE,
    INTERNAL_ERROR
}
