/*
 * Gives the inherited base logic its database by fetching the field-strength helper for the given
 * context.
 */
package com.ralvivan.function.fsm.autotest;

import android.content.Context;
import com.ralvivan.function.fsm.database.FieldStrengthDbHelper;

public class ContextSettings extends BaseLogic {
    public ContextSettings(Context context) {
        database = FieldStrengthDbHelper.getInstance(context);
    }
}
