// Stand-in for Google Play Games services (not rebuilt): the events client, which the game only
// keeps and never calls.
package com.google.android.gms.games;

public class EventsClient {

    EventsClient() {
    }
}
