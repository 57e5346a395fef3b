package com.welratec.trakzeelocal

/**
 * Written by hand, as there is no Gradle build to generate it.
 */
object BuildConfig {
    const val APPLICATION_ID = "com.welratec.trakzeelocal"

    /**
     * Server-lookup URLs tried in turn when the stored server URL does not answer the lookup.
     * They are placeholders in the reserved .example domain: a run sets the lookup URL preference
     * (AppPreferences.lookupUrl) to its own server instead.
     */
    @JvmField
    val SERVER_URL_ARRAY = arrayOf(
        "https://server1.tracker.example/",
        "https://server2.tracker.example/",
        "https://server3.tracker.example/"
    )
}
