/*
 * Declares no members and only narrows OnuRegistrationStatus to a final subtype.
 */
package com.ralvivan.support.openapi.onu.bean;

public final class ExtraInfo extends OnuRegistrationStatus {
}
