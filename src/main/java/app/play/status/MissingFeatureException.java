/*
 * Reports an unsupported feature; the message is built on each getMessage call as "Missing " plus
 * the feature's string form, or "Missing null" when it is null.
 */
package app.play.status;

import com.google.android.gms.common.Feature;

public final class MissingFeatureException extends UnsupportedOperationException {
    private final Feature feature;

    public MissingFeatureException(Feature feature) {
        this.feature = feature;
    }

    @Override
    public String getMessage() {
        return "Missing " + String.valueOf(this.feature);
    }
}
