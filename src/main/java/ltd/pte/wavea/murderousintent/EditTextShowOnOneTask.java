/*
 * GameView posts this Runnable while a popup is open; it shows the input field with the given id
 * when its visibility value is 1 and hides it otherwise.
 */
package ltd.pte.wavea.murderousintent;

import android.view.View;
import android.widget.EditText;

final class EditTextShowOnOneTask implements Runnable {

    private final int viewId, visibility;

    final GameView view;

    EditTextShowOnOneTask(GameView gameView, int id, int state) {
        view = gameView;
        viewId = id;
        visibility = state;
    }

    /**
     * An id with no matching view is ignored; GONE also frees the field's layout space.
     */
    @Override
    public final void run() {
        EditText v = (EditText) view.intent.findViewById(viewId);
        if(v == null) return;

        if(visibility == 1) {
            v.setVisibility(View.VISIBLE);
            MurderousIntent.debugLog();
        } else {
            v.setVisibility(View.GONE);
            MurderousIntent.debugLog();
        }
    }
}
