package com.ralvivan.support.newonu.beans;

import b.b.b.z.c_2;

/**
 * Plain holder. ip and type stay null until they are set.
 */
public final class ConnectionInfo {

  @c_2("ip")
  private String ip;
  /**
   * Stays 0 until setPort is called.
   */
  @c_2("port")
  private int port = 0;
  @c_2("type")
  private String type;

  public String getIp() {
    return ip;
  }

  public void setPort(int port) {
    this.port = port;
  }

  public void setIp(String ip) {
    this.ip = ip;
  }

  public int getPort() {
    return port;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getType() {
    return type;
  }

}
