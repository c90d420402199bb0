/*
 * Gson-mapped holder for a connection endpoint: the JSON keys ip, port and type fill the fields,
 * and port stays 0 when the key is absent.
 */
package com.ralvivan.support.newonu.beans;

import com.google.gson.annotations.SerializedName;

public final class ConnectionInfo {

  @SerializedName("ip")
  private String ip;
  @SerializedName("port")
  private int port = 0;
  @SerializedName("type")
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
