package core;

/**
 * Event type published when the analytics data-collection default changes.
 */
public class AnalyticsComponent {
}
