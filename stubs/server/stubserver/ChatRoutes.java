// Stand-in for the app's servers: the endpoints of issue 6 (chat): IM and quick phrases.
package stubserver;

/**
 * Routes of issue 6 (chat). Register them in {@link #register()} with StubServer.route(...); keep their state here.
 */
final class ChatRoutes {

    private ChatRoutes() {
    }

    static void register() {
    }
}
