package ltd.pte.wavea.murderousintent;

/** Removes the overlay of the callback's activity. */
final class CloseOverlayRunnable implements Runnable {
  /** Callback. */
  final StateCallbackAdapter owner;

  /**
   * Constructor.
   *
   * @param ownerRef owner
   */
  CloseOverlayRunnable(final StateCallbackAdapter ownerRef) {
    // Keeps the adapter rather than the activity, so it acts on whichever activity the adapter
    // holds when it runs.
    owner = ownerRef;
  }

  @Override
  public void run() {
    // Reaches the activity through the callback adapter, not through its own field.
    owner.activity.removeOverlay();
  }
}
