package ltd.pte.wavea.murderousintent;

/** Removes the overlay of the activity. */
final class RemoveOverlayRunnable implements Runnable {
  /** Activity. */
  final MurderousIntent activity;

  /**
   * Constructor.
   *
   * @param activityRef parent
   */
  RemoveOverlayRunnable(final MurderousIntent activityRef) {
    // Holds a strong reference to the activity until the runnable has run or been removed.
    activity = activityRef;
  }

  @Override
  public void run() {
    // Must run on the UI thread because it changes the view hierarchy. Post it through the
    // activity's handler.
    activity.removeOverlay();
  }
}
