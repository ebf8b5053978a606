package de.norrotor.lda.domain;

import java.io.Serializable;
import java.util.Objects;

/**
 * Monitoring of this host: while a host is set, the session's screen is connected to the console at
 * host:port (see natives.Monitor.connect). Read from the LD server's state and from the control
 * service's hostStatus/monitor resource.
 */
public class Monitor implements Serializable {

  /**
   * Changing this value stops previously serialized instances from being read.
   */
  private static final long serialVersionUID = 4120395730918126604L;

  /**
   * host is null (not monitored) and port is 0 until set.
   */
  private String host;
  private int port;

  /**
   * @return the monitoring console's host, or null when the host is not monitored
   */
  public String getHost() {
    return host;
  }

  /**
   * @return the monitoring console's port
   */
  public int getPort() {
    return port;
  }

  public void setHost(String host) {
    this.host = host;
  }

  public void setPort(int port) {
    this.port = port;
  }

  /**
   * Equal when host and port are equal, so an unchanged monitor is not reported as a change.
   */
  @Override
  public boolean equals(Object _o) {
    if (this == _o) {
      return true;
    }
    if (!(_o instanceof Monitor)) {
      return false;
    }
    final Monitor other = (Monitor) _o;
    return port == other.port && Objects.equals(host, other.host);
  }

  @Override
  public int hashCode() {
    return Objects.hash(host, port);
  }
}
