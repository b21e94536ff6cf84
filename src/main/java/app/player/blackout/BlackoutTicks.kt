/*
 * Gate, mapper, filter and handlers for a BlackoutController's blackout timer, all reading the
 * controller's shared rangeChecker. The tick gate blocks until that checker and its ranges exist,
 * or reports false. The state mapper turns a tick into the blackout at the session's playback
 * position. The filter drops ERROR states. A timer failure logs and stops the controller, while
 * completion is only logged.
 */
package app.player.blackout

import com.symerex.client.connect.core.log.event.EventConstants.LogLevel
import com.symerex.client.connect.core.media.blackout.Blackout
import app.content.util.logging.Logger
import app.player.timeshift.PlaybackSession
import rx.functions.Action0
import rx.functions.Action1
import rx.functions.Func1
import java.util.concurrent.TimeUnit

/**
 * Lets a blackout tick through once the channel's blackouts are known: it waits (off the main
 * thread) up to 3 s for the range checker and its check, and drops the tick when there is none.
 */
class BlackoutTickMapper(val controller: BlackoutController) : Func1<Long, Boolean> {
    override fun call(tick: Long): Boolean {
        // The first tick comes at once, while start() is still creating the range checker.
        var waitedMs = 0L
        // Polls every 20 ms for at most 3000 ms, which is 150 sleeps on the calling thread. A
        // checker that appears at 60 ms is found on the fourth check.
        while (controller.rangeChecker == null && waitedMs < 3000L) {
            Thread.sleep(20L)
            waitedMs += 20L
        }
        // Still no checker after the wait, so the tick is dropped with false rather than failing.
        val checker = controller.rangeChecker ?: return false
        if (checker.ranges == null) {
            // Waits up to another 3 s on the checker's latch, so one tick can block for about 6 s
            // in all. The await's result is ignored and the ranges are read again below.
            checker.rangeCheckLatch.await(3000L, TimeUnit.MILLISECONDS)
        }
        return checker.ranges != null
    }
}

/** Maps a tick to the blackout at the session's playback position. */
class BlackoutStateMapper(val controller: BlackoutController) : Func1<Long, Blackout> {
    override fun call(tick: Long): Blackout {
        // Without a checker the tick maps to ERROR, which BlackoutDistinctFilter then drops.
        val checker = controller.rangeChecker ?: return Blackout.ERROR
        // The position comes from the controller's session viewed as a PlaybackPositionSource, and
        // blackoutAt decides the state for it.
        val position = (controller.session as PlaybackSession.PlaybackPositionSource).playbackPosition
        return checker.blackoutAt(position)
    }
}

/** Keeps the blackout states that a policy can be applied to (not ERROR). */
object BlackoutDistinctFilter : Func1<Blackout, Boolean> {
    override fun call(blackout: Blackout): Boolean = blackout.type != Blackout.Type.ERROR
}

/** A failure of the blackout timer stops the tracking. */
class BlackoutErrorHandler(val controller: BlackoutController) : Action1<Throwable> {
    override fun call(throwable: Throwable) {
        Logger.getInstance().log(BlackoutController.CLASS, LogLevel.ERROR, "blackout timer failed: {}", throwable)
        // Logs the throwable first, then stops the controller's tracking.
        controller.stop()
    }
}

/** The blackout timer ended (it is stopped with its channel). */
object BlackoutCompletionHandler : Action0 {
    override fun call() {
        Logger.getInstance().log(BlackoutController.CLASS, LogLevel.DEBUG, "blackout timer completed")
    }
}
