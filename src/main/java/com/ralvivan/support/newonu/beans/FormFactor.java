/*
 * Enum of SFF and SFP plus UNKNOWN; SfpMode lists the same names in another order.
 */
package com.ralvivan.support.newonu.beans;

/**
 * The ONU's form factor.
 */
public enum FormFactor {
	SFF, SFP, UNKNOWN
}
