/*
 * Stand-in for the app's servers: the older API (the MobileAPI* classes, api.md §2.7) on the host
 * Config.SERVER_ENDPOINT. Not yet served: its routes come here later; until then every call is
 * answered "not found".
 */
package server;

public class LegacyRoutes {

    static Server.Answer handle(Server.Req req) {
        return null;
    }
}
