// Stand-in for the Google AdMob/DFP SDK, which no registry serves.
package com.google.ads;

public interface Ad {
}
