/*
 * Reacts to every value of the page's string load state, ignoring the value itself, by having the
 * fragment recompute its focus scroll strategy.
 */
package e.a.a.a.a.browse;

import androidx.lifecycle.Observer;

/** When a module page's load has finished, fits the grid's scrolling to its first row (see updateFocusScrollStrategy). */
public class ModuleObserver implements Observer<String> {
    public final BaseModuleFragment fragment;

    public ModuleObserver(BaseModuleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(String state) {
        fragment.updateFocusScrollStrategy();
    }
}
