package ltd.pte.wavea.murderousintent;

/** Callback adapter. */
final class StateCallbackAdapter implements CloseCallback {
  /** Activity. */
  final MurderousIntent activity;

  /**
   * Constructor
   * @param activityRef Activity
   */
  StateCallbackAdapter(final MurderousIntent activityRef) {
    activity = activityRef;
  }

  @Override
  public void onClose() {
    // The game, the title menu or the options stay as they were under the overlay, so closing
    // only removes the overlay, while it is visible.
    if (activity.overlayShown) {
      // The overlay is removed in a later handler pass, after the close callback has returned.
      activity.handler.post(new CloseOverlayRunnable(this));
    }
  }
}
