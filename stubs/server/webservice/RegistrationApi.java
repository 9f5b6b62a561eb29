/*
 * Part of the replacement web service (see StubServer): full registration, SMS and e-mail verification, forgotten password,
 * push registration.
 */
package webservice;

class RegistrationApi {

    static void register(StubServer server) {
    }
}
