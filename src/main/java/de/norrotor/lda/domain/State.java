/*
 * Pairs a Switch value, decoded from JSON by SwitchDeserializer, with an expiry count. Until set,
 * the state is null and expires is 0.
 */
package de.norrotor.lda.domain;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import de.norrotor.lda.context.service.parser.deserializer.SwitchDeserializer;

import java.io.Serializable;

public class State implements Serializable {

  private static final long serialVersionUID = 7964586635199904572L;

  private long expires;
  private Switch state;

  @JsonDeserialize(using = SwitchDeserializer.class)
  public void setState(Switch _state) {
    state = _state;
  }

  public long getExpires() {
    return expires;
  }

  public Switch getState() {
    return state;
  }

  public void setExpires(long expires) {
    this.expires = expires;
  }

}
