/*
 * Error callback for an inline expansion request. It logs the error under ItemActionHandler's tag
 * and makes the target's inline view clickable again so it can be chosen again. Only a
 * SimpleException of type RECORDING_NOT_FOUND_ERROR also shows the recording-deleted toast.
 */
package e.a.a.a.a.browse;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.ui.ToastHelper;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.core.ui.alert.SimpleException;

import app.util.dictionary.ClientDictionary;
import app.content.util.logging.Logger;

public final class InlineErrorHandler implements rx.functions.Action1 {
    public final ItemActionHandler.InlineTarget target;

    @Override
    public final void call(Object object) {
        ItemActionHandler.InlineTarget inlineTarget = this.target;
        Throwable throwable = (Throwable)object;
        Logger.getInstance().log(ItemActionHandler.TAG, EventConstants.LogLevel.ERROR, "Error while injecting inline: " + throwable, new Object[0]);
        inlineTarget.inlineView.setClickable(true);
        object = throwable;
	if (object instanceof SimpleException && ((SimpleException)object).getErrorType() == ErrorType.RECORDING_NOT_FOUND_ERROR) {
            ToastHelper.show(inlineTarget.inlineView.getContext(), ClientDictionary.getInstance().getString(R.string.recording_deleted_text));
        }
    }

    public InlineErrorHandler(ItemActionHandler.InlineTarget inlineTarget) {
        this.target = inlineTarget;
    }
}
