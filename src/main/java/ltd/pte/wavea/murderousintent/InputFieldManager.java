package ltd.pte.wavea.murderousintent;

import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

/**
 * The answer fields of password puzzles, keyed by field number. A field's view id is its number,
 * the value the script stores in R19 before it draws the field.
 */
final class InputFieldManager {

	final MurderousIntent owner;
	/** Field number (as a String) to the right answer. */
	private final HashMap<String, String> answers = new HashMap<String, String>();
	/** Field number to 1 when the field shows in popup frames, 0 in plain frames. */
	private final HashMap<String, Integer> visibilities = new HashMap<String, Integer>();

	InputFieldManager(MurderousIntent murderousintent) {
		owner = murderousintent;
	}

	/** Sets the answer of a field ("PWD"); inMenu is 1 when it was set in the menu. */
	public void setAnswer(int no, String answer, int inMenu) {
		// Setting a field again replaces both its answer and its visibility.
		answers.put(Integer.toString(no), answer);
		visibilities.put(Integer.toString(no), inMenu);
	}

	public boolean checkAnswer(int no, String text) {
		String answer = answers.get(Integer.toString(no));
		// An unknown field, null text and a wrong answer all give false. The match is exact and
		// case-sensitive.
		return answer != null && answer.equals(text);
	}

	public HashMap<String, String> getAnswers() {
		return answers;
	}

	/**
	 * This is the same map as getAnswers(), so changes made through either reach the manager.
	 */
	public HashMap<String, String> getEntries() {
		return answers;
	}

	public int getViewId(int no) {
		return no;
	}

	public int getEditTextId(int no) {
		return getViewId(no);
	}

	public int getVisibility(int no) {
		Integer visibility = visibilities.get(Integer.toString(no));
		return visibility == null ? 0 : visibility;
	}

	/** Forgets the field's answer and takes its text field off the screen. */
	public void removeField(int no) {
		answers.remove(Integer.toString(no));
		visibilities.remove(Integer.toString(no));
		View field = owner.findViewById(getViewId(no));
		// The field may not be on screen yet, since DI posts it. In that case only the answer is
		// forgotten.
		if (field != null)
			((ViewGroup) field.getParent()).removeView(field);
	}

	/** The keyboard of a solved field was hidden: the field is done. */
	public void onKeyboardHidden(int no) {
		removeField(no);
	}

	public void clear() {
		answers.clear();
		visibilities.clear();
	}
}
