// Stand-in for the app's servers: the endpoints of issue 8 (AI class): course media, commands.
package stubserver;

/**
 * Routes of issue 8 (AI class). Register them in {@link #register()} with StubServer.route(...); keep their state here.
 */
final class AiLiveRoutes {

    private AiLiveRoutes() {
    }

    static void register() {
    }
}
