/*
 * Callback contract receiving an event label with its string-to-string detail map.
 */
package unnamed;

import java.util.Map;

public interface AnalyticsListener {
    void onEvent(String eventLabel, Map<String, String> value);
}
