/*
 * Callbacks for the three main-menu choices: start, continue, and how-to-play.
 */
package ltd.pte.wavea.murderousintent;

public interface ActionListener{
	void onStartGame();
	void onContinueGame();
	void onHowToPlay();
}
