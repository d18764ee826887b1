/*
 * Checks which user message the playback error mapper picks for each kind of failure, reading the
 * message back through the callback it is given; a wrapped failure is judged by its cause, and
 * anything unrecognised, including null, falls back to the generic message.
 */
package com.syvonex.playerui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.net.Uri;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import java.io.IOException;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaybackErrorMapperTest {
    private final PlaybackErrorMapper mapper = new PlaybackErrorMapper(RuntimeEnvironment.getApplication());

    /**
     * The lambda cannot assign a local, so it writes into a one-element array; the slot stays null
     * if the mapper never calls back.
     */
    private String messageFor(Throwable e) {
        String[] shown = {null};
        mapper.showPlaybackError(e, message -> shown[0] = message);
        return shown[0];
    }

    @Test
    public void eachCauseGetsItsMessageAndTheCauseOfAWrapperCounts() {
        Throwable notFound = new HttpDataSource.InvalidResponseCodeException(
                404, Collections.emptyMap(), new DataSpec(Uri.parse("http://127.0.0.1/a.m3u8")));
        assertEquals("Video not found", messageFor(notFound));
        assertEquals("Can't read the playlist", messageFor(new ParserException("bad")));
        assertEquals("The stream is unavailable", messageFor(new IOException()));
        assertEquals("Can't read the playlist", messageFor(new RuntimeException(new ParserException("bad"))));
        assertEquals("Can't play this video", messageFor(new IllegalStateException()));
        assertEquals("Can't play this video", messageFor(null));
        // With no callback to show the message, the mapper is expected to report false.
        assertFalse(mapper.showPlaybackError(new IOException(), null));
    }
}
