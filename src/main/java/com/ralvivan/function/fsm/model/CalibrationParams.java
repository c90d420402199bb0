/*
 * Plain holder for three gain and offset pairs, A to C, all defaulting to zero.
 */
package com.ralvivan.function.fsm.model;

public class CalibrationParams {
    public double gainA;
    public double offsetA;
    public double gainB;
    public double offsetB;
    public double gainC;
    public double offsetC;
}
