package ltd.pte.wavea.murderousintent;

public interface ActionListener{
	void onDismiss();
	void onPrimary();
	void onSecondary();
}
