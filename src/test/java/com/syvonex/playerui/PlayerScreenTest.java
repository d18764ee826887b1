/*
 * Exercises the whole player screen end to end under Robolectric in landscape: each test builds a
 * screen through the factory, hosts it with ScreenHost against a local backend replacement, then
 * clicks, taps and lets the clock run while checking the screen, what the backend stores and what
 * the host's listeners are told. Tags are seeded and results read back over HTTP, and every wait
 * goes through ScreenHost.until, which advances the looper in small steps and fails after a
 * bounded time.
 */
package com.syvonex.playerui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syvonex.clipping.api.data.SourceData;
import com.syvonex.clipping.model.EventClip;
import com.syvonex.core.model.SportType;
import com.syvonex.core.model.VideoMode;
import com.syvonex.core.player.Action;
import com.syvonex.core.player.IPlugin;
import com.syvonex.core.player.MissingAccessException;
import com.syvonex.player.sdk.PlayMode;
import com.syvonex.playerui.customview.SeekBarWithLimit;
import com.syvonex.playerui.customview.SeekBarWithTags;
import com.syvonex.playerui.model.EventItem;
import com.syvonex.playerui.model.EventStatus;
import com.syvonex.playerui.presentation.tagging.ActionType;
import com.syvonex.tagging.model.TagType;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The player screen's jobs, each run from PlayerUIFactory.createPlayer in a host activity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class PlayerScreenTest {
    /**
     * Each test gets a fresh folder for the media the backend serves, removed after the test.
     */
    @Rule public TemporaryFolder media = new TemporaryFolder();
    private ScreenHost host;
    private PlayerFragmentImpl screen;

    @Before
    public void startHost() throws Exception {
        // The host starts the backend and sets up environment and session before any screen opens;
        // closeHost stops it after each test.
        host = new ScreenHost(media.getRoot());
    }

    @After
    public void closeHost() {
        host.close();
    }

    /** A finished soccer event titled "Final". */
    private static PlayerFragment event(String id, long start, Uri hd, Uri pano) {
        // The first date is the start time; the tests below show the factory rejects a non-zero
        // start, both streams null, or an empty id.
        return PlayerUIFactory.INSTANCE.createPlayer(new EventItem(id, SportType.SOCCER, new Date(start), new Date(0), EventStatus.VOD, hd, pano, null, "Final"));
    }

    /** Event "e1" on the 130 s stream, playing. */
    private void open() {
        screen = host.open(event("e1", 0, host.url("long.mp4"), null));
    }

    /** Event "e1" on the 130 s stream as an HLS playlist, which the replacement cuts clips from, playing. */
    private void openPlaylist() {
        screen = host.open(event("e1", 0, host.url("hls/match.m3u8"), null));
    }

    private String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    /**
     * Scrolls first because RecyclerView only has holders for rows it has laid out, then steps the
     * clock until the row's holder is bound.
     */
    private View row(int position) {
        RecyclerView list = screen.operationsView.findViewById(R.id.controls_list);
        list.scrollToPosition(position);
        host.until(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private JsonArray stored(String what) {
        // Reads the stored tags, clips or sections of event e1, asking for up to 200 at once.
        return host.get("v1/" + what + "?targetId=e1&limit=200&offset=0").getAsJsonObject("data").getAsJsonArray("result");
    }

    private void tag(String type, long time) {
        // Seeds a tag straight on the backend at the given time on the HD VOD stream, with no
        // offsets, before the screen loads its tags.
        host.post("v1/tags", "{\"targetId\":\"e1\",\"streamName\":\"hd\",\"videoType\":\"vod\",\"timePTS\":" + time
                + ",\"type\":\"" + type + "\",\"leftOffset\":0,\"rightOffset\":0,\"mode\":\"sync\"}");
    }

    @Test
    public void createPlayerRejectsBadItemsAndPlaysAnEventClip() {
        Uri stream = host.url("long.mp4");
        // A start of 1 instead of 0 is refused, as are no streams at all and an empty id.
        assertThrows(IllegalArgumentException.class, () -> event("e1", 1, stream, null));
        assertThrows(IllegalArgumentException.class, () -> event("e1", 0, null, null));
        assertThrows(IllegalArgumentException.class, () -> event("", 0, stream, null));
        EventClip clip = new EventClip();
        clip.setId("c1");
        clip.setName("Goal");
        clip.setEventId("e1");
        clip.setVideoUrl(stream.toString());
        screen = host.open(PlayerUIFactory.INSTANCE.createPlayer(clip));
        // A clip opens in HD mode with its name as the title.
        assertEquals(PlayMode.HD, screen.getPlayMode());
        assertEquals("Goal", screen.getPlayerControls().name.getText().toString());
    }

    @Test
    public void controlsPauseJumpSeekAndShowTheTime() {
        open();
        host.click(R.id.play_pause);
        assertFalse(screen.isPlaying());
        long paused = screen.getCurrentOffset();
        // The jump moves exactly 30000 ms from the paused position, because nothing plays in
        // between.
        host.click(R.id.move_forward_30);
        assertEquals(paused + 30000, (long) screen.getCurrentOffset());
        // The label shows whole seconds: a paused offset of 1200 ms becomes 31200 ms, then 31 s
        // for formatDuration.
        String time = StringUtils.INSTANCE.formatDuration((paused + 30000) / 1000);
        host.until(() -> time.equals(screen.getPlayerControls().timeLabelProgress.getText().toString()));
        // The 130 s stream is 02:10 in minutes and seconds.
        assertEquals("02:10", screen.getPlayerControls().timeLabelDuration.getText().toString());
        SeekBarWithLimit bar = screen.getPlayerControls().seekBarWithTags.seekBar;
        // Calling the bar's listener with fromUser true acts as a drag to 90 s, which seeks the
        // player.
        screen.getPlayerControls().seekBarWithTags.onProgressChanged(bar, 90000, true);
        assertEquals(90000L, (long) screen.getCurrentOffset());
        host.click(R.id.play_pause);
        assertTrue(screen.isPlaying());
    }

    @Test
    public void switchingModeCarriesThePositionOverThroughTheServer() {
        // The pano stream is registered 10000 later than HD, so the position carried over through
        // the server lands 10000 ms earlier on pano: an HD offset of 35000 ms is expected near
        // 25000 ms, within the 1000 ms allowed.
        host.backend.registerStream("e1", "hd", "vod", 1_000_000L);
        host.backend.registerStream("e1", "pano", "vod", 1_010_000L);
        screen = host.open(event("e1", 0, host.url("long.mp4"), host.url("long.mp4")));
        host.click(R.id.play_pause);
        host.click(R.id.move_forward_30);
        long hd = screen.getCurrentOffset();
        host.click(R.id.rightButton);
        host.until(() -> screen.getPlayMode() == PlayMode.PANORAMIC && Math.abs(screen.getCurrentOffset() - (hd - 10000)) < 1000);
        assertTrue(screen.getPlayerControls().modeSwitcher.findViewById(R.id.rightButton).isSelected());
    }

    @Test
    public void aModeSwitchWhilePausedLeavesTheScreenAndThePlayerPaused() {
        host.backend.registerStream("e1", "hd", "vod", 1_000_000L);
        host.backend.registerStream("e1", "pano", "vod", 1_000_000L);
        screen = host.open(event("e1", 0, host.url("long.mp4"), host.url("long.mp4")));
        host.click(R.id.play_pause);
        List<Action> started = new ArrayList<>();
        // Listens for the pano stream's start so the checks run after the switch has completed,
        // then checks over 2 s that the offset stays put.
        screen.observeOnAction(started::add, Action.PLAYBACK_STARTED);
        host.click(R.id.rightButton);
        host.until(() -> !started.isEmpty());
        host.play(1000);
        long position = screen.getCurrentOffset();
        host.play(2000);
        assertFalse(screen.isPlaying());
        assertEquals(position, (long) screen.getCurrentOffset());
    }

    @Test
    public void menuHidesTheTimelineTags() {
        open();
        host.click(R.id.menu_icon);
        assertEquals(View.VISIBLE, screen.operationsView.getVisibility());
        // Clicking the first row's checkbox hides the tags layer of the seek bar.
        row(0).findViewById(R.id.check).performClick();
        assertEquals(View.GONE, screen.getPlayerControls().seekBarWithTags.findViewById(R.id.tags).getVisibility());
    }

    @Test
    public void timelineShowsTagsPagedPast100AndATapSeeks() {
        // 101 tags a second apart, one more than a page of 100, so the last one at 100000 ms only
        // shows if the screen fetches the second page.
        for (int i = 0; i < 101; i++) tag("general_good", 1000L * i);
        open();
        host.until(() -> screen.getPlayerControls().seekBarWithTags.tags.size() == 101);
        host.click(R.id.play_pause);
        ViewGroup tags = screen.getPlayerControls().seekBarWithTags.findViewById(R.id.tags);
        // The 101st marker is the tag at 100 s; clicking it seeks there.
        tags.getChildAt(100).performClick();
        host.play(100);
        assertEquals(100000L, (long) screen.getCurrentOffset());
    }

    @Test
    public void aTouchAtATagsPlaceSeeksToThatTag() {
        tag("general_good", 18500);
        tag("general_good", 88500);
        open();
        SeekBarWithTags bar = screen.getPlayerControls().seekBarWithTags;
        // The bar places its tags on the stream's length, which it has from the first time update.
        host.until(() -> bar.tags.size() == 2 && bar.getMax() == 130000);
        host.click(R.id.play_pause);
        ViewGroup tags = bar.findViewById(R.id.tags);
        for (int i = 0; i < 2; i++) {
            View tag = tags.getChildAt(i);
            // Taps the middle of each marker in the tags layer's coordinates, so the seek goes
            // through touch handling rather than performClick.
            host.tap(tags, (tag.getLeft() + tag.getRight()) / 2f, (tag.getTop() + tag.getBottom()) / 2f);
            host.play(100);
            // Each marker view carries its TagAction as the view tag, so the expected offset is
            // read from the marker itself.
            assertEquals(((TagAction) tag.getTag()).getTag().getTime(), screen.getCurrentOffset());
        }
    }

    @Test
    public void inHdATapOnTheVideoBringsBackTheControlsThatHidThemselves() {
        open();
        View controls = screen.getPlayerControls().getControls();
        // Waits for the controls to hide on their own before tapping.
        host.until(() -> controls.getVisibility() != View.VISIBLE);
        View video = screen.player;
        // The tap goes to the fragment's root at the centre of the video view's bounds.
        host.tap(screen.requireView(), video.getX() + video.getWidth() / 2f, video.getY() + video.getHeight() / 2f);
        host.play(500);
        assertEquals(View.VISIBLE, controls.getVisibility());
    }

    @Test
    public void addTagCreatesItOnTheServerAndTheTimeline() {
        open();
        host.click(R.id.add_tag);
        // Opening the tag list pauses playback; picking an action resumes it.
        assertFalse(screen.isPlaying());
        // Row 2 is the general_good action, as the stored type shows.
        row(2).performClick();
        host.until(() -> screen.getPlayerControls().seekBarWithTags.tags.size() == 1);
        assertEquals("general_good", stored("tags").get(0).getAsJsonObject().get("type").getAsString());
        assertTrue(screen.isPlaying());
    }

    @Test
    public void aStartTagAfterTheEndTagIsRefused() {
        // An end tag at 0 means any start tag later in the stream falls after it.
        tag("general_end", 0);
        open();
        host.until(() -> screen.getPlayerControls().seekBarWithTags.tags.size() == 1);
        host.play(1000);
        host.click(R.id.add_tag);
        // Row 0 adds a start tag at about 1 s; the screen refuses it with a warning toast and the
        // backend still holds only the seeded end tag.
        row(0).performClick();
        host.play(500);
        assertEquals(host.fragment.getString(R.string.syvonex_player_add_start_end_tag_warning_message), toast());
        assertEquals(1, stored("tags").size());
    }

    @Test
    public void playerNumberTagTakesTheNumberFromItsDialog() {
        open();
        host.click(R.id.add_tag);
        // The last row is the player number action, which opens the number dialog instead of
        // tagging at once.
        row(screen.operationsView.<RecyclerView>findViewById(R.id.controls_list).getAdapter().getItemCount() - 1).performClick();
        host.play(100);
        DialogFragment dialog = (DialogFragment) screen.getParentFragmentManager().findFragmentByTag("EnterPlayerNumberFragment");
        dialog.requireView().<EditText>findViewById(R.id.field_enter_player_number).setText("7");
        dialog.requireView().findViewById(R.id.tag_player_button).performClick();
        host.until(() -> screen.getPlayerControls().seekBarWithTags.tags.size() == 1);
        JsonObject tag = stored("tags").get(0).getAsJsonObject();
        assertEquals("player_number", tag.get("type").getAsString());
        // The number typed in the dialog is stored in the tag's metadata.
        assertEquals(7, tag.getAsJsonObject("metadata").get("number").getAsInt());
    }

    @Test
    public void aRecordedClipIsCreatedOnTheServerAndPolledUntilDone() {
        openPlaylist();
        // The clip is cut from the HLS playlist; opening cut clip shows the recording overlay.
        host.click(R.id.menu_cut_clip);
        assertEquals(View.VISIBLE, screen.cutClipPano.getVisibility());
        host.click(R.id.start_stop_recording);
        host.play(3000);
        host.click(R.id.start_stop_recording);
        // After about 3 s of recording, the stop sends one clip to the backend and tells the host
        // that its creation started.
        host.until(() -> host.told.size() == 1);
        assertTrue(host.told.get(0).startsWith("started Clip [00:0"));
        assertEquals(1, stored("clips").size());
        // The screen keeps polling the clip; once the backend reports it done, the host hears its
        // status and its playlist URL under media/clips.
        host.play(10000);
        host.until(() -> host.told.size() == 2);
        String id = stored("clips").get(0).getAsJsonObject().get("id").getAsString();
        assertEquals("finished created " + host.backend.baseUrl() + "media/clips/" + id + ".m3u8", host.told.get(1));
    }

    /** The screen is destroyed while the second recording goes on, when the host closes. */
    @Test
    public void aSecondRecordingStartedBeforeTheFirstClipsAnswerKeepsItsOverlay() {
        openPlaylist();
        host.click(R.id.menu_cut_clip);
        host.click(R.id.start_stop_recording);
        host.play(3000);
        // Stop and start again through performClick, so no clock passes and the new recording
        // begins before the first clip's answer arrives; that answer must not close the new
        // recording's overlay.
        View recordButton = screen.requireView().findViewById(R.id.start_stop_recording);
        recordButton.performClick();
        recordButton.performClick();
        host.until(() -> host.told.size() == 1);
        host.play(1000);
        assertTrue(screen.isRecordingClip());
        assertEquals(View.VISIBLE, screen.cutClipPano.getVisibility());
    }

    @Test
    public void stoppingARecordingUnder2sIsRefused() {
        openPlaylist();
        host.click(R.id.menu_cut_clip);
        host.click(R.id.start_stop_recording);
        // One second is under the 2 s minimum, so the stop is refused: the recording goes on and
        // no clip is stored.
        host.play(1000);
        host.click(R.id.start_stop_recording);
        host.play(1000);
        assertTrue(screen.isRecordingClip());
        assertEquals(0, stored("clips").size());
    }

    @Test
    public void theCountdownEndsARecordingAt120s() {
        openPlaylist();
        host.click(R.id.menu_cut_clip);
        host.click(R.id.start_stop_recording);
        // At 100 s the recording still runs; until then steps up to 60 s more, enough to cross the
        // 120 s countdown, which stops it, sends the clip and hides the overlay.
        host.play(100000);
        assertTrue(screen.isRecordingClip());
        host.until(() -> host.told.size() == 1);
        assertFalse(screen.isRecordingClip());
        assertEquals(View.GONE, screen.cutClipPano.getVisibility());
    }

    @Test
    public void aMarkedSectionIsNamedAndCreatedOnTheServer() {
        open();
        host.click(R.id.menu_cut_section);
        // Cut section first prompts to mark the start.
        assertEquals(host.fragment.getString(R.string.syvonex_player_message_mark_start), screen.cutSectionLabel.getText().toString());
        host.click(R.id.mark_start_end);
        host.play(3000);
        // The second mark ends the section and opens a naming dialog.
        host.click(R.id.mark_start_end);
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's field has no id known here, so it is found by searching the decor view.
        field(dialog.getWindow().getDecorView()).setText("Attack");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.until(() -> stored("sections").size() == 1);
        assertEquals("Attack", stored("sections").get(0).getAsJsonObject().get("title").getAsString());
        host.play(100);
        // Once the section is stored, its title is shown as a toast.
        assertEquals("Attack", toast());
    }

    /**
     * Depth-first search that returns the first EditText under the view, or null when there is
     * none.
     */
    private static EditText field(View view) {
        if (view instanceof EditText) return (EditText) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = field(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void anUnplayableStreamShowsItsMessageRetriesAndFinishes() {
        // missing.mp4 is never written to the media folder, so show is used instead of open, which
        // would wait for playback that never comes; the screen shows the not-found message and
        // finishes.
        screen = host.show(event("e1", 0, host.url("missing.mp4"), null));
        host.until(() -> host.told.contains("finish"));
        assertEquals(host.fragment.getString(R.string.syvonex_player_error_file_not_found), toast());
    }

    @Test
    public void analyticsTrackTheOpenAndTheTimeWatched() {
        open();
        // After six seconds of play the activity is stopped, and the test waits until the open and
        // both watch-time events are queued; the HD figure must be at least 5 s.
        host.play(6000);
        host.stop();
        host.until(() -> host.mixpanelEvents().stream().map(e -> e.get("event").getAsString())
                .collect(Collectors.toList()).containsAll(List.of("OpenedPlayer", "PlayerTimeWatchedHD", "PlayerTimeWatchedTotal")));
        for (JsonObject event : host.mixpanelEvents()) {
            if (event.get("event").getAsString().equals("PlayerTimeWatchedHD")) {
                assertTrue(event.getAsJsonObject("properties").get("Seconds").getAsInt() >= 5);
            }
        }
    }

    @Test
    public void pluginsHearPlaybackStartEndAndTime() {
        List<String> heard = new ArrayList<>();
        // The short clip plays to its end; the observers are added after show's first 100 ms, yet
        // the first thing heard must still be the start.
        screen = host.show(event("e1", 0, host.url("clip.mp4"), null));
        screen.observeOnAction(action -> heard.add(action.name()), Action.PLAYBACK_STARTED);
        screen.observeOnAction(action -> heard.add(action.name()), Action.PLAYBACK_ENDED);
        screen.observeOnTimeUpdates(time -> heard.add("time"));
        host.until(() -> heard.contains(Action.PLAYBACK_ENDED.name()) && heard.contains("time"));
        assertEquals(Action.PLAYBACK_STARTED.name(), heard.get(0));
    }

    @Test
    public void theBlockingPermissionIsHeldByOnePluginAndReleasedToAnother() {
        open();
        IPlugin first = plugin(), second = plugin();
        List<String> heard = new ArrayList<>();
        // Counts each time the blocking permission becomes free again.
        screen.observeOnBlockingPermission(() -> heard.add("available"));
        FrameLayout overlay = new FrameLayout(screen.requireContext());
        screen.requestBlockingOperationPermission(first);
        screen.setVideoOverlayView(overlay, first);
        assertEquals(screen.root, overlay.getParent());
        // While the first plugin holds the permission, the second can neither take it nor touch
        // the overlay.
        assertThrows(MissingAccessException.class, () -> screen.requestBlockingOperationPermission(second));
        assertThrows(MissingAccessException.class, () -> screen.setVideoOverlayView(null, second));
        screen.setVideoOverlayView(null, first);
        screen.releaseBlockingOperationPermission(first);
        // Releasing the permission tells the observer once, and the cleared overlay has been
        // detached from the root.
        host.until(() -> heard.size() == 1);
        assertEquals(null, overlay.getParent());
        // The second plugin can now take the permission without an exception.
        screen.requestBlockingOperationPermission(second);
    }

    /**
     * A bare plugin for the permission test; it claims no lock permission of its own.
     */
    private static IPlugin plugin() {
        return new IPlugin() {
            @Override public String getPluginName() { return "test"; }
            @Override public void destroy() {}
            @Override public boolean hasLockOperationPermission() { return false; }
        };
    }

    @Test
    public void aStoppedRecordingShowsItIsSavingUntilTheClipsAnswer() {
        openPlaylist();
        host.click(R.id.menu_cut_clip);
        host.click(R.id.start_stop_recording);
        host.play(3000);
        // Between the stop and the clip's answer the screen shows the loading bar and the state
        // reports saving; both clear once the host hears the clip started.
        screen.requireView().findViewById(R.id.start_stop_recording).performClick();
        assertEquals(View.VISIBLE, screen.loadingBar.getVisibility());
        assertTrue(screen.getPlayerState().isSaving());
        host.until(() -> host.told.size() == 1);
        assertEquals(View.GONE, screen.loadingBar.getVisibility());
        assertFalse(screen.getPlayerState().isSaving());
    }

    @Test
    public void aStopWithNoProcessorRequestsNoClip() {
        ClippingPresenter clipping = ClippingPresenterFactory.INSTANCE.createPresenter(RuntimeEnvironment.getApplication(),
                new SourceData("e1", host.url("hls/match.m3u8").toString(), VideoMode.HD), null, null, null, null);
        assertFalse(clipping.stopRecording());
    }

    @Test
    public void aDestroyedPluginIsRefusedTheLock() {
        MockPlugin plugin = new MockPlugin(null);
        // Once destroyed, a plugin cannot acquire the lock.
        plugin.destroy();
        assertFalse(plugin.acquireLock());
    }

    @Test
    public void aRowReboundFromADisabledActionToAnEnabledOneLooksEnabled() {
        ActionType off = new ActionType(TagType.GENERAL_GOOD, "Off", 0), on = new ActionType(TagType.GENERAL_GOOD, "On", 0);
        off.setEnable(false);
        TagActionAdapter adapter = new TagActionAdapter(VideoMode.HD, List.of(Pair.create(off, off), Pair.create(on, on)), 0, false, null);
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        // Binding the same holder first to a disabled action, then to an enabled one, checks that
        // binding restores the enabled look of both the text and the image.
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        assertTrue(holder.itemView.findViewById(R.id.text).isEnabled());
        assertTrue(holder.itemView.findViewById(R.id.image).isEnabled());
    }

    @Test
    public void anOutgoingCallAfterAMissedOneIsNotReportedAsEnded() {
        List<String> heard = new ArrayList<>();
        PhoneCallStateListener calls = new PhoneCallStateListener() {
            @Override protected void onCallEnded(String number, Date started) { heard.add(number); }
        };
        // Ringing then idle is a missed call; off-hook then idle afterwards is an outgoing call,
        // and neither is reported as ended.
        calls.onCallStateChanged(TelephonyManager.CALL_STATE_RINGING, "555");
        calls.onCallStateChanged(TelephonyManager.CALL_STATE_IDLE, null);
        calls.onCallStateChanged(TelephonyManager.CALL_STATE_OFFHOOK, null);
        calls.onCallStateChanged(TelephonyManager.CALL_STATE_IDLE, null);
        assertTrue(heard.isEmpty());
    }

    @Test
    public void aLocalFileWithASpaceInItsNamePlays() throws Exception {
        // Granted because the stream is a local file; open only returns once it plays, so reaching
        // the end is the check that a space in the path works.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File file = new File(media.getRoot(), "my match.mp4");
        Files.copy(new File(media.getRoot(), "long.mp4").toPath(), file.toPath());
        screen = host.open(event("e1", 0, Uri.fromFile(file), null));
    }

    @Test
    public void theMenuOpensAndClosesAfterItsViewIsDetachedAndAttachedAgain() {
        open();
        ViewGroup parent = (ViewGroup) screen.operationsView.getParent();
        // Removing and re-adding the menu view detaches and reattaches it; the menu must still
        // open and close afterwards.
        parent.removeView(screen.operationsView);
        parent.addView(screen.operationsView);
        host.click(R.id.menu_icon);
        assertEquals(View.VISIBLE, screen.operationsView.getVisibility());
        host.click(R.id.exit);
        assertEquals(View.GONE, screen.operationsView.getVisibility());
    }
}
