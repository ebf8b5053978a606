/*
 * Describes one dialog button, with its label, icon, tag, a standard flag and the actions it
 * carries, all filled by Jackson through setters.
 */
package de.norrotor.lda.context.user.ui.dialog;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import de.norrotor.lda.context.service.parser.deserializer.dialog.ActionDeserializer;

import java.io.Serializable;
import java.util.Collection;

class Button
implements Serializable {

	/**
	 * serialVersionUID: {@value #serialVersionUID}
	 */
	private static final long serialVersionUID = -5179811112033064690L;

	private Collection<Action> action;

	private String icon;

	private String label;

	/**
	 * Stays false when the input does not set it.
	 */
	private boolean standard;

	private String tag;

	/**
	 * contentUsing applies ActionDeserializer to each element of the collection, not to the
	 * collection itself. A missing property leaves the field null.
	 */
	@JsonDeserialize(contentUsing = ActionDeserializer.class)
	public void setAction(Collection<Action> _action) {
		this.action = _action;
	}

	public Collection<Action> getAction() {
		return this.action;
	}

	public String getIcon() {

		return this.icon;
	}

	public String getLabel() {

		return this.label;
	}

	public boolean isStandard() {
		return this.standard;
	}

	public String getTag() {
		return this.tag;
	}

	public void setIcon(String icon) {

		this.icon = icon;
	}

	public void setLabel(String label) {

		this.label = label;
	}

	public void setStandard(boolean standard) {

		this.standard = standard;
	}

	public void setTag(String tag) {

		this.tag = tag;
	}
}
