/*
 * Routes a click on the init screen's cancel button straight to InitFullHooks.onCancel, bypassing
 * the state's dispatch and its record of received events.
 */
package com.ralvivan.function.xDSL;

import android.view.View;

class CancelClickListener implements View.OnClickListener {

    final InitFullHooks hooks;

    CancelClickListener(InitFullHooks hooks) {
        super();
        this.hooks = hooks;
    }

    @Override
    public void onClick(View v) {
        hooks.onCancel();
    }

}
