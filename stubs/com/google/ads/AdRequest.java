// Stand-in for the AdMob SDK's ad request: it only keeps the test devices it is given.
package com.google.ads;

import java.util.HashSet;
import java.util.Set;

public final class AdRequest {
    /** The emulator's test device id. */
    public static final String TEST_EMULATOR = "TEST_EMULATOR";

    final Set<String> testDevices = new HashSet<String>();

    public AdRequest addTestDevice(String testDevice) {
        testDevices.add(testDevice);
        return this;
    }
}
