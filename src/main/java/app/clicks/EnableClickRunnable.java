package app.clicks;

import butterknife.internal.DebouncingOnClickListener;

/**
 * {@link Runnable} that re-enables clicks handled by {@link DebouncingOnClickListener}.
 */
public final class EnableClickRunnable implements Runnable {

    public static final EnableClickRunnable INSTANCE = new EnableClickRunnable();

    @Override
    public final void run() {
        // Sets a static flag, so this re-enables debounced clicks for every listener in the
        // process, not just one view.
        DebouncingOnClickListener.enabled = true;
    }
}
