package roanalytics;

import com.evmevia.logger.Log;

/** Records analytics events to the app log; no analytics service is configured. */
public class ROAnalyticsManager {

    private static final ROAnalyticsManager sInstance = new ROAnalyticsManager();

    private ROAnalyticsManager() {
    }

    public static ROAnalyticsManager getInstance() {
        return sInstance;
    }

    public void reportEvent(ROAnalyticsEvent event) {
        Log.log(Log.INFO, "Analytics event: " + event);
    }

    public void reportContentEvent(ROAnalyticsEvent event) {
        Log.log(Log.INFO, "Analytics content event: " + event);
    }
}
