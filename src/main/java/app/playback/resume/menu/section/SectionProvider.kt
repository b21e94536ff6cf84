/*
 * The section names are passed as varargs, so one call can ask for any number of sections,
 * including none.
 */
package app.playback.resume.menu.section

import app.client.connect.platform.core.aggregator.model.ModuleRequest
import rx.Observable

/** A main-menu section: its name, its title and the modules (rows) of its screen. */
interface SectionProvider {
    val name: String

    fun getTitle(): String

    fun loadSections(vararg sections: String): Observable<ModuleRequest>
}
