package selroTra.selroTra;

/**
 * Base of the engine's blitters.
 */
public abstract class BlitterBase {
}
