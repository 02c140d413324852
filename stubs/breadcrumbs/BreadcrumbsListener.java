// Stand-in for Crashlytics' breadcrumbs BreadcrumbSource, under the name breadcrumbs/ gives it: where breadcrumb
// events are handed.
package breadcrumbs;

public interface BreadcrumbsListener {
    void onBreadcrumb(BreadcrumbEvent breadcrumbEvent);
}
