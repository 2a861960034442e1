// Stand-in for Xiaomi's MiPush SDK (a push service that no registry serves): its logger interface.
package c.k.a.a.c;

/** Takes the SDK's log lines. */
public interface a_2 {
    void log(String content, Throwable t);

    void log(String content);
}
