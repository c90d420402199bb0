/*
 * registerStatus starts at 0 rather than -1, matching the 0 that queryStatus reports for an
 * unknown phase.
 */
package com.ralvivan.function.onu.acsregiste;

import android.app.Activity;

/** One parsed registration status; -1 where the ONU reported nothing. */
class RegisteResult {
    int status = -1;
    int result = -1;
    int registerStatus = 0;
    int errorCode = -1;

    RegisteResult(Activity activity) {
    }
}
