/*
 * Holds one mutable started flag, which StartStopObserver sets on start and clears on stop.
 */
package app.lifecycle;

/**
 * Whether the owner is started.
 */
public class ActiveState {
    public boolean active;
}
