/*
 * Holds one dialog action, a target string and an ActionType, filled by Jackson through setters,
 * with the type read by a custom deserializer.
 */
package de.norrotor.lda.context.user.ui.dialog;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import de.norrotor.lda.context.service.parser.deserializer.dialog.ActionTypeDeserializer;

import java.io.Serializable;

public class Action
implements Serializable {

	/**
	 * serialVersionUID: {@value #serialVersionUID}
	 */
	private static final long serialVersionUID = -2164757870054325L;

	private String target;

	private ActionType type;

	/**
	 * ActionTypeDeserializer converts the input instead of Jackson's default enum mapping.
	 */
	@JsonDeserialize(using = ActionTypeDeserializer.class)
	public void setType(ActionType _type) {
		this.type = _type;
	}

	public String getTarget() {
		return this.target;
	}

	public ActionType getType() {
		return this.type;
	}

	public void setTarget(String target) {
		this.target = target;
	}
}
