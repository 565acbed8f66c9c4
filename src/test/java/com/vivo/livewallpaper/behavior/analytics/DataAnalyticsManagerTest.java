/*
 * Calls DataAnalyticsManager's report methods and reads back what reached EventTransfer's event
 * list, checking each recorded event's kind, category, action and params. The list is shared by
 * every call, so each check reads its newest entry.
 */
package com.vivo.livewallpaper.behavior.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.provider.Settings;

import com.vivo.vcodetransbase.EventTransfer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataAnalyticsManagerTest {

    /**
     * Reads the newest recorded event; it fails when nothing has been recorded yet, because the
     * index is then -1.
     */
    private static EventTransfer.Event last() {
        List<EventTransfer.Event> events = EventTransfer.getInstance().getEvents();
        return events.get(events.size() - 1);
    }

    @Test
    public void eventsReachTheAnalyticsSdk() {
        // With current_desktop_type set to 1, the step event below is expected to carry desk_type
        // "2".
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "current_desktop_type", 1);
        DataAnalyticsManager.reportStep(3, 2, 6000);
        EventTransfer.Event step = last();
        assertEquals("single", step.kind);
        assertEquals("A637", step.category);
        assertEquals("A637|10001", step.action);
        assertEquals("2", step.params.get("desk_type"));
        assertEquals("{\"inner_id\":3,\"mode_name\":\"pstep\",\"mode_value\":6000}", step.params.get("behavior_set"));

        DataAnalyticsManager.reportPreviewFromIntent(new Intent().putExtra("requester", "desk"));
        EventTransfer.Event preview = last();
        assertEquals("trace", preview.kind);
        assertEquals("A637|1|2|7", preview.action);
        assertEquals("1", preview.params.get("from"));
        assertNull(preview.pierceParams);

        // An unknown requester must record nothing, so the sizes before and after are compared
        // instead of reading the newest event.
        int count = EventTransfer.getInstance().getEvents().size();
        DataAnalyticsManager.reportPreviewFromIntent(new Intent().putExtra("requester", "unknown"));
        assertEquals(count, EventTransfer.getInstance().getEvents().size());
    }
}
