/*
 * Indexed interval with low and high bounds; nothing here checks their order.
 */
package com.ralvivan.function.fsm.model;

public class Range {
    public int index;
    public double low;
    public double high;
}
