package app.unbind;

import butterknife.Unbinder;

/**
 * An empty {@link Unbinder} that does nothing when unbinding.
 */
public final class EmptyUnbinder implements Unbinder {

    /**
     * Shared stateless instance; unbinding it any number of times has no effect, so one object
     * serves every caller.
     */
    public static final EmptyUnbinder INSTANCE = new EmptyUnbinder();

    @Override
    public final void unbind() {
        // Do nothing
    }
}
