package shared.tv.client.app.core.logging

/** The lock that every use of the Countly SDK takes. */
object CountlyLock
