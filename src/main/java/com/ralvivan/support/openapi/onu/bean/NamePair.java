/*
 * Holds two mutable strings. The setters accept any value, including null, which then replaces
 * DEFAULT_NAME.
 */
package com.ralvivan.support.openapi.onu.bean;

/**
 * A pair of string values, both starting as {@link #DEFAULT_NAME}.
 */
public final class NamePair {
    /**
     * Initial value of both fields, so an untouched pair reads "NA", "NA".
     */
    public static final String DEFAULT_NAME = "NA";



    private String first = DEFAULT_NAME;

    private String second = DEFAULT_NAME;

    public String getFirst() {
        return first;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public String getSecond() {
        return second;
    }

    public void setSecond(String second) {
        this.second = second;
    }
}
