/*
 * Key listener that asks the MurderousIntent owner to post its ad view when Enter goes down, and
 * consumes that event.
 */
package ltd.pte.wavea.murderousintent;

import android.view.KeyEvent;
import android.view.View;

final class EnterKeyListener implements View.OnKeyListener {
	
	final MurderousIntent owner;
	EnterKeyListener(MurderousIntent murderousintent) { 
		owner = murderousintent;
	}
    @Override
    public final boolean onKey(View view, int i, KeyEvent keyevent)
    {
    	 boolean ret = false;
    	 
         // Only the down action is acted on, so the up action of the same press triggers nothing;
         // other keys and actions return false and pass through.
         if(keyevent.getAction() == KeyEvent.ACTION_DOWN)
         {
             switch(i)
             {
             case KeyEvent.KEYCODE_ENTER: 
                 owner.postAddAdView();
                 ret = true;
                 break;
             }
         }
         return ret;
    
    }
}
