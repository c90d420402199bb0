/*
 * VoIP settings shared by the protocol-specific configuration. The class holds registrar, proxy
 * and outbound-proxy addresses, the protocol choice, SIP credentials, a display name and a
 * port-enable flag. It can also render them as a labelled text dump. Several accessor names read
 * or write the same port-enable field.
 */
package com.ralvivan.support.openapi.onu.bean;

public class VoipCommonConfig {
    private String registrarServer;
    /**
     * Each of the three ports starts at 5060 until a setter replaces it.
     */
    private int registrarServerPort = 5060;
    private String sipProxyAddr;
    private int sipProxyPort = 5060;
    /**
     * Only this address defaults to an empty string; the others start as null, so toString shows
     * '' here but null for them.
     */
    private String sipOutboundProxyAddr = "";
    private int sipOutboundProxyPort = 5060;
    private VoipProtocol protocol;
    private String sipPrePrxServer;
    private String sipAuthenticationName;
    private String sipPassword;
    private String sipDisplayName;
    /**
     * Defaults to true. setPortEnable, setPortEnabled, getPortEnabled, isPortEnabled and
     * isPortEnable all use this one field.
     */
    private boolean portEnable=true;

    public String getRegistrarServer() {
        return registrarServer;
    }

    public void setRegistrarServerPort(int registrarServerPort) {
        this.registrarServerPort = registrarServerPort;
    }

    public void setProtocol(VoipProtocol protocol) {
        this.protocol = protocol;
    }

    public void setRegistrarServer(String registrarServer) {
        this.registrarServer = registrarServer;
    }

    public void setPortEnable(boolean portEnable) {
        this.portEnable = portEnable;
    }

    public int getRegistrarServerPort() {
        return registrarServerPort;
    }

    public void setSipOutboundProxyPort(int sipOutboundProxyPort) {
        this.sipOutboundProxyPort = sipOutboundProxyPort;
    }

    public void setSipAuthenticationName(String sipAuthenticationName) {
        this.sipAuthenticationName = sipAuthenticationName;
    }

    public String getSipAuthenticationName() {
        return sipAuthenticationName;
    }

    public void setSipProxyPort(int sipProxyPort) {
        this.sipProxyPort = sipProxyPort;
    }

    public void setSipDisplayName(String sipDisplayName) {
        this.sipDisplayName = sipDisplayName;
    }

    public String getSipDisplayName() {
        return sipDisplayName;
    }

    public void setSipOutboundProxyAddr(String sipOutboundProxyAddr) {
        this.sipOutboundProxyAddr = sipOutboundProxyAddr;
    }

    public String getSipOutboundProxyAddr() {
        return sipOutboundProxyAddr;
    }

    public void setSipPassword(String sipPassword) {
        this.sipPassword = sipPassword;
    }

    public int getSipOutboundProxyPort() {
        return sipOutboundProxyPort;
    }

    public void setSipPrePrxServer(String sipPrePrxServer) {
        this.sipPrePrxServer = sipPrePrxServer;
    }

    public String getSipPassword() {
        return sipPassword;
    }

    public void setSipProxyAddr(String sipProxyAddr) {
        this.sipProxyAddr = sipProxyAddr;
    }

    public String getSipPrePrxServer() {
        return sipPrePrxServer;
    }

    public String getSipProxyAddr() {
        return sipProxyAddr;
    }

    public int getSipProxyPort() {
        return sipProxyPort;
    }

    public VoipProtocol getProtocol() {
        return protocol;
    }

    /**
     * Returns the same value as isPortEnabled and isPortEnable.
     */
    public boolean getPortEnabled() {
        return portEnable;
    }

    public boolean isPortEnabled() {
        return portEnable;
    }

    public void setPortEnabled(boolean portEnable) {
        this.portEnable = portEnable;
    }

    public boolean isPortEnable() {
        return portEnable;
    }

    @Override
    public String toString() {
        // The leading CRLF starts this block on a new line, so VoipConfig.toString can append it
        // directly after its own closing brace.
        return "\r\nVoIPCommon{" +
                "VoIPSIPProtocol=" + protocol +
                ", VoIPBasicRegistrarServer='" + registrarServer + '\'' +
                ", VoIPBasicRegistrarServerPort=" + registrarServerPort +
                ", VoIPBasicSIPProxyAddr='" + sipProxyAddr + '\'' +
                ", VoIPBasicSIPProxyPort=" + sipProxyPort +
                ", VoIPBasicSIPOutboundProxyAddr='" + sipOutboundProxyAddr + '\'' +
                ", VoIPBasicSIPOutboundProxyPort=" + sipOutboundProxyPort +
                ", VoIPBasicSIPPrePrxServer='" + sipPrePrxServer + '\'' +
                ", VoIPBasicSIPAuthenticationName='" + sipAuthenticationName + '\'' +
                ", VoIPBasicSIPPassword='" + sipPassword + '\'' +
                ", VoIPBasicSIPDisplayName='" + sipDisplayName + '\'' +
                ", VoIPBasicPortEnable=" + portEnable +
                '}';
    }

    /**
     * Selects which group of settings applies: the SIP fields here, or the H248 fields in
     * VoipConfig.
     */
    public enum VoipProtocol {
        SIP, IMSSIP, H248
    }

    /**
     * Values reported by OnuDevice.getVoipRegisterState.
     */
    public enum VoipRegisterState {
        up, initializing, registering, unregistering, error, disabled
    }
}
