/*
 * Holds the ONU activation settings as a mutable bean: the PON type plus six descriptive strings
 * read from the device. Instances start empty, are filled through setters, are turned into JSON by
 * BootOnuConfigStore, and are read back for display in the settings dialog. Every field starts
 * with a non-null default: GPON for the type and "unknown" for each string. A freshly constructed
 * config can therefore be shown or saved as a fallback.
 */
package com.ralvivan.function.newonu.boot;

import com.ralvivan.obfuscation.KeepMarkerInterfaces;
import com.ralvivan.support.openapi.onucontrol.OnuEnums;

/**
 * 用作保存激活设置的model类
 */
public class BootOnuConfig implements KeepMarkerInterfaces.KeepJustThisClass {

    /**
     * Defaults to GPON, so a config with no stored value still selects a PON mode.
     */
    private OnuEnums.PonType ponType = OnuEnums.PonType.GPON;

    private String software = "unknown";

    private String hardware = "unknown";

    private String oui = "unknown";

    private String serialNumber = "unknown";

    private String modelName = "unknown";

    private String softwareExtra = "unknown";

    public BootOnuConfig() {
    }

    public String getHardware() {
        return hardware;
    }

    public String getModelName() {
        return modelName;
    }

    public String getOui() {
        return oui;
    }

    public OnuEnums.PonType getPonType() {
        return ponType;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getSoftware() {
        return software;
    }

    public String getSoftwareExtra() {
        return softwareExtra;
    }

    public void setHardware(String hardware) {
        this.hardware = hardware;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public void setOui(String oui) {
        this.oui = oui;
    }

    public void setPonType(OnuEnums.PonType ponType) {
        this.ponType = ponType;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setSoftware(String software) {
        this.software = software;
    }

    public void setSoftwareExtra(String softwareExtra) {
        this.softwareExtra = softwareExtra;
    }
}
