/*
 * Keeps a module page's data in a ViewModel, so it survives configuration changes. It holds a
 * modules list and a string LiveData whose changes reach the page's observers.
 */
package e.a.a.a.a.browse;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.List;

import app.client.connect.platform.core.aggregator.model.ModuleRequest;

/** The modules a module page shows; {@link #state} is set each time a load has finished. */
public class ModuleViewModel extends ViewModel {
    /**
     * This is a plain mutable list, not LiveData, so changing or replacing it notifies nobody by
     * itself.
     */
    public List<ModuleRequest> modules = new ArrayList<>();
    public final MutableLiveData<String> state = new MutableLiveData<>();
}
