/*
 * Data object for a message, filled through setters and add methods, with Jackson reading rgb and
 * type through custom deserializers. The three list fields start as null and are created on first
 * add; setters store the given list itself, so a later add appends to the caller's list. Getters
 * hand out the stored references, except getSubtext, which substitutes an empty list for null.
 */
package de.norrotor.lda.context.user.ui.message;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import de.norrotor.lda.context.service.parser.deserializer.message.RGBDeserializer;
import de.norrotor.lda.context.service.parser.deserializer.message.TypeDeserializer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.graphics.RGB;

/**
 * A <code>Message</code>.
 *
 */
public class Message implements Serializable {

    private static final long serialVersionUID = 3285699806848195811L;
    private List<String> subicon;
    private List<String> subtext;
    private List<String> subStatus;
    private String icon;
    private RGB rgb;
    private String text;
    private Integer timeout;
    private Type type;
    private String status;

    /**
     * Adds a new subicon.
     *
     * @param _subicon The subicon.
     */
    public void addSubicon(final String _subicon) {
        // Creating the list only on first add keeps a message without subicons at null, which
        // isEmpty relies on.
        if (this.subicon == null) {
            this.subicon = new ArrayList<String>();
        }
        this.subicon.add(_subicon);
    }

    /**
     * Adds a new subStatus.
     *
     * @param _subStatus The subStatus.
     */
    public void addSubStatus(final String _subStatus) {
        if (this.subStatus == null) {
            this.subStatus = new ArrayList<String>();
        }
        this.subStatus.add(_subStatus);
    }

    /**
     * Adds a new subtext.
     *
     * @param _subtext The subtext.
     */
    public void addSubtext(final String _subtext) {
        if (this.subtext == null) {
            this.subtext = new ArrayList<String>();
        }
        this.subtext.add(_subtext);
    }

    /**
     * Returns if the message is empty.
     *
     * @return <code>true</code>, if the message is empty, else <code>false</code>.
     */
    public boolean isEmpty() {
        // Only icon, text, subicon and subtext count; a message holding just status, subStatus,
        // rgb, type or timeout is still empty. An empty list set through setSubtext is not null
        // and so makes the message non-empty.
        if (this.icon == null &&
            this.text == null &&
            this.subicon == null &&
            this.subtext == null) {
            return true;
        }
        return false;
    }

    /**
     * Sets the rgb.
     *
     * @param _rgb The rgb.
     */
    @JsonDeserialize(using = RGBDeserializer.class)
    public void setRgb(final RGB _rgb) {
        this.rgb = _rgb;
    }

    /**
     * @param _type the type to set
     */
    @JsonDeserialize(using = TypeDeserializer.class)
    public void setType(final Type _type) {
        this.type = _type;
    }

    public String getIcon() {
        return this.icon;
    }

    public RGB getRgb() {
        return this.rgb;
    }

    /**
     * Returns null when no subicon was added or set.
     */
    public List<String> getSubicon() {
        return this.subicon;
    }

    public List<String> getSubtext() {
        // Unlike getSubicon and getSubStatus this never returns null; the substituted empty list
        // cannot be modified, so new entries go through addSubtext.
        return this.subtext == null ? Collections.emptyList() : this.subtext;
    }

    public List<String> getSubStatus() {
        return this.subStatus;
    }

    public String getText() {
        return this.text;
    }

    public Integer getTimeout() {
        return this.timeout;
    }

    public Type getType() {
        return this.type;
    }

    /**
     * @return the status
     */
    public String getStatus() {
        return this.status;
    }

    public void setIcon(final String icon) {
        this.icon = icon;
    }

    public void setSubicon(final List<String> subicon) {
        this.subicon = subicon;
    }

    public void setSubtext(final List<String> subtext) {
        this.subtext = subtext;
    }

    public void setSubStatus(final List<String> subStatus) {
        this.subStatus = subStatus;
    }

    public void setText(final String text) {
        this.text = text;
    }

    public void setTimeout(final Integer timeout) {
        this.timeout = timeout;
    }

    /**
     * @param _status the status to set
     */
    public void setStatus(final String _status) {
        this.status = _status;
    }
}
