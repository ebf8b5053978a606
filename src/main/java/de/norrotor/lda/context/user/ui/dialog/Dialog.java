/*
 * Describes a dialog by id, name, title, icon, type, timeout, content entries and buttons, and
 * Jackson fills it through setters. Custom deserializers build the content elements and the type,
 * and Button and Action objects nest inside it.
 */
package de.norrotor.lda.context.user.ui.dialog;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import de.norrotor.lda.context.service.parser.deserializer.dialog.DialogTypeDeserializer;
import de.norrotor.lda.context.service.parser.deserializer.dialog.IContentDeserializer;

import java.io.Serializable;
import java.util.Collection;

public class Dialog implements Serializable {

	/**
	 * serialVersionUID: {@value #serialVersionUID}
	 */
	private static final long serialVersionUID = -4091244493255505976L;

	private Collection<Button> button;

	private Collection<IContent> content;

	private String icon;

	private String id;

	private String name;

	private Timeout timeout;

	private String title;

	private DialogType type;

	/**
	 * IContent is an interface, so Jackson needs IContentDeserializer to build each element of the
	 * collection.
	 */
	@JsonDeserialize(contentUsing = IContentDeserializer.class)
	public void setContent(Collection<IContent> _content) {
		this.content = _content;
	}

	/**
	 * DialogTypeDeserializer maps the input to a DialogType rather than Jackson's default enum
	 * handling.
	 */
	@JsonDeserialize(using = DialogTypeDeserializer.class)
	public void setType(DialogType _type) {
		this.type = _type;
	}

	public Collection<Button> getButton() {

		return this.button;
	}

	public Collection<IContent> getContent() {

		return this.content;
	}

	public String getIcon() {

		return this.icon;
	}

	public String getId() {

		return this.id;
	}

	public String getName() {

		return this.name;
	}

	public Timeout getTimeout() {

		return this.timeout;
	}

	public String getTitle() {

		return this.title;
	}

	public DialogType getType() {

		return this.type;
	}

	public void setButton(Collection<Button> _button) {

		this.button = _button;
	}

	public void setIcon(String _icon) {

		this.icon = _icon;
	}

	public void setId(String _id) {

		this.id = _id;
	}

	public void setName(String _name) {

		this.name = _name;
	}

	public void setTimeout(Timeout _timeout) {

		this.timeout = _timeout;
	}

	public void setTitle(String _title) {

		this.title = _title;
	}
}
