/*
 * A dynamic proxy handler that fans each PlaybackListener call out to every listener in the
 * session's list, in list order, and combines boolean results with OR.
 */
package app.player.timeshift;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** Behind the session's listener proxy: hands each call to every registered listener. */
public class ListenerInvocationHandler implements InvocationHandler {
    public final PlaybackSession session;

    public ListenerInvocationHandler(PlaybackSession session) {
        this.session = session;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // Methods declared on Object are answered by the proxy itself rather than by the
        // listeners. equals compares identity, hashCode uses the identity hash, and any other
        // method, such as toString, returns a fixed text naming the session.
        if (method.getDeclaringClass() == Object.class) {
            switch (method.getName()) {
                case "equals":
                    return proxy == args[0];
                case "hashCode":
                    return System.identityHashCode(proxy);
                default:
                    return "PlaybackListener proxy of " + session;
            }
        }
        // The result starts false, so with no listeners a boolean method answers false.
        boolean result = false;
        for (PlaybackSession.PlaybackListener listener : session.listeners) {
            try {
                Object value = method.invoke(listener, args);
                result |= Boolean.TRUE.equals(value);
            } catch (InvocationTargetException e) {
                // The listener's own exception is rethrown unwrapped, and the remaining listeners
                // are not called.
                throw e.getCause();
            }
        }
        // A boolean question (onPlaybackStarting) is answered true when any listener said so.
        return method.getReturnType() == boolean.class ? (Object) result : null;
    }
}
