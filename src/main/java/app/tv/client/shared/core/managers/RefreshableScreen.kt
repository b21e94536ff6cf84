package app.tv.client.shared.core.managers

/**
 * A screen that starts or refreshes the app itself (the startup screen): the lifecycle never
 * redirects it to the startup screen.
 */
interface RefreshableScreen
