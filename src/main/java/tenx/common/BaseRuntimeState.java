package tenx.common;

/**
 * The base of every state that is put into a StringRealizer under a key and handed on to the
 * expression functions, which read the state they need by that key.
 */
public abstract class BaseRuntimeState {
}
