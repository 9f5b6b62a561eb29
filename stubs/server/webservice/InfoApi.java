/*
 * Part of the replacement web service (see StubServer): shipping, rail and haulier information, container inquiry and vessel
 * operations.
 */
package webservice;

class InfoApi {

    static void register(StubServer server) {
    }
}
