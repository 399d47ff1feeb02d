/*
 * Checks that sharing from the main screen, opening a song and sharing from the song screen each
 * write one event line under the MyApplication log tag, in that order.
 */
package com.elbetra.android.btkmsongs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.elbetra.android.btkmsongs.activities.DisplaySongActivity;
import com.elbetra.android.btkmsongs.activities.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

public class TrackingTest extends AppTest {

    @Test
    public void screensRecordTheirEvents() throws Exception {
        MainActivity main = syncedMain().get();
        shadowOf(main).clickMenuItem(R.id.action_share);
        DisplaySongActivity song = openSong(main, 2).get();
        shadowOf(song).clickMenuItem(R.id.action_share);
        // Only the message text is compared. Because the whole list must match, any other event
        // logged under this tag during the sync or the taps would fail the test.
        List<String> events = ShadowLog.getLogsForTag("MyApplication").stream().map(log -> log.msg).collect(Collectors.toList());
        assertEquals(List.of("event: Share / Main Screen / Main Screen",
                "event: Read lyrics / Display screen / Tangedu Poolu",
                "event: Share / Display Screen / Tangedu Poolu"), events);
    }
}
