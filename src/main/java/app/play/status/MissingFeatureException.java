package app.play.status;

import common.ApiFeature;

/**
 * Unchecked, so callers need not declare it.
 */
public final class MissingFeatureException extends UnsupportedOperationException {
    private final ApiFeature feature;

    public MissingFeatureException(ApiFeature feature) {
        this.feature = feature;
    }

    @Override
    public String getMessage() {
        // String.valueOf renders a null feature as "null" instead of throwing.
        return "Missing " + String.valueOf(this.feature);
    }
}
