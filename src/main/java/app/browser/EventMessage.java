/*
 * Immutable event-bus payload pairing a numeric code with optional data; the one-argument
 * constructor leaves data null.
 */
package app.browser;

/**
 * Message posted on the event bus: 33221 loads {@code data} as a URL, 332341 starts the ad countdown.
 */
public final class EventMessage {
    public final int code;
    public final Object data;

    public EventMessage(int code) {
        this(code, null);
    }

    public EventMessage(int code, Object data) {
        this.code = code;
        this.data = data;
    }
}
