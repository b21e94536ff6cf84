/*
 * Observes quota updates and, for a qualifying downgrade, shows a modal alert whose message
 * depends on the new quota type. It then marks the quota wall as shown. The dismiss listener
 * learns whether the profile screen was current when the alert opened.
 */
package app.playback.resume;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.recording.QuotaChangeType;
import com.symerex.client.connect.core.recording.QuotaType;

import e.a.a.a.b.dialog.alert.DialogBuilder;
import e.a.a.a.b.dialog.alert.AlertDialogFragment.AlertDialogBuilder;
import app.core.quota.QuotaUpdate;
import app.recording.ui.ProfileFragment;

public final class QuotaDowngradeHandler implements androidx.lifecycle.Observer<Object> {

    public final TvControllerFragment fragment;

    public QuotaDowngradeHandler(final TvControllerFragment fragment) {
        super();

        this.fragment=fragment;
    }

    @Override
    public final void onChanged(final Object o) {
        final TvControllerFragment fragment=this.fragment;
        // The observed value must be a QuotaUpdate, or the cast throws.
        final QuotaUpdate quotaMessage=(QuotaUpdate)o;
        final QuotaType zeroQuotaType=QuotaType.ZERO;
        final QuotaType newQuotaType=quotaMessage.quotaType;
        final QuotaChangeType quotaChangeType=quotaMessage.changeType;
        // Requires the fragment's presenter to be a FragmentNavigator. Example: changed,
        // DOWNGRADE, a non-ZERO type and a non-profile screen give no dialog.
        final boolean currentFragmentIsProfileFragment=((FragmentNavigator)fragment.presenter).mCurrentFragment instanceof ProfileFragment;
        // A dialog appears only for an actual downgrade, and only while the profile screen is
        // shown or when the new quota type is ZERO.
        if(quotaMessage.changed&&quotaChangeType==QuotaChangeType.DOWNGRADE&&(currentFragmentIsProfileFragment||newQuotaType==zeroQuotaType)) {
            final int newQuotaMessageId;
            // A ZERO new quota gets the no-subscription message. Any other new quota gets the
            // new-subscription message.
            if(newQuotaType==zeroQuotaType) {
                newQuotaMessageId=R.string.no_ndvr_subscription_downgrade_detected;
            }else {
                newQuotaMessageId=R.string.new_ndvr_subscription_downgrade_detected;
            }
            final DialogBuilder dialogBuilder=new AlertDialogBuilder();
            dialogBuilder.message=fragment.clientDictionary.getString(newQuotaMessageId);
            dialogBuilder.isModal=true;
            dialogBuilder.dismissListener=new DowngradeDismissListener(fragment,currentFragmentIsProfileFragment);
            dialogBuilder.showDefault();
            // Set after showDefault, so the flag is set only when a dialog was built.
            com.symerex.client.connect.core.AppManager.appComponent.getQuotaWall().shown = true;
        }
    }
}
