/*
 * Part of the replacement web service (see StubServer): the user's access to the login-protected services (TAS, COPINO, gate-in slip, EIR,
 * vessel operations, VGM, truck manifest, QR code, "More") and the applications for it.
 */
package webservice;

class AccessApi {

    static void register(StubServer server) {
    }
}
