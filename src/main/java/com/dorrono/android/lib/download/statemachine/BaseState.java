package com.dorrono.android.lib.download.statemachine;

import android.os.Message;

/**
 * One state of a {@link StateMachine}. The machine calls register then enter when the state
 * becomes active, and exit then unregister when it stops being active. handleMessage returns
 * false to pass a message on to the parent state.
 */
public class BaseState {

    public void enter() {
    }

    public void exit() {
    }

    public boolean handleMessage(Message msg) {
        return false;
    }

    public void register() {
    }

    public void unregister() {
    }

}
