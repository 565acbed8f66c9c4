package com.vivo.vcodetransbase;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the analytics SDK's com.vivo.vcodetransbase.EventTransfer (an analytics service is
 * not rebuilt): each event is logged and kept in memory, in the order given, as an Event.
 */
public final class EventTransfer {
    private static final String TAG = "EventTransfer";
    private static final EventTransfer INSTANCE = new EventTransfer();

    /** One reported event with the arguments in the positions the SDK takes them. */
    public static final class Event {
        public final String kind;
        public final String category;
        public final String action;
        public final long startTime;
        public final long duration;
        public final Map pierceParams;
        public final Map params;

        Event(String kind, String category, String action, long startTime, long duration,
              Map pierceParams, Map params) {
            this.kind = kind;
            this.category = category;
            this.action = action;
            this.startTime = startTime;
            this.duration = duration;
            this.pierceParams = pierceParams == null ? null : new HashMap(pierceParams);
            this.params = params == null ? null : new HashMap(params);
        }
    }

    private final List<Event> events = Collections.synchronizedList(new ArrayList<>());

    public static EventTransfer getInstance() {
        return INSTANCE;
    }

    public void singleEvent(String category, String action, long startTime, long duration, Map params) {
        keep(new Event("single", category, action, startTime, duration, null, params));
    }

    public void traceEvent(String category, String action, Map pierceParams, Map params) {
        keep(new Event("trace", category, action, 0, 0, pierceParams, params));
    }

    public void dataEvent(String category, String action, String label, byte[] data, int maxSegmentSize) {
        keep(new Event("data", category, action, 0, data == null ? 0 : data.length, null,
                Collections.singletonMap("label", label)));
    }

    /** The events kept so far, oldest first. */
    public List<Event> getEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    private void keep(Event event) {
        Log.i(TAG, event.kind + " " + event.category + " " + event.action + " " + event.params);
        events.add(event);
    }
}
