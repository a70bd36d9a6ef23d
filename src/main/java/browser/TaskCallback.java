package browser;

/** Marker interface of screens that take part in background tasks. */
public interface TaskCallback {
}
