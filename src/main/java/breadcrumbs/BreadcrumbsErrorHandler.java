/*
 * Breadcrumb listener that ignores the event it receives and logs an error saying the handler
 * could not be registered.
 */
package breadcrumbs;

import log.Logger;

public class BreadcrumbsErrorHandler implements BreadcrumbsListener {
    @Override
    public void onBreadcrumb(BreadcrumbEvent breadcrumbEvent) {
        Logger.getInstance().error("Could not register handler for breadcrumbs events.");
    }
}
