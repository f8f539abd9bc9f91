package selroTra.selroTra;

/**
 * Base of the engine's renderers.
 */
public abstract class Operation {
}
