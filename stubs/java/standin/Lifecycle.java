// Stand-in for the service framework host's service lifecycle interface (not served by any
// registry here). The host stand-in (standin.host) calls init, then start, and stop on shutdown,
// threading the context map each one returns into the next.
package standin;

public interface Lifecycle {
    Object init(Object context);

    Object start(Object context);

    Object stop(Object context);
}
