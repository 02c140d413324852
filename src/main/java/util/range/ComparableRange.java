/*
 * Describes a closed range by its start and inclusive end; RangeUtil.isEmpty treats the range as
 * empty when the start compares greater than the end.
 */
package util.range;

public interface ComparableRange {

    abstract class RangeUtil {
        public static boolean isEmpty(ComparableRange comparableRange) {
            return comparableRange.getStart().compareTo(comparableRange.getEndInclusive()) > 0;
        }
    }

    Comparable getStart();

    Comparable getEndInclusive();

    boolean isEmpty();
}
