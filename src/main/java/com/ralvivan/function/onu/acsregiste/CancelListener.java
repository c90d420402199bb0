/*
 * Only dismisses the dialog; no registration state is changed.
 */
package com.ralvivan.function.onu.acsregiste;

import android.content.DialogInterface;

/** Cancel on the zero-configuration prompt: nothing is registered. */
class CancelListener implements DialogInterface.OnClickListener {
    CancelListener(ActAcsRegiste activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
