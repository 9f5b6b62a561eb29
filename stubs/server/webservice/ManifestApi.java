/*
 * Part of the replacement web service (see StubServer): the truck manifest, over the same appointments as TasApi.
 */
package webservice;

class ManifestApi {

    static void register(StubServer server) {
    }
}
