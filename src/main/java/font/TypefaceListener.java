/*
 * A callback pair for a font request: one call on success, and one with a numeric reason on
 * failure.
 */
package font;

import android.graphics.Typeface;

/**
 * Told when a requested font has loaded or failed, with the failure's reason code.
 */
public interface TypefaceListener {
    void onTypefaceLoaded(Typeface typeface);

    void onTypefaceFailed(int reason);
}
