/*
 * Called on the main thread by the controller, with a map that is empty when the LOID could not be
 * read.
 */
package com.ralvivan.function.onu.acsregiste;

import java.util.Map;

/** Hands the ONU's current LOID and password to the registration screen's fields. */
class AcsRegisteListener {
    private final ActAcsRegiste activity;

    AcsRegisteListener(ActAcsRegiste activity) {
        this.activity = activity;
    }

    void onParams(Map<String, Object> params) {
        activity.fillParams(params);
    }
}
