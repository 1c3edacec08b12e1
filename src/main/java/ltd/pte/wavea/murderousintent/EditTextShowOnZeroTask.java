/*
 * GameView posts this counterpart when no popup is open; it shows the field when its visibility
 * value is 0 and hides it for any other value.
 */
package ltd.pte.wavea.murderousintent;

import android.view.View;
import android.widget.EditText;

final class EditTextShowOnZeroTask implements Runnable {

    private final int viewId, visibility;

    final GameView view;

    EditTextShowOnZeroTask(GameView gameView, int id, int state) {
        view = gameView;
        viewId = id;
        visibility = state;
    }

    /**
     * The two checks are exclusive, so exactly one branch runs; an id with no view is skipped.
     */
    @Override
    public final void run() {
        EditText v = (EditText) view.intent.findViewById(viewId);
        if(v == null) return;

        if(visibility == 0) {
            v.setVisibility(View.VISIBLE);
            MurderousIntent.debugLog();
        }

        if(visibility != 0) {
            v.setVisibility(View.GONE);
            MurderousIntent.debugLog();
        }
    }
}
