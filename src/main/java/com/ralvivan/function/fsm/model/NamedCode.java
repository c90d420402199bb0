/*
 * Serializable pairing of an integer code with name and label strings, plus a type string. Type
 * has only a getter, so it can only be set through the public field.
 */
package com.ralvivan.function.fsm.model;

import java.io.Serializable;

public class NamedCode implements Serializable {
    public int code;
    public String name;
    public String label;
    public String type;

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getCode() {
        return code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }
}
