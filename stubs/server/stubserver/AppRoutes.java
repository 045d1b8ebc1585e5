// Stand-in for the app's servers: the endpoints of issue 9 (app): splash, startup prompts, push.
package stubserver;

/**
 * Routes of issue 9 (app). Register them in {@link #register()} with StubServer.route(...); keep their state here.
 */
final class AppRoutes {

    private AppRoutes() {
    }

    static void register() {
    }
}
