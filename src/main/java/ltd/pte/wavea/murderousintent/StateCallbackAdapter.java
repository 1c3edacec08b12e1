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
    // Close handling always runs first. Reopening and removing the overlay happen only while the
    // overlay is visible.
    activity.onCloseSceneCreate();

    if (activity.overlayShown) {
      activity.onUncloseSceneCreate();
      // The overlay is removed in a later handler pass, after the reopen above has finished.
      activity.handler.post(new PostPauseRunnable(this));
    }
  }
}
