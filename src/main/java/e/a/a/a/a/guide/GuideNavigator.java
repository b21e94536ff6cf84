/*
 * Contract for handling a program chosen in the guide.
 */
package e.a.a.a.a.guide;

import app.channel.model.EpgSelection;

/** What the TV guide does with a program the user chose in it. */
public interface GuideNavigator {
    void onProgramClicked(EpgSelection selection);
}
