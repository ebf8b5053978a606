/*
 * Describes a requested power action: a type decoded from JSON by PowerStateTypeDeserializer, a
 * force flag and a timeout. Until set, the type is ON, force is false and the timeout is
 * Long.MAX_VALUE.
 */
package de.norrotor.lda.domain;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import de.norrotor.lda.context.service.parser.deserializer.PowerStateTypeDeserializer;

import java.io.Serializable;

public class PowerState implements Serializable {
  public enum Type {
    IDLE,
    LOGOFF,
    ON,
    REBOOT,
    SHUTDOWN
  }

  private static final long serialVersionUID = -8958382685920259993L;

  private boolean force;
  private long timeout = Long.MAX_VALUE;
  private Type type = Type.ON;

  @JsonDeserialize(using = PowerStateTypeDeserializer.class)
  public void setType(Type _type) {
    type = _type;
  }

  public boolean isForce() {
    return force;
  }

  public long getTimeout() {
    return timeout;
  }

  public Type getType() {
    return type;
  }

  public void setForce(boolean force) {
    this.force = force;
  }

  public void setTimeout(long timeout) {
    this.timeout = timeout;
  }
}
