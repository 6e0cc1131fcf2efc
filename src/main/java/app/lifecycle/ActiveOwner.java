/*
 * A lifecycle owner that can also hand out its ActiveState object.
 */
package app.lifecycle;

import androidx.lifecycle.LifecycleOwner;

public interface ActiveOwner extends LifecycleOwner {
    ActiveState getState();
}
