package de.norrotor.lda.context.user.ui.dialog;

/**
 * A line of text in a dialog. Its key is {@value #KEY}, its value the text.
 */
public class TextContent implements IContent {

	/**
	 * The key of text content.
	 */
	public static final String KEY = "text";

	/**
	 * serialVersionUID: {@value #serialVersionUID}
	 */
	private static final long serialVersionUID = -3408262716650237513L;

	private final String text;

	/**
	 * Creates text content.
	 *
	 * @param _text The text.
	 */
	public TextContent(String _text) {

		this.text = _text;
	}

	/**
	 * @see IContent#getKey()
	 */
	@Override
	public String getKey() {

		return KEY;
	}

	/**
	 * @return The text.
	 */
	public String getText() {

		return this.text;
	}

	/**
	 * @see IContent#getValue()
	 */
	@Override
	public String getValue() {

		return this.text;
	}
}
