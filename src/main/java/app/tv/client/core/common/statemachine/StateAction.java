/*
 * Actions reach the machine's blackboard through stateMachine, which stays null until addState
 * attaches the action.
 */
package app.tv.client.core.common.statemachine;

/**
 * Work run when a {@link StateMachine} enters a state; the machine sets {@link #stateMachine}
 * when the action is attached to it.
 */
public abstract class StateAction implements Runnable {
    public StateMachine stateMachine;
}
