package ltd.pte.wavea.murderousintent;

/** Opens how-to-play for the script's HTP command, after the current callback. */
final class ActivityDeferredRunnable implements Runnable {
  /** Activity. */
  final MurderousIntent activity;

  /**
   * Constructor.
   *
   * @param activityRef parent
   */
  ActivityDeferredRunnable(final MurderousIntent activityRef) {
    // Keeps the activity so that scene creation can be posted to run later, not inside the current
    // callback.
    activity = activityRef;
  }

  @Override
  public void run() {
    // Runs whenever this runnable is executed. It does not check whether the activity is
    // finishing.
    MurderousIntent.showHowToPlay(activity);
  }
}
