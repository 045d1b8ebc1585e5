// Stand-in for the app's servers: the endpoints of issue 7 (live lessons): RTC/RTM tokens, call records, recordings.
package stubserver;

/**
 * Routes of issue 7 (live lessons). Register them in {@link #register()} with StubServer.route(...); keep their state here.
 */
final class LiveRoutes {

    private LiveRoutes() {
    }

    static void register() {
    }
}
