package ltd.pte.wavea.murderousintent;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/** Hide soft input method. */
final class HideKeyboardRunnable implements Runnable {

  /** Activity. */
  final MurderousIntent activity;

  /** Answer field number. */
  private final int fieldNo;

  /**
   * Constructor.
   *
   * @param activityRef parent
   * @param fieldNoRef answer field number
   */
  HideKeyboardRunnable(final MurderousIntent activityRef, final int fieldNoRef) {
    fieldNo = fieldNoRef;
    activity = activityRef;
  }

  @Override
  public void run() {
    // Turns the field number into the ID of its text field. If no such view exists, the keyboard
    // step is skipped.
    final int id = activity.inputManager.getEditTextId(fieldNo);
    final EditText edit = (EditText) activity.findViewById(id);
    if (edit != null) {
      final InputMethodManager imm = (InputMethodManager) activity.getSystemService(
          Context.INPUT_METHOD_SERVICE);
      // Flag 0 hides the keyboard no matter how it was opened.
      imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
    }

    // These two notices are sent even when no text field was found, so the keyboard state is
    // always reset.
    activity.postAddAdView();
    activity.inputManager.onKeyboardHidden(fieldNo);
  }
}
