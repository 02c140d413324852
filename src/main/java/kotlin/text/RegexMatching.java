/*
 * Wraps java.util.regex matching in Kotlin-style results. Each public method forwards to a private
 * helper. The two search helpers return null when there is no match, or else a MatcherMatchResult
 * built over the same matcher and input.
 */
package kotlin.text;

import java.util.regex.Matcher;

import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

public abstract class RegexMatching {

    public static final MatchResult findNext(Matcher matcher, int from, CharSequence input) {
        return findNextMatch(matcher, from, input);
    }

    public static final MatchResult matchEntire(Matcher matcher, CharSequence input) {
        return matchWholeInput(matcher, input);
    }

    public static final IntRange range(java.util.regex.MatchResult matchResult, int groupIndex) {
        return groupRange(matchResult, groupIndex);
    }

    // Finds the next match starting at the given index.
    private static final MatchResult findNextMatch(Matcher matcher, int from, CharSequence input) {
        // find(from) resets the matcher and searches from index from, so state from an earlier
        // search does not carry over.
        if (!matcher.find(from)) {
            return null;
        }
        return new MatcherMatchResult(matcher, input);
    }

    // Matches the whole input.
    private static final MatchResult matchWholeInput(Matcher matcher, CharSequence input) {
        // matches() succeeds only if the whole input matches, unlike find().
        if (!matcher.matches()) {
            return null;
        }
        return new MatcherMatchResult(matcher, input);
    }

    // Range covered by the given group.
    private static final IntRange groupRange(java.util.regex.MatchResult matchResult, int groupIndex) {
        // until builds a half-open range, so a group with start 2 and end 5 yields 2..4. A group
        // that took no part reports -1 for both ends, which gives an empty range.
        return RangesKt.until(matchResult.start(groupIndex), matchResult.end(groupIndex));
    }
}
