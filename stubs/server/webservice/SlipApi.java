/*
 * Part of the replacement web service (see StubServer): the gate-in slip, EIRs, COPINOs, VGM and the invoice helpers (NBis).
 */
package webservice;

class SlipApi {

    static void register(StubServer server) {
    }
}
