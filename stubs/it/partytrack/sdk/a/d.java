// Stand-in for the Partytrack SDK's settings: the fields the app fills in at start-up.
package it.partytrack.sdk.a;

import android.content.Context;

public final class d {
    public static int a;
    public static String b;
    public static Context l;
    public static int d;
}
