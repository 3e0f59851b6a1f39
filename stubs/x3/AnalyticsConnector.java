// Stand-in for Firebase's analytics connector interface, written for this project: the SDK is not
// served. The caller hands in its implementation.
package x3;

import android.os.Bundle;

import java.util.List;

public interface AnalyticsConnector {
    void setConditionalUserProperty(ConditionalUserProperty property);

    List<ConditionalUserProperty> getConditionalUserProperties(String origin, String propertyNamePrefix);

    int getMaxUserProperties(String origin);

    void clearConditionalUserProperty(String userPropertyName, String clearEventName, Bundle clearEventParams);

    class ConditionalUserProperty {
        public String origin;
        public String name;
        public String value;
    }
}
