package app.filter;

import java.util.Collections;
import java.util.List;

/**
 * The event names that the init config (sfDisabledEvents) turns off.
 */
public class DomainFilter {
    private static volatile List<String> disabledEvents = Collections.emptyList();

    public static void setDisabledEvents(List<String> list) {
        disabledEvents = list == null ? Collections.<String>emptyList() : list;
    }
}
