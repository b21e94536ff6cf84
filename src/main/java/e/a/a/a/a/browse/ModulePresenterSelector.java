/*
 * Chooses a row presenter from the class of each row item, using one ClassPresenterSelector filled
 * in the constructor. Full-bleed row data gets a presenter that is given the page. Button rows get
 * a stock ListRowPresenter, and every other ListRow gets a spaced inline card presenter. Both
 * overrides only delegate, so any new row type must be registered in the constructor.
 */
package e.a.a.a.a.browse;

import android.content.Context;

import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;
import androidx.recyclerview.widget.RecyclerView;

import com.amarillo.tv.platform.R;

import app.client.connect.platform.tv.presenters.ButtonHorizontalRow;
import app.tv.presenters.FullBleedRowPresenter;
import app.tv.presenters.InlineRowPresenter;

/**
 * The row presenters of a module page: a full-bleed module as a rotating pager, a button module
 * as a plain row of buttons, any other module as a row of cards whose click opens the inline
 * overlay. Full-bleed tiles are reported to the page.
 */
public class ModulePresenterSelector extends PresenterSelector {
    private final ClassPresenterSelector byClass = new ClassPresenterSelector();

    public ModulePresenterSelector(Context context, BaseModuleFragment page) {
        // The page is handed to this presenter, which is what lets full-bleed tiles reach the
        // page.
        byClass.addClassPresenter(FullBleedRowPresenter.FullBleedRowData.class, new FullBleedRowPresenter(page));
        byClass.addClassPresenter(ButtonHorizontalRow.class, new ListRowPresenter());
        // One RecycledViewPool serves every card row this single presenter binds, so card views
        // can be reused across rows.
        InlineRowPresenter cards = new InlineRowPresenter(new RecyclerView.RecycledViewPool());
        // The spacing comes from a dimension resource converted to whole pixels.
        cards.horizontalSpacing = context.getResources().getDimensionPixelSize(R.dimen.browse_all_poster_row_margin);
        // ClassPresenterSelector tries an item's exact class before its superclasses. A
        // ButtonHorizontalRow therefore keeps the ListRowPresenter even if it extends ListRow.
        byClass.addClassPresenter(ListRow.class, cards);
    }

    @Override
    public Presenter getPresenter(Object item) {
        return byClass.getPresenter(item);
    }

    @Override
    public Presenter[] getPresenters() {
        return byClass.getPresenters();
    }
}
