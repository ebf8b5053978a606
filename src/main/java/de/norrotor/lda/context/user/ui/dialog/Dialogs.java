package de.norrotor.lda.context.user.ui.dialog;

import java.io.Serializable;
import java.util.Map;

/**
 * Dialogs by name; the one named "main" is the one shown.
 */
public class Dialogs implements Serializable {

	/**
	 * serialVersionUID: {@value #serialVersionUID}
	 */
	private static final long serialVersionUID = 4712370281365095112L;

	private Map<String, Dialog> dialogs;

	/**
	 * @return The dialogs by name.
	 */
	public Map<String, Dialog> getDialogs() {

		return this.dialogs;
	}

	/**
	 * @param _dialogs The dialogs by name.
	 */
	public void setDialogs(Map<String, Dialog> _dialogs) {

		this.dialogs = _dialogs;
	}
}
