/*
 * A ComparableRange that also tests membership and compares two endpoint values.
 */
package util.range;

public interface OpenRange extends ComparableRange {
    boolean lessThanOrEquals(Comparable comparable, Comparable comparable2);

    boolean contains(Comparable comparable);

    @Override
    boolean isEmpty();
}
