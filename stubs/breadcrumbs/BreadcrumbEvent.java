// Stand-in for Crashlytics' breadcrumbs BreadcrumbHandler, under the name breadcrumbs/ gives it; only passed on.
package breadcrumbs;

public interface BreadcrumbEvent {
}
