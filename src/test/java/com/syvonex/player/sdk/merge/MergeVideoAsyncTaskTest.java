/*
 * Runs MergeVideoAsyncTask on the thread pool with a listener that records each callback as a
 * string, and checks the exact sequence for inputs that cannot be merged. get() blocks until the
 * background work ends. The main looper is idled afterwards so callbacks posted to it run before
 * the list is returned.
 */
package com.syvonex.player.sdk.merge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MergeVideoAsyncTaskTest {
    private final List<String> calls = new ArrayList<>();

    private List<String> merge(String out, String... paths) throws Exception {
        VideoMergeListener listener = new VideoMergeListener() {
            public void onStarted() { calls.add("started"); }
            public void onProgressUpdate(int progress) { calls.add("progress " + progress); }
            public void onError(Exception e) { calls.add("error " + e.getMessage()); }
            public void onFinished(String path) { calls.add("finished " + path); }
            public void onCanceled() { calls.add("canceled"); }
        };
        new MergeVideoAsyncTask(listener, out).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, paths).get();
        // AsyncTask delivers its finishing callbacks on the main looper, which Robolectric holds
        // until it is idled.
        shadowOf(Looper.getMainLooper()).idle();
        return calls;
    }

    @Test
    public void noPathIsAnErrorThenAFinishWithoutAFile() throws Exception {
        // No started or progress entry is expected: with no path the error comes first, then a
        // finish with a null path.
        assertEquals(List.of("error Please provide at least 1 file paths. ", "finished null"), merge("out.mp4"));
    }

    @Test
    public void oneFileIsMergedUntilTheDeviceLacksAnEncoder() throws Exception {
        String out = File.createTempFile("merged", ".mp4").getPath();
        // The input is an empty temporary file, and the expected failure is the lack of an H.264
        // encoder.
        assertEquals(List.of("error Video encoder with such mime type cannot be found:video/avc", "finished null"),
                merge(out, File.createTempFile("input", ".mp4").getPath()));
    }
}
