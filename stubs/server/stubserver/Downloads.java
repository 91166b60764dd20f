/* Server stand-in: the package files that the app downloads (issues 2 and 5). */
package stubserver;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Downloads {
    private final StubServer server;
    /** Package bytes by file name, served at /files/<name>. */
    public final Map<String, byte[]> packages = new ConcurrentHashMap<>();

    Downloads(StubServer server) {
        this.server = server;
        JSONObject sizes = StubServer.seed("downloads").optJSONObject("packages");
        for (Iterator<String> it = sizes.keys(); it.hasNext(); ) {
            String name = it.next();
            byte[] bytes = new byte[sizes.optInt(name)];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) (i * 31 + name.length());
            }
            packages.put(name, bytes);
        }
        server.onFile("/files/", (path, headers) -> packages.get(path.substring("/files/".length())));
    }
}
