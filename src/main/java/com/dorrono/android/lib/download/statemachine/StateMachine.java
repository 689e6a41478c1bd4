package com.dorrono.android.lib.download.statemachine;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hierarchical state machine on a Looper. States form a tree under one root state. A message goes
 * to the current (deepest active) state and then up through its parents until one handles it.
 * transitionTo takes effect once the message, or the enter that asked for it, has been handled:
 * the states below the common parent are exited from the bottom up and the states down to the
 * destination are entered from the top down. A transition to an active state exits and enters
 * that state again. persist runs after every handled message.
 */
public class StateMachine {

    private static final int CMD_INIT = -1;

    private final String name;
    private final Handler handler;
    private final Map<BaseState, BaseState> parents = new HashMap<BaseState, BaseState>();
    private BaseState initialState;
    private BaseState currentState;
    private BaseState destState;
    private boolean quitting;
    private boolean quitted;
    private boolean logEnabled;

    public StateMachine(String name, Looper looper) {
        this.name = name;
        this.handler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                processMessage(msg);
            }
        };
    }

    protected void addRootState(BaseState state) {
        parents.put(state, null);
    }

    protected void addState(BaseState state, BaseState parent) {
        parents.put(state, parent);
    }

    protected void setInitialState(BaseState state) {
        initialState = state;
    }

    /**
     * Starts the machine: the initial state and its parents are entered on the looper, before any
     * message sent afterwards.
     */
    public void initStates() {
        handler.sendMessageAtFrontOfQueue(handler.obtainMessage(CMD_INIT));
    }

    protected void transitionTo(BaseState state) {
        destState = state;
    }

    /**
     * Once the current message is handled, every active state is exited and no further message is
     * handled.
     */
    protected void quit() {
        quitting = true;
    }

    public void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public void sendMessage(int what) {
        handler.sendMessage(handler.obtainMessage(what));
    }

    public void sendMessageDelayed(int what, long delayMillis) {
        handler.sendMessageDelayed(handler.obtainMessage(what), delayMillis);
    }

    public void sendMessageWithObject(int what, Object obj) {
        handler.sendMessage(handler.obtainMessage(what, obj));
    }

    public void removeMessages(int what) {
        handler.removeMessages(what);
    }

    /**
     * Called after every handled message, on the looper.
     */
    protected void persist(Message msg) {
    }

    private void processMessage(Message msg) {
        if (quitted) {
            return;
        }
        if (msg.what == CMD_INIT) {
            destState = initialState;
        } else {
            BaseState state = currentState;
            while (state != null && !state.handleMessage(msg)) {
                state = parents.get(state);
            }
            if (state == null && logEnabled) {
                logState("Unhandled message " + msg.what + " in " + nameOf(currentState));
            }
        }
        if (!quitting) {
            performTransitions();
        }
        if (quitting) {
            List<BaseState> active = pathTo(currentState);
            for (int i = active.size() - 1; i >= 0; i--) {
                exitState(active.get(i));
            }
            currentState = null;
            quitted = true;
            handler.removeCallbacksAndMessages(null);
            return;
        }
        persist(msg);
    }

    private void performTransitions() {
        while (destState != null && !quitting) {
            BaseState dest = destState;
            destState = null;
            List<BaseState> active = pathTo(currentState);
            List<BaseState> target = pathTo(dest);
            int common = 0;
            while (common < active.size() && common < target.size()
                    && active.get(common) == target.get(common)) {
                common++;
            }
            if (common == target.size()) {
                common--;
            }
            for (int i = active.size() - 1; i >= common; i--) {
                exitState(active.get(i));
                currentState = i > 0 ? active.get(i - 1) : null;
            }
            for (int i = common; i < target.size(); i++) {
                BaseState state = target.get(i);
                if (logEnabled) {
                    logState("Enter " + nameOf(state));
                }
                state.register();
                currentState = state;
                state.enter();
            }
        }
    }

    private void exitState(BaseState state) {
        if (logEnabled) {
            logState("Exit " + nameOf(state));
        }
        state.exit();
        state.unregister();
    }

    /** The states from the root down to the given one; empty for null. */
    private List<BaseState> pathTo(BaseState state) {
        List<BaseState> path = new ArrayList<BaseState>();
        for (BaseState s = state; s != null; s = parents.get(s)) {
            path.add(0, s);
        }
        return path;
    }

    private static String nameOf(BaseState state) {
        return state == null ? "<none>" : state.getClass().getSimpleName();
    }

    protected void logState(String message) {
        Log.v(name, message);
    }

    protected void logConfig(String message) {
        Log.d(name, message);
    }

    protected void logFine(String message) {
        Log.v(name, message);
    }

    protected void logInfo(String message) {
        Log.i(name, message);
    }

    protected void logWarning(String message) {
        Log.w(name, message);
    }

    protected void logSevere(String message) {
        Log.e(name, message);
    }

    protected void logError(String message, Throwable error) {
        Log.e(name, message, error);
    }

}
