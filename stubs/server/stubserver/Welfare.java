/* Server stand-in: the Welfare area's endpoints and state (issue 10). */
package stubserver;

public class Welfare {
    private final StubServer server;

    Welfare(StubServer server) {
        this.server = server;
    }
}
