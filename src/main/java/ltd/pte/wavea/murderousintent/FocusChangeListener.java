/*
 * Clears the text of one EditText whenever that view gains focus. The target id is read from the
 * owner's flags map under key "R19" as a decimal string, and "0" is used when the key is absent.
 */
package ltd.pte.wavea.murderousintent;

import android.view.View;
import android.widget.EditText;

final class FocusChangeListener implements View.OnFocusChangeListener {

	final MurderousIntent owner;
	FocusChangeListener(MurderousIntent murderousintent) { 
		owner = murderousintent;
	}
	
	@Override
	public final void onFocusChange(View view, boolean flag)
    {  	
    	MurderousIntent.debugLog();    	
    	
        // flag is true when the view gains focus; losing focus only logs.
        if(flag)
        {
        	String message = (new StringBuilder("onFocusChange in View Class = ")).append(view.getClass().getName()).append(":Id=").append(view.getId()).toString();
        	MurderousIntent.debugLog();
            int i = view.getId();
            
            // Example: with R19 set to "2131", a focused view whose id is 2131 matches and the
            // EditText found by that id is emptied. A non-numeric value makes parseInt throw
            // NumberFormatException.
            if(i == Integer.parseInt(owner.flags.get("R19") == null ? "0" : (String)owner.flags.get("R19")))
            	((EditText)owner.findViewById(Integer.parseInt(owner.flags.get("R19") == null ? "0" : (String)owner.flags.get("R19")))).setText("");
        } else {
        	String message = (new StringBuilder("onFocusChange out View Class = ")).append(view.getClass().getName()).append(":Id=").append(view.getId()).toString();
        	MurderousIntent.debugLog();
        }        
    }
}
