/*
 * Logs, at verbose level under the catch-up fragment's tag, the position and channel name of each
 * catch-up row item that comes into view; nothing else happens.
 */
package app.catchup.rows;

import com.symerex.client.connect.core.log.event.EventConstants;

import app.content.util.logging.Logger;
import rx.functions.Action2;

/** Told which program of a catch-up row came into view (logged). */
public enum RowSelectedCallback implements Action2<Integer, GuideRow> {
    INSTANCE;

    @Override
    public void call(Integer position, GuideRow row) {
        Logger.getInstance().log(CatchupFragment.TAG, EventConstants.LogLevel.VERBOSE, "Catch-up item {} of {} shown", position, row.channel.name);
    }
}
