/* Server stand-in: the Wallet area's endpoints and state (issue 9). */
package stubserver;

public class Wallet {
    private final StubServer server;

    Wallet(StubServer server) {
        this.server = server;
    }
}
