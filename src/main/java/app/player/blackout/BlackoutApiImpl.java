package app.player.blackout;

/**
 * The blackout service of the backend that a session's blackout controller asks about blackout
 * ranges. Its calls come with the blackout job; nothing asks it yet.
 */
public class BlackoutApiImpl {
}
