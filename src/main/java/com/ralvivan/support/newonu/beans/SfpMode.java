/*
 * Enum of the two module forms plus UNKNOWN.
 */
package com.ralvivan.support.newonu.beans;

/**
 * The optical module's form: SFP cage or soldered (SFF).
 */
public enum SfpMode {
	SFP, SFF, UNKNOWN
}
