/*
 * Part of the replacement web service (see StubServer): truck appointments (TAS): terminals, containers, hourly slots with quotas,
 * the users' appointments.
 */
package webservice;

class TasApi {

    static void register(StubServer server) {
    }
}
