/*
 * Pairs a multicast group with a UDP port, and the port defaults to
 * Settings.BEAM_UDP_LISTENING_PORT. toString prints both and shows null for an unset group.
 */
package de.norrotor.lda.domain;

import de.norrotor.lda.Settings;

public class Proxy {
  private String mcGroup;

  private int udpPort = Settings.BEAM_UDP_LISTENING_PORT;

  @Override
  public String toString() {
    return String.format("mcgroup: %s, udpport: %d", mcGroup, udpPort);
  }

  public void setMcGroup(String mcGroup) {
    this.mcGroup = mcGroup;
  }

  public void setUdpPort(int udpPort) {
    this.udpPort = udpPort;
  }

  public String getMcGroup() {
    return mcGroup;
  }

  public int getUdpPort() {
    return udpPort;
  }

}
