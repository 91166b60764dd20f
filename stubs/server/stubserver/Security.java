/* Server stand-in: account security, real names and the withdrawal password (issue 8). */
package stubserver;

public class Security {
    private final StubServer server;

    Security(StubServer server) {
        this.server = server;
    }
}
