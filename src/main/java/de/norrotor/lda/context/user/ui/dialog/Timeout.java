/*
 * Holds timeout settings: a collection of actions, a countdown number and a tag; DialogView passes
 * the countdown to CountdownService and keeps the countdown open when the pressed button's tag
 * equals this tag.
 */
package de.norrotor.lda.context.user.ui.dialog;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import de.norrotor.lda.context.service.parser.deserializer.dialog.ActionDeserializer;

import java.io.Serializable;
import java.util.Collection;

public class Timeout implements Serializable {

    private static final long serialVersionUID = 42184773344050541L;
    private Collection<Action> action;
    private int countdown;
    private String tag;

    /**
     * Jackson applies ActionDeserializer to each element of the collection, not to the collection
     * itself.
     */
    @JsonDeserialize(contentUsing = ActionDeserializer.class)
    public void setAction(Collection<Action> _action) {
        this.action = _action;
    }

    public Collection<Action> getAction() {
        return this.action;
    }

    public int getCountdown() {
        return countdown;
    }

    public String getTag() {
        return tag;
    }

    public void setCountdown(int countdown) {
        this.countdown = countdown;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

}
