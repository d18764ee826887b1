/*
 * Serves a temporary media folder through a local Backend. The folder holds a three-segment
 * playlist, and the hd and pano streams of event e1 are registered 2000 ms apart. The base URL
 * goes in a system property; the environment is set to STAGING and a session is stored before each
 * test. All of this is undone afterwards. Each test calls a real service with a completion and
 * blocks in await while idling the main looper. The resulting Either is then opened with success,
 * failure or serverCode.
 */
package com.syvonex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;
import android.os.Parcel;
import com.syvonex.backend.Backend;
import com.syvonex.clipping.ClippingService;
import com.syvonex.clipping.api.data.SourceData;
import com.syvonex.clipping.api.data.TimeRange;
import com.syvonex.clipping.model.ClippingSort;
import com.syvonex.clipping.model.ClippingStatus;
import com.syvonex.clipping.model.ClipsResult;
import com.syvonex.clipping.model.DestinationType;
import com.syvonex.clipping.model.EventClip;
import com.syvonex.clipping.model.SectionsResult;
import com.syvonex.core.auth.Auth;
import com.syvonex.core.environment.BackendEnvironment;
import com.syvonex.core.environment.Environment;
import com.syvonex.core.environment.SyvonexEnvironment;
import com.syvonex.core.interactor.Either;
import com.syvonex.core.model.Failure;
import com.syvonex.core.model.SportType;
import com.syvonex.core.model.VideoMode;
import com.syvonex.core.networking.SyvonexHttpService;
import com.syvonex.player.sdk.service.TimeStampService;
import com.syvonex.player.sdk.service.api.data.EventData;
import com.syvonex.player.sdk.service.api.data.TimeStampData;
import com.syvonex.player.sdk.service.model.TimeStamp;
import com.syvonex.tagging.TaggingService;
import com.syvonex.tagging.model.Section;
import com.syvonex.tagging.model.SectionData;
import com.syvonex.tagging.model.PlayerNumberTagMetadata;
import com.syvonex.tagging.model.Tag;
import com.syvonex.tagging.model.TagData;
import com.syvonex.tagging.model.TagType;
import com.syvonex.tagging.model.TagsResult;
import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The services as the program builds them, against the backend replacement on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    /**
     * hd starts at HD_START and pano 2000 ms later, so a pano time is the hd time minus 2000. For
     * example, 5000 on hd is 3000 on pano.
     */
    private static final long HD_START = 1_700_000_000_000L;
    @Rule public TemporaryFolder media = new TemporaryFolder();
    private Backend backend;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startBackend() throws Exception {
        // The playlist has three 4-second segments, and each segment file holds its own name. The
        // downloaded clip's bytes therefore show which segments it joined.
        Files.writeString(new File(media.getRoot(), "live.m3u8").toPath(), "#EXTM3U\n#EXTINF:4.0,\ns0.ts\n#EXTINF:4.0,\ns1.ts\n#EXTINF:4.0,\ns2.ts\n");
        for (String segment : new String[]{"s0.ts", "s1.ts", "s2.ts"}) Files.writeString(new File(media.getRoot(), segment).toPath(), segment);
        backend = Backend.start(0, media.getRoot());
        backend.registerStream("e1", "hd", "live", HD_START);
        backend.registerStream("e1", "pano", "live", HD_START + 2_000);
        // The base URL is set before any service is built, since every test creates its services
        // afterwards.
        System.setProperty("syvonex.baseUrl", backend.baseUrl());
        SyvonexEnvironment.getInstance().setEnvironment(BackendEnvironment.STAGING);
        Auth.getInstance().setSession("token", "signature");
    }

    @After
    public void stopBackend() {
        System.clearProperty("syvonex.baseUrl");
        Auth.getInstance().invalidateSession();
        backend.stop();
    }

    /** Calls call with a completion and idles the main looper until the completion runs. */
    private static Either<?, ? extends Failure> await(Consumer<Function1<Either<?, ? extends Failure>, Unit>> call) throws InterruptedException {
        // Holder that the completion lambda can write to and the polling loop can read.
        AtomicReference<Either<?, ? extends Failure>> result = new AtomicReference<>();
        call.accept(either -> {
            result.set(either);
            return Unit.INSTANCE;
        });
        // The completion is posted to the main looper, which runs only when idled. The loop idles
        // every 5 ms for up to 10 s.
        for (long end = System.currentTimeMillis() + 10_000; result.get() == null && System.currentTimeMillis() < end; Thread.sleep(5)) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        if (result.get() == null) throw new AssertionError("No callback");
        return result.get();
    }

    @SuppressWarnings("unchecked")
    private static <S> S success(Either<?, ? extends Failure> either) {
        // An Error result fails the test with its failure as the message.
        if (either instanceof Either.Error) throw new AssertionError(((Either.Error<?>) either).getError());
        // The cast is unchecked, so a wrong expected type only fails where the caller uses the
        // value.
        return (S) ((Either.Success<?>) either).getSuccess();
    }

    private static Failure failure(Either<?, ? extends Failure> either) {
        // Assumes an Error. A Success here throws ClassCastException.
        return (Failure) ((Either.Error<?>) either).getError();
    }

    private static Integer serverCode(Either<?, ? extends Failure> either) {
        // Only valid for a ServerFailure, whose error carries the HTTP code.
        return ((Failure.ServerFailure) failure(either)).getError().getCode();
    }

    @Test
    public void environmentAndSessionGoWithEveryRequest() throws Exception {
        ClippingService clips = new ClippingService(context);
        SourceData source = new SourceData("e1", backend.baseUrl() + "media/live.m3u8", VideoMode.HD);
        String id = this.<EventClip>success(await(c -> clips.makeClip("Staged", new TimeRange(0, 3), source, c))).getId();

        // The clip exists only under STAGING, so PRODUCTION answers 404. This shows the
        // environment changes the request.
        SyvonexEnvironment.getInstance().setEnvironment(BackendEnvironment.PRODUCTION);
        assertEquals(Integer.valueOf(404), serverCode(await(c -> clips.getClip(id, c))));
        SyvonexEnvironment.getInstance().setEnvironment(BackendEnvironment.STAGING);
        assertEquals("Staged", this.<EventClip>success(await(c -> clips.getClip(id, c))).getName());

        // Without a session, the same request gets 401.
        Auth.getInstance().invalidateSession();
        assertEquals(Integer.valueOf(401), serverCode(await(c -> clips.getClip(id, c))));
    }

    @Test
    public void clipsAreCreatedListedRenamedConvertedAndDeleted() throws Exception {
        ClippingService clips = new ClippingService(context);
        SourceData source = new SourceData("e1", backend.baseUrl() + "media/live.m3u8?utc=1", VideoMode.HD);
        // Range 5 to 9 with 4-second segments covers segments s1 (4 to 8) and s2 (8 to 12). That
        // is why the mp4 below reads "s1.tss2.ts".
        EventClip made = success(await(c -> clips.makeClip("Goal", new TimeRange(5, 9), source, c)));
        assertEquals(ClippingStatus.CREATING, made.getStatus());

        List<ClippingStatus> created = Collections.singletonList(ClippingStatus.CREATED);
        // The clip is returned as CREATING but is listed under CREATED; the "GO" filter still
        // matches "Goal".
        ClipsResult listed = success(await(c -> clips.getClips(created, 10, 0, ClippingSort.CREATED_AT_DESCENDING, "GO", null, c)));
        assertEquals(Integer.valueOf(1), listed.getTotalSize());
        EventClip clip = listed.getClipsList().get(0);
        assertEquals(Long.valueOf(5), clip.getFromTime());
        assertNull(clip.getDownloadableVideoUrl());
        assertTrue(clip.getVideoUrl().endsWith("/media/clips/" + made.getId() + ".m3u8"));

        assertEquals("Goal!", this.<EventClip>success(await(c -> clips.updateClip(made.getId(), "Goal!", c))).getName());
        // The downloadable URL stays null until it is requested, and getClip returns it
        // afterwards.
        success(await(c -> clips.requestDownloadableVideoUrl(made.getId(), c)));
        String mp4 = this.<EventClip>success(await(c -> clips.getClip(made.getId(), c))).getDownloadableVideoUrl();
        assertEquals("s1.tss2.ts", new String(new URL(mp4).openStream().readAllBytes(), StandardCharsets.UTF_8));

        success(await(c -> clips.deleteClip(made.getId(), c)));
        // Once deleted, the clip answers 404.
        assertEquals(Integer.valueOf(404), serverCode(await(c -> clips.getClip(made.getId(), c))));
    }

    @Test
    public void tagsAndSectionsAreKeptAndListedPerStream() throws Exception {
        TaggingService tagging = new TaggingService(context);
        // A tag at 5000 on hd is stored at HD_START + 5000.
        Tag tag = success(await(c -> tagging.addTag(new TagData(TagType.BASKETBALL_DUNK, 5_000, VideoMode.HD, true), "e1", c)));
        assertEquals(Long.valueOf(HD_START + 5_000), tag.getUnixTimestamp());
        TagsResult onPano = success(await(c -> tagging.getTags("e1", VideoMode.PANO, true, 0, 10, c)));
        assertEquals(Long.valueOf(3_000), onPano.getTagsList().get(0).getTime());
        assertEquals(tag.getId(), this.<Tag>success(await(c -> tagging.deleteTag(tag, c))).getId());
        // After the delete, no tags are left on hd.
        assertEquals(0, this.<TagsResult>success(await(c -> tagging.getTags("e1", VideoMode.HD, true, 0, 10, c))).getTotalSize());

        // The section is added on pano at 4000 to 8000. Read on hd, its start is 4000 + 2000 =
        // 6000.
        Section section = success(await(c -> tagging.addSection(new SectionData("Run", 4_000, 8_000, VideoMode.PANO, true), "e1", c)));
        SectionData renamed = new SectionData("Big run", 4_000, 8_000, VideoMode.PANO, true);
        assertEquals("Big run", this.<Section>success(await(c -> tagging.updateSection(section, renamed, c))).getTitle());
        assertEquals(Long.valueOf(6_000), this.<Section>success(await(c -> tagging.getSection(section.getId(), VideoMode.HD, true, c))).getStartTime());

        ClippingService clips = new ClippingService(context);
        SectionsResult exported = success(await(c -> clips.exportSections("live", "hd", "e1", DestinationType.EMAIL, "a@b.c", "u", 10, 0, ClippingSort.CREATED_AT_ASCENDING, c)));
        // The export also reports 6000 for the hd stream.
        assertEquals(Long.valueOf(6_000), exported.getSectionsList().get(0).getStartTimePTS());
    }

    @Test
    public void timestampsAreConvertedFromStreamStarts() throws Exception {
        TimeStampService timestamps = new TimeStampService(context);
        TimeStampData utc = new TimeStampData("e1", "hd", "live", HD_START / 1000 + 10);
        // The UTC time is in seconds: HD_START / 1000 + 10 gives 10 s after the hd start, which is
        // 10000 ms.
        assertEquals(10_000, this.<TimeStamp>success(await(c -> timestamps.getTimeStamp(utc, c))).getPlayerTimeStamp());
        EventData event = new EventData("e1", true, VideoMode.HD);
        // 10000 ms on hd converts to 10000 - 2000 = 8000 on pano.
        assertEquals(8_000, this.<TimeStamp>success(await(c -> timestamps.convertTime(10_000, VideoMode.PANO, event, c))).getPlayerTimeStamp());
    }

    @Test
    public void serverErrorReachesTheCallbackWithItsMessageAndCode() throws Exception {
        // HD_START is 2000 ms before the pano start, so the server answers 400 with this message.
        TimeStampData early = new TimeStampData("e1", "pano", "live", HD_START / 1000);
        Failure.ServerFailure failure = (Failure.ServerFailure) failure(await(c -> new TimeStampService(context).getTimeStamp(early, c)));
        assertEquals(Integer.valueOf(400), failure.getError().getCode());
        assertEquals("The time is before the stream's start", failure.getError().getMessage());
    }

    @Test
    public void destroyedServiceAnswersObjectDestroyedFailure() throws Exception {
        TimeStampService timestamps = new TimeStampService(context);
        // After destroy, a call still reaches its completion, with ObjectDestroyedFailure.
        timestamps.destroy();
        Failure failure = failure(await(c -> timestamps.convertTime(0, VideoMode.HD, new EventData("e1", true, VideoMode.PANO), c)));
        assertEquals("The timestamp service was destroyed", ((Failure.ObjectDestroyedFailure) failure).getMessage());
    }

    @Test
    public void anEnvironmentSetOnTheHttpServiceReachesTheServicesMadeWithIt() throws Exception {
        // staged follows the global environment. http gets its own environment that always answers
        // PRODUCTION.
        ClippingService staged = new ClippingService(context);
        SyvonexHttpService http = new SyvonexHttpService(context);
        http.setEnvironment(new Environment() {
            public BackendEnvironment getEnvironment() { return BackendEnvironment.PRODUCTION; }
            public void setEnvironment(BackendEnvironment environment) { }
        });
        SourceData source = new SourceData("e1", backend.baseUrl() + "media/live.m3u8", VideoMode.HD);
        // The clip is made through http, so it exists only in PRODUCTION.
        String id = this.<EventClip>success(await(c -> new ClippingService(context, http).makeClip("Made", new TimeRange(0, 3), source, c))).getId();
        assertEquals(Integer.valueOf(404), serverCode(await(c -> staged.getClip(id, c))));
        // Switching the global environment to PRODUCTION lets the staged service find the clip
        // too.
        SyvonexEnvironment.getInstance().setEnvironment(BackendEnvironment.PRODUCTION);
        assertEquals("Made", this.<EventClip>success(await(c -> staged.getClip(id, c))).getName());
    }

    @Test
    public void sectionsAreExportedWithoutASort() throws Exception {
        // A null sort must still succeed.
        success(await(c -> new ClippingService(context).exportSections("live", "hd", "e1", DestinationType.EMAIL, "a@b.c", "u", 10, 0, null, c)));
    }

    @Test
    public void aMissingSportIsUnsupported() {
        // A null sport name maps to UNSUPPORTED.
        assertEquals(SportType.UNSUPPORTED, SportType.Companion.fromString(null));
    }

    @Test
    public void clipsTagsAndSectionsComeBackWholeFromAParcel() {
        EventClip clip = new EventClip();
        clip.setDownloadableVideoUrl("http://x/clip.mp4");
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(clip, 0);
        parcel.writeParcelable(new TagData(7, 1_000L), 0);
        parcel.writeParcelable(new SectionData("Run", 1_000L, 2_000L), 0);
        // Reading starts from position 0 and must follow the write order: clip, tag, then section.
        parcel.setDataPosition(0);
        ClassLoader loader = getClass().getClassLoader();
        assertEquals("http://x/clip.mp4", parcel.<EventClip>readParcelable(loader).getDownloadableVideoUrl());
        // A TagData built from 7 reads back with PlayerNumberTagMetadata(7).
        assertEquals(new PlayerNumberTagMetadata(7), parcel.<TagData>readParcelable(loader).getMetadata());
        assertEquals(Long.valueOf(2_000), parcel.<SectionData>readParcelable(loader).getEndUnixTimestamp());
        // Returns the parcel to its pool once all three values have been read.
        parcel.recycle();
    }
}
