/*
 * Mirrors lifecycle start and stop events into the active flag of one ActiveState: ON_START sets
 * it true and ON_STOP sets it false.
 */
package app.lifecycle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

public final class StartStopObserver implements LifecycleEventObserver {
    public final ActiveState owner;

    public StartStopObserver(ActiveState activeState) {
        this.owner = activeState;
    }

    @Override
    public final void onStateChanged(LifecycleOwner lifecycleOwner, Lifecycle.Event event) {
        ActiveState state = this.owner;
        if (event == Lifecycle.Event.ON_START) {
            state.active = true;
        } else {
            // Every other event, such as ON_RESUME or ON_DESTROY, leaves the flag as it was.
            if (event != Lifecycle.Event.ON_STOP) {
                return;
            }
            state.active = false;
        }
    }
}
