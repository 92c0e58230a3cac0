/*
 * Tests DataCache's file cache for station lists: a fresh file answers during the call with no
 * server request, a stale file answers during the call and is then refreshed by one server reply
 * shared by all waiting callers, and a failed refresh does not block later fetches. Each request
 * hands data sets to a Caller, which keeps them in order so a test can count deliveries and read
 * each station name.
 */
package com.beltavel.lzweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;

import com.beltavel.lzweather.activity.MainActivity;
import com.beltavel.lzweather.data.DataCache;
import com.beltavel.lzweather.data.RequestQueue;
import com.beltavel.lzweather.frame.LZDataSet;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class DataCacheTest extends TestSupport {

    /** Keeps every data set it is given. */
    private static class Caller implements RequestQueue.CacheDataListener {
        final List<LZDataSet> sets = new ArrayList<>();

        @Override
        public void OnDataFetched(LZDataSet ds) {
            sets.add(ds);
        }

        /**
         * Row 0, column 1 of the call-th delivery, which is the station name under the schema used
         * here.
         */
        String name(int call) {
            return sets.get(call).getRows()[0][1];
        }
    }

    @Test
    public void freshFileIsUsedWithoutAServerCall() {
        start(MainActivity.class, new Intent());
        Caller first = new Caller(), again = new Caller(), forced = new Caller();
        DataCache.request(DataCache.category.station, "620123", null, false, first);
        // With no file yet nothing comes back during the call; the data arrives only after the
        // server answers.
        assertEquals(0, first.sets.size());
        waitFor("the stations", () -> first.sets.size() == 1);
        assertEquals("榆中", first.name(0));
        DataCache.request(DataCache.category.station, "620123", null, false, again);
        // The file written by the first request is fresh, so this caller is answered during the
        // call.
        assertEquals("榆中", again.name(0));
        DataCache.request(DataCache.category.station, "620123", null, true, forced);
        // Forcing still delivers the file's data at once and then asks the server, so a second set
        // follows.
        assertEquals(1, forced.sets.size());
        // a server call for the fresh file would have answered both callers together
        waitFor("the forced call", () -> forced.sets.size() == 2);
        assertEquals(1, again.sets.size());
    }

    @Test
    public void staleFileGivesOldDataThenTheServersSharedByCallers() throws Exception {
        staleStationFile("620105");
        Caller a = new Caller(), b = new Caller();
        DataCache.request(DataCache.category.station, "620105", null, false, a);
        DataCache.request(DataCache.category.station, "620105", null, false, b);
        // Both get the stale file's row synchronously, before any server reply.
        assertEquals("旧站", a.name(0));
        assertEquals("旧站", b.name(0));
        waitFor("the server's stations", () -> a.sets.size() == 2 && b.sets.size() == 2);
        // The same object reaches both callers, so the two requests shared one server call.
        assertSame(a.sets.get(1), b.sets.get(1));
        assertEquals(1, a.sets.get(1).getRows().length);
        assertEquals("安宁", a.name(1));
    }

    @Test
    public void failedReplyForAStaleFileLetsALaterCallerFetchAgain() throws Exception {
        staleStationFile("620122");
        server.fail("spGetStation");
        DataCache.request(DataCache.category.station, "620122", null, false, new Caller());
        Caller later = new Caller();
        waitFor("a fetch after the failed one", () -> {
            // A new request on every poll: the stale file always gives one set during the call, so
            // sets is never empty here, and the loop ends once the latest set is the server's.
            DataCache.request(DataCache.category.station, "620122", null, false, later);
            return later.name(later.sets.size() - 1).equals("皋兰");
        });
    }

    /** Starts the app and leaves an old station list for the county, written long ago. */
    private static void staleStationFile(String county) throws Exception {
        File dir = new File(start(MainActivity.class, new Intent()).getFilesDir(), "station");
        dir.mkdirs();
        // The write time lies far in the past so the file counts as stale; each row follows the
        // schema's order of StationNum then name.
        String old = "{\"_write_time_\":\"2000-01-01 00:00:00\",\"data\":{\"schema\":[\"StationNum\",\"站名\"],\"rows\":[[\"1\",\"旧站\"]]}}";
        Files.write(new File(dir, county + ".json").toPath(), old.getBytes(StandardCharsets.UTF_8));
    }
}
