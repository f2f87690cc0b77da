/*
 * Immutable analytics event with a category, label and action, plus an optional content type;
 * toString turns it into space-separated key=value pairs for logging.
 */
package roanalytics;

public class ROAnalyticsEvent {

    private final String mCategory;
    private final String mLabel;
    private final String mAction;
    private final String mContentType;

    public ROAnalyticsEvent(String category, String label, String action) {
        this(category, label, action, null);
    }

    public ROAnalyticsEvent(String category, String label, String action, String contentType) {
        mCategory = category;
        mLabel = label;
        mAction = action;
        mContentType = contentType;
    }

    @Override
    public String toString() {
        // The contentType pair is left out when it is null, so the three-argument constructor
        // gives e.g. "category=c label=l action=a".
        return "category=" + mCategory + " label=" + mLabel + " action=" + mAction
                + (mContentType == null ? "" : " contentType=" + mContentType);
    }
}
