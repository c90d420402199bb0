/*
 * Hands straight over to the screen's startRegiste, with no checks of its own.
 */
package com.ralvivan.function.onu.acsregiste;

import android.content.DialogInterface;

/** OK on the zero-configuration prompt: registration starts. */
class ConfirmListener implements DialogInterface.OnClickListener {
    private final ActAcsRegiste activity;

    ConfirmListener(ActAcsRegiste activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.startRegiste();
    }
}
