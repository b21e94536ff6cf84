package shared.tv.client.app.mobile.playback

/** The phone's playback policy, installed unless the account is restricted. */
class PlaybackPolicyImpl
