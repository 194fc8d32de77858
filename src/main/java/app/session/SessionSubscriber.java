package app.session;

/**
 * A subscriber to sessions; an SDK registers one per SdkType (see app.session.Dependency).
 */
public interface SessionSubscriber {
}
