/* Server stand-in: the Gifts area's endpoints and state (issue 6). */
package stubserver;

public class Gifts {
    private final StubServer server;

    Gifts(StubServer server) {
        this.server = server;
    }
}
