package ltd.pte.wavea.murderousintent;

import android.os.Build;

/** Build constants. */
public final class BuildInfo {
  /** The name of the underlying board. */
  static final String board = Build.BOARD;
  /** The system bootloader version number. */
  static final String bootloader = Build.BOOTLOADER;
  /** The consumer-visible brand with which the product/hardware will be associated. */
  static final String brand = Build.BRAND;
  /** The name of the first instruction set supported by native code. */
  static final String cpuAbi = Build.CPU_ABI;
  /** The name of the second instruction set supported by native code. */
  static final String cpuAbi2 = Build.CPU_ABI2;
  /** The name of the industrial design. */
  static final String device = Build.DEVICE;
  /** A build ID string meant for displaying to the user. */
  static final String display = Build.DISPLAY;
  /** A string that uniquely identifies this build. */
  static final String fingerprint = Build.FINGERPRINT;
  /** The name of the hardware (from the kernel command line or /proc). */
  static final String hardware = Build.HARDWARE;
  /** The host machine on which this image was built. */
  static final String host = Build.HOST;
  /** Either a changelist number or a label. */
  static final String id = Build.ID;
  /** The manufacturer. */
  static final String manufacturer = Build.MANUFACTURER;
  /** The end-user-visible name for the end product. */
  static final String model = Build.MODEL;
  /** The name of the overall configuration of the product. */
  static final String product = Build.PRODUCT;
  /** Baseband radio version. */
  static final String radio = Build.RADIO;
  /** Comma-separated tags describing the build. */
  static final String tags = Build.TAGS;
  /** The time at which the build was created. */
  static final long time = Build.TIME;
  /** The type of the build. */
  static final String type = Build.TYPE;
  /** User that build is generated on. */
  static final String user = Build.USER;

  /** The current development codename. */
  static final String codename = Build.VERSION.CODENAME;
  /** The name of the current Android release version. */
  static final String release = Build.VERSION.RELEASE;
  /** The SDK version as a String. */
  static final String sdk = Build.VERSION.SDK;
  /** The SDK version as an Integer. */
  static final int sdkInt = Build.VERSION.SDK_INT;

  /**
   * Tests the model.
   *
   * @param that value to test against
   * @return {@code true} for match
   */
  static boolean isModel(final String that) {
    // Calling with null throws a NullPointerException. The check is case-sensitive and must match
    // exactly.
    return that.equals(model);
  }
}
