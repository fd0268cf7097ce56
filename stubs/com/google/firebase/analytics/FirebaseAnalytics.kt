// Stand-in for com.google.firebase.analytics.FirebaseAnalytics (firebase-analytics, a device service the host lacks): events are kept in memory.
package com.google.firebase.analytics

import android.os.Bundle

class FirebaseAnalytics internal constructor() {

    /** One logged event: its name and a copy of its parameters. */
    class Event(val name: String, val params: Bundle?)

    private val events = mutableListOf<Event>()

    fun logEvent(name: String, params: Bundle?) {
        synchronized(events) { events.add(Event(name, params?.let { Bundle(it) })) }
    }

    /** The events logged so far, oldest first. */
    val loggedEvents: List<Event>
        get() = synchronized(events) { events.toList() }

    internal companion object {
        val shared by lazy { FirebaseAnalytics() }
    }
}
