/*
 * Turns packed event maps into request URLs sent through NetworkClient, and sends customer
 * metadata JSON to the shared endpoint. Each tracked event first joins a FIFO queue; once
 * AnalyticsConfig has an endpoint, the next dispatch drains the whole queue in order, so events
 * tracked earlier go out then. A paused dispatcher still drains the queue but drops each event.
 */
package video.analytics.cva;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

import org.json.JSONObject;

public class EventDispatcher {
    private Boolean paused = false;
    /**
     * Holds events waiting for an endpoint; only dispatch adds to or drains it.
     */
    private Queue<HashMap<String, String>> queue = new LinkedList<>();

    public EventDispatcher() {

    }

    public String track(String event, Map<String, String> data) {
        return dispatch(event, data, false);
    }

    public String dispatch(String event, Map<String, String> data, Boolean flush) {
        String networkHost = AnalyticsConfig.getInstance().endpoint;

        // The copy leaves the caller's map unchanged while the event name goes under e:id.
        HashMap<String,String> eventDataMap = new HashMap<>(data);
        eventDataMap.put("e:id", event);
        this.queue.add(eventDataMap);

        String result = "";
        // With no endpoint the event stays queued and an empty string is returned.
        if (networkHost == null) {
            Logger.error("CVAEventDispatcher", "networkHost is not available. Event PayLoad is queued.");
            return result;
        }
        else {
            while (!queue.isEmpty()) {
                HashMap<String, String> eventDataFromQueue = queue.poll();
                String encodedParams = NetworkClient.buildRequestUrl(AnalyticsConfig.getInstance().endpoint, eventDataFromQueue);

                result = encodedParams;

                if (encodedParams == null || encodedParams.length() == 0) {
                    Logger.error("CVAEventDispatcher", "Unable to send report.");
                    continue;
                }

                if (paused == true) {
                    continue;
                }

                // ct is the send time in milliseconds; the returned string is the last polled
                // event's URL, with ct only if it was sent.
                encodedParams += "&ct=" + String.valueOf(System.currentTimeMillis());

                result = encodedParams;

                NetworkClient.sendRequest(encodedParams);
            }
        }

        return result;
    }

    public void setPaused(Boolean paused) {
        this.paused = paused;
    }

    public String sendCustomerPayload(String eventName, JSONObject jsonObject, String trackerId, String contentLinearId) {
        String networkHost = AnalyticsConfig.getInstance().endpoint;
        // Customer payloads skip the queue, so with no endpoint the payload is lost; an unknown
        // event name returns null.
        if (networkHost == null) {
            Logger.error("CVAEventDispatcher", "networkHost is not available yet. Dispatching customer payload JsonObject failed.");
            return "";
        }
        else {
            String urlString = null;
            if (eventName.equals("put_content_start_metadata")) {
                urlString = networkHost + "/v1alpha/trackers/" + trackerId + "/" + "videos/" + contentLinearId;
            }
            else if (eventName.equals("put_program_changed_metadata")) {
                urlString = networkHost + "/v1alpha/trackers/" + trackerId + "/" + "events/" + contentLinearId;
            }
            else {
                return null;
            }

            urlString += "?ct=" + String.valueOf(System.currentTimeMillis());

            // Like a tracked event, a paused dispatcher builds the URL but sends nothing.
            if (paused == false) {
                NetworkClient.sendJson(urlString, jsonObject);
            }

            return urlString;
        }
    }
}
