package galnofen.android.message;

/**
 * A message that carries a text.
 */
public class TextMessage {
	private final String text;

	public TextMessage(String text) {
		this.text = text;
	}

	public String getText(String defaultString) {
		// Only null falls back; an empty text is returned as is.
		return text != null ? text : defaultString;
	}
}
