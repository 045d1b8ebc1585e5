// Stand-in for the app's servers: the endpoints of issue 5 (web): H5 pages, JS bridge APIs, media, pay.
package stubserver;

/**
 * Routes of issue 5 (web). Register them in {@link #register()} with StubServer.route(...); keep their state here.
 */
final class HybridRoutes {

    private HybridRoutes() {
    }

    static void register() {
    }
}
