/*
 * Holds the state shared by the message flow: a thread-safe queue of message ids, a two-state
 * machine whose show state gets this warden, and the last EULA dialog. The idle state has no
 * handler.
 */
package com.symerex.client.connect.mobile

import app.logo.EulaDialogHolder
import app.tv.client.core.common.statemachine.StateMachine
import app.ui.screen.EulaShowState
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * Queues the messages (prompts) the phone screens show one at a time: 0 is the EULA prompt.
 * Its state machine goes from "idle" to "show" (idleToShow), where [EulaShowState] shows the
 * message on the activity put on the blackboard, and back (showToIdle).
 */
class MessageWarden {
    /**
     * Ids are Ints, and the queue takes offers from any thread without locking.
     */
    @JvmField
    val pendingMessages = ConcurrentLinkedQueue<Int>()

    @JvmField
    val stateMachine: StateMachine = StateMachine()
            .addState("idle", null)
            .addState("show", EulaShowState(this))
            .addTransition("idleToShow", "idle", "show")
            .addTransition("showToIdle", "show", "idle")

    /** The EULA prompt last built, if any. */
    @JvmField
    var eulaDialog: EulaDialogHolder? = null
}
