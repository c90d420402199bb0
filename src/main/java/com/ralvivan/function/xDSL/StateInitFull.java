/*
 * State for full modem initialization whose behaviour lives in InitFullHooks; it only holds the
 * activity those hooks work on.
 */
package com.ralvivan.function.xDSL;

class StateInitFull extends ActivityXDSL.State {

    public static final String STATE_NAME = "ActivityXDSL::stateInitFull";

    final ActivityXDSL activity;

    StateInitFull(ActivityXDSL activity) {
        super();
        this.activity = activity;
    }

    /**
     * Called from State's constructor before activity is assigned, so the hooks must not read
     * activity while they are being built.
     */
    @Override
    protected ActivityXDSL.State.StateHooks createHooks() {
        return new InitFullHooks(this);
    }
}
