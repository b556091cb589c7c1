package com.torsano.lib.ext.crouton;

/**
 * Used to listen to {@link Crouton} lifecycle events.
 */
public interface LifecycleCallback {
    /**
     * Invoked when the Crouton is displayed.
     */
    void onDisplayed();

    /**
     * Invoked when the Crouton is removed.
     */
    void onRemoved();

}
