/*
 * Public latitude and longitude pair, both defaulting to zero, with no checks.
 */
package com.ralvivan.function.fsm.model;

public class GeoPoint {
    public double latitude;
    public double longitude;
}
