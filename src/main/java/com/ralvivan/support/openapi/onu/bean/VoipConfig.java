/*
 * Full VoIP configuration that adds a SIP domain, a display number and H.248 media-gateway
 * settings to the shared VoIP fields. The H.248 part covers the device ID, the gateway port,
 * primary and standby controllers with their ports, and ephemeral and physical termination IDs.
 * The text form prints these fields and then appends the parent's block.
 */
package com.ralvivan.support.openapi.onu.bean;

public class VoipConfig extends VoipCommonConfig {
    private String advancedSipDomain;
    private String basicSipDisplayNumber;
    private String h248DeviceId;
    private String h248MgControler;
    /**
     * The gateway port and both controller ports start at 2944 until a setter changes them.
     */
    private int h248MgPort = 2944;
    private int h248MgControlerPort = 2944;
    private String h248SbMgControler;
    private int h248SbMgControlerPort = 2944;
    /**
     * Defaults to true. getEntryEphemeralTermIdUniform and isH248EphemeralTermIdUniform both read
     * this field.
     */
    private boolean h248EphemeralTermIdUniform = true;
    /**
     * It is left at int's default of 0 unless setH248EphemeralTermIdNum is called.
     */
    private int h248EphemeralTermIdNum;
    /**
     * Defaults to the string "A0".
     */
    private String h248PhysicalTermId = "A0";

    public String getAdvancedSipDomain() {
        return advancedSipDomain;
    }

    public String getBasicSipDisplayNumber() {
        return basicSipDisplayNumber;
    }

    public void setBasicSipDisplayNumber(String basicSipDisplayNumber) {
        this.basicSipDisplayNumber = basicSipDisplayNumber;
    }

    public void setAdvancedSipDomain(String advancedSipDomain) {
        this.advancedSipDomain = advancedSipDomain;
    }

    public String getH248DeviceId() {
        return h248DeviceId;
    }

    public void setH248DeviceId(String h248DeviceId) {
        this.h248DeviceId = h248DeviceId;
    }

    public String getH248MgControler() {
        return h248MgControler;
    }

    public void setH248MgControler(String h248MgControler) {
        this.h248MgControler = h248MgControler;
    }

    public int getH248MgPort() {
        return h248MgPort;
    }

    public void setH248MgPort(int h248MgPort) {
        this.h248MgPort = h248MgPort;
    }

    /**
     * Same value as isH248EphemeralTermIdUniform.
     */
    public boolean getEntryEphemeralTermIdUniform() {
        return h248EphemeralTermIdUniform;
    }

    /**
     * Same value as getH248MgControlerPort.
     */
    public int getEntryMgControlerPort() {
        return h248MgControlerPort;
    }

    public int getH248MgControlerPort() {
        return h248MgControlerPort;
    }

    public void setH248MgControlerPort(int h248MgControlerPort) {
        this.h248MgControlerPort = h248MgControlerPort;
    }

    public String getH248SbMgControler() {
        return h248SbMgControler;
    }

    public void setH248SbMgControler(String h248SbMgControler) {
        this.h248SbMgControler = h248SbMgControler;
    }

    public int getH248SbMgControlerPort() {
        return h248SbMgControlerPort;
    }

    public void setH248SbMgControlerPort(int h248SbMgControlerPort) {
        this.h248SbMgControlerPort = h248SbMgControlerPort;
    }

    public boolean isH248EphemeralTermIdUniform() {
        return h248EphemeralTermIdUniform;
    }

    public void setH248EphemeralTermIdUniform(boolean h248EphemeralTermIdUniform) {
        this.h248EphemeralTermIdUniform = h248EphemeralTermIdUniform;
    }

    public int getH248EphemeralTermIdNum() {
        return h248EphemeralTermIdNum;
    }

    public void setH248EphemeralTermIdNum(int h248EphemeralTermIdNum) {
        this.h248EphemeralTermIdNum = h248EphemeralTermIdNum;
    }

    public String getH248PhysicalTermId() {
        return h248PhysicalTermId;
    }

    public void setH248PhysicalTermId(String h248PhysicalTermId) {
        this.h248PhysicalTermId = h248PhysicalTermId;
    }

    @Override
    public String toString() {
        // A fresh object with defaults prints "VoIP{... VoIPH248MGPort=2944 ...
        // VoIPH248PhysicalTermID='A0'}", then a CRLF, then the "VoIPCommon{...}" block from
        // super.toString, which gives two lines.
        return "VoIP{" +
                "VoIPAdvancedSIPDomain='" + advancedSipDomain + '\'' +
                ", VoIPBasicSIPDisplayNumber='" + basicSipDisplayNumber + '\'' +
                ", VoIPH248DeviceID='" + h248DeviceId + '\'' +
                ", VoIPH248MGPort=" + h248MgPort +
                ", VoIPH248MGControler='" + h248MgControler + '\'' +
                ", VoIPH248MGControlerPort=" + h248MgControlerPort +
                ", VoIPH248SBMGControler='" + h248SbMgControler + '\'' +
                ", VoIPH248SBMGControlerPort=" + h248SbMgControlerPort +
                ", VoIPH248EphemeralTermIDUniform=" + h248EphemeralTermIdUniform +
                ", VoIPH248EphemeralTermIDNum=" + h248EphemeralTermIdNum +
                ", VoIPH248PhysicalTermID='" + h248PhysicalTermId + '\'' +
                '}' + super.toString();
    }
}
