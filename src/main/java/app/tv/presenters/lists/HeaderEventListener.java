package app.tv.presenters.lists;

/** The details screen whose loader a season header click asks for that season's episodes (see {@link HeaderClickListener}). */
public interface HeaderEventListener {
}
