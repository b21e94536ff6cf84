package app.playback.resume;

import app.tv.ui.fragment.NavigationHost;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Made each time the TV shell starts: asks the status service for the account's recording quota
 * and hands the result to the shell's view model, where {@link QuotaDowngradeHandler} sees it.
 * The shell releases {@link #subscription} when it pauses.
 */
public final class ResumeController {
    public final NavigationHost navigator;
    public final ScreenController screenController;
    public final StatusService statusService;
    public rx.Subscription subscription;

    public ResumeController(NavigationHost navigator, ScreenController screenController, StatusService statusService) {
        this.navigator = navigator;
        this.screenController = screenController;
        this.statusService = statusService;
        subscription = statusService.quotaUpdates()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(update -> {
                    if (screenController instanceof TvControllerFragment) {
                        ((TvControllerFragment) screenController).viewModel.state.setValue(update);
                    }
                }, error -> app.content.util.logging.Logger.getInstance().log("ResumeController",
                        com.symerex.client.connect.core.log.event.EventConstants.LogLevel.WARN,
                        "Quota status failed: {}", error.getMessage()));
    }
}
