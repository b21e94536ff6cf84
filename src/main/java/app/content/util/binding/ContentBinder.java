package app.content.util.binding;

/**
 * Extra binding that a list hands to its item delegates along with each item (for example the
 * recording state of content); delegates that need none are given null.
 */
public interface ContentBinder {
}
