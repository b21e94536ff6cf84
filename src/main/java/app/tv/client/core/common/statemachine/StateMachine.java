/*
 * States are registered by name, and the first one added becomes the current state. A transition
 * is looked up by name and taken only from its source state; taking it moves the current state and
 * runs the entry action on the calling thread while holding the machine's lock.
 */
package app.tv.client.core.common.statemachine;

import com.symerex.client.connect.core.log.event.EventConstants;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import app.content.util.logging.Logger;

/**
 * A small named-state machine: states with an optional entry action, named transitions between
 * them, and a blackboard of values the actions read. An unknown transition, or one that does not
 * start at the current state, is logged and ignored.
 */
public class StateMachine {
    public static final String TAG = "StateMachine";

    /** One state; its action runs each time the state is entered. */
    public static final class State {
        public final String name;
        public final StateAction action;

        public State(String name, StateAction action) {
            this.name = name;
            this.action = action;
        }
    }

    private static final class Transition {
        final State from;
        final State to;

        Transition(State from, State to) {
            this.from = from;
            this.to = to;
        }
    }

    /**
     * A plain HashMap: putBlackboard writes to it without the lock, and the debug line logs only
     * the key, never the value.
     */
    public final Map<String, Object> blackboard = new HashMap<>();
    /**
     * Insertion order is kept, but only the first state added affects the initial state.
     */
    private final Map<String, State> states = new LinkedHashMap<>();
    private final Map<String, Transition> transitions = new HashMap<>();
    public State currentState;

    /** Adds a state; the first state added is the initial one. */
    public StateMachine addState(String name, StateAction action) {
        State state = new State(name, action);
        if (action != null) {
            action.stateMachine = this;
        }
        states.put(name, state);
        if (currentState == null) {
            currentState = state;
        }
        return this;
    }

    public StateMachine addTransition(String name, String from, String to) {
        // States are resolved when the transition is added, so add both states first; a name not
        // yet added is stored as null.
        transitions.put(name, new Transition(states.get(from), states.get(to)));
        return this;
    }

    public void putBlackboard(String key, Object value) {
        Logger.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "StateMachine, Put BLACKBOARD_DATA: Key=[{}]", key);
        blackboard.put(key, value);
    }

    /** Follows the named transition if it starts at the current state, then runs the new state's action. */
    public synchronized boolean transition(String name) {
        Transition transition = transitions.get(name);
        // Example: with states A and B and a transition "go" from A to B, calling transition("go")
        // in A moves to B and returns true; calling it again in B logs the call and returns false.
        if (transition == null || transition.from != currentState) {
            Logger.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "StateMachine, transition {} ignored in state {}",
                    name, currentState == null ? null : currentState.name);
            return false;
        }
        // The state changes before the action runs, so an action that calls transition itself
        // starts from the new state; synchronized is reentrant, so that nested call does not
        // block.
        currentState = transition.to;
        if (currentState.action != null) {
            currentState.action.run();
        }
        return true;
    }
}
