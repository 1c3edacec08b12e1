package dg.view;

/** What the buttons of the options screen do. */
public interface OptionViewListener {
	/**
	 * OptionView calls these only once a listener is set, one call per button click.
	 */
	void onContinue();

	void onRestart();

	/** Opens how to play. */
	void onHowToPlay();
}
