/*
 * Part of the replacement web service (see StubServer): the user's profile (business unit, language, business type, home screen,
 * e-mail and phone) and the terminal's own pages (about, FAQs, terms, port updates, "More").
 */
package webservice;

class ProfileApi {

    static void register(StubServer server) {
    }
}
