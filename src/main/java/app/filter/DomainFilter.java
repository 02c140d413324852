package app.filter;

import java.util.Collections;
import java.util.List;

/**
 * The event names that the init config (sfDisabledEvents) turns off.
 */
public class DomainFilter {
    private static volatile List<String> domains = Collections.emptyList();

    public static void setDomains(List<String> list) {
        domains = list == null ? Collections.<String>emptyList() : list;
    }
}
