/*
 * Carries a beam command read from JSON: an action, the beamer's host, IP, multicast IP and port,
 * and a cancel flag. The snake_case JSON names map to the fields through @JsonProperty on both
 * fields and setters. The action is decoded by ActionDeserializer rather than by default enum
 * handling.
 */
package de.norrotor.lda.domain;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import de.norrotor.lda.context.service.parser.deserializer.beam.ActionDeserializer;

import java.io.Serializable;

public class Beam implements Serializable {
  public enum Action {
    START,
    START_SERVER,
    STOP,
    STOP_SERVER
  }

  private static final long serialVersionUID = -102029807558228088L;

  private Action action;

  @JsonProperty("beamer_host")
  private String beamerHost;

  @JsonProperty("beamer_ip")
  private String beamerIp;

  @JsonProperty("beamer_mcast_ip")
  private String beamerMcastIp;

  /**
   * Because this is a primitive, a missing beamer_port leaves it at 0.
   */
  @JsonProperty("beamer_port")
  private int beamerPort;

  private boolean cancel;

  @JsonDeserialize(using = ActionDeserializer.class)
  public void setAction(Action _action) {
    action = _action;
  }

  public Action getAction() {
    return action;
  }

  public String getBeamerHost() {
    return beamerHost;
  }

  public String getBeamerIp() {
    return beamerIp;
  }

  public String getBeamerMcastIp() {
    return beamerMcastIp;
  }

  public int getBeamerPort() {
    return beamerPort;
  }

  public boolean isCancel() {
    return cancel;
  }

  @JsonProperty("beamer_host")
  public void setBeamerHost(String beamerHost) {
    this.beamerHost = beamerHost;
  }

  @JsonProperty("beamer_ip")
  public void setBeamerIp(String beamerIp) {
    this.beamerIp = beamerIp;
  }

  @JsonProperty("beamer_mcast_ip")
  public void setBeamerMcastIp(String beamerMcastIp) {
    this.beamerMcastIp = beamerMcastIp;
  }

  @JsonProperty("beamer_port")
  public void setBeamerPort(int beamerPort) {
    this.beamerPort = beamerPort;
  }

  public void setCancel(boolean cancel) {
    this.cancel = cancel;
  }
}
