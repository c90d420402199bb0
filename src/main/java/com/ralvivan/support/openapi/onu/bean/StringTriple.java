/*
 * Holds three independent mutable strings that start as null and change only through their
 * setters. No method checks or combines them, so callers must handle null for any field not yet
 * set.
 */
package com.ralvivan.support.openapi.onu.bean;

/**
 * Three string values.
 */
public final class StringTriple {

    private String first;

    private String second;

    private String third;

    public String getSecond()
    {
        return second;
    }

    public void setSecond(String second) {
        this.second = second;
    }

    public String getThird()
    {
        return third;
    }

    public void setThird(String third) {
        this.third = third;
    }

    /**
     * @return {@code first}
     */
    public String getFirst() {
        return first;
    }

    public void setFirst(String first) {
        this.first = first;
    }

}
