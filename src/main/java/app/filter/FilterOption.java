/*
 * A plain data holder with public, mutable fields. Equality and hash use both value and label, so
 * two options with the same value but different labels are different choices.
 */
package app.filter;

/**
 * One choice of a content filter: the value sent to the backend (empty: no filter) and the
 * dictionary key of its label.
 */
public class FilterOption {
    public String value;
    public String label;

    public FilterOption() {
    }

    public FilterOption(String value, String label) {
        this.value = value;
        this.label = label;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FilterOption)) {
            return false;
        }
        FilterOption other = (FilterOption) o;
        // Objects.equals treats two null fields as equal, so two options made with the no-argument
        // constructor are equal.
        return java.util.Objects.equals(value, other.value) && java.util.Objects.equals(label, other.label);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(value, label);
    }

    @Override
    public String toString() {
        // The label comes first; for example, the all-genres choice prints as "filter_all_genres="
        // because its value is empty.
        return label + "=" + value;
    }
}
