/*
 * Wires a PlayerFragmentImpl to its layout. The constructor looks up seventeen views by ID into
 * the fragment's fields and attaches click listeners to four views, two forwarding to
 * onCutButtonClick and two to onCutSectionButtonClick. onAction reverses both steps: it nulls the
 * fragment's view fields, then unregisters the four listeners through references the binding keeps
 * for itself. The binding's target field doubles as the cleared flag, so onAction may run only
 * once.
 */
package com.syvonex.playerui;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvonex.player.sdk.SyvonexPlayer;
import com.syvonex.playerui.customview.CustomProgressBar;
import com.syvonex.playerui.ui.menu.OperationsView;
import com.syvonex.playerui.ui.player.PlayerControls;

final class PlayerLayoutBinding implements ActionListener {
  private PlayerFragmentImpl target;

  /**
   * Held apart from the fragment's own button fields so that onAction can still reach these views
   * and remove their listeners after those fields are nulled.
   */
  private View cutCloseView;

  private View startStopRecordingView;

  private View cutSectionCloseView;

  private View markStartEndView;

  PlayerLayoutBinding(final PlayerFragmentImpl target, View source) {
    this.target = target;

    // Casts assume each ID names a view of the shown type. An ID missing under source leaves its
    // field null, and for the four clickable IDs below it would make setOnClickListener throw
    // NullPointerException.
    target.root = (RelativeLayout) source.findViewById(R.id.root);
    target.player = (SyvonexPlayer) source.findViewById(R.id.player);
    target.progressBar = (CustomProgressBar) source.findViewById(R.id.progressBar);
    target.loadingBar = (ProgressBar) source.findViewById(R.id.cutProgressBar);
    target.eventNameView = (TextView) source.findViewById(R.id.name);
    target.playerControls = (PlayerControls) source.findViewById(R.id.playback_controls);
    target.operationsView = (OperationsView) source.findViewById(R.id.operationView);
    target.liveView = source.findViewById(R.id.live);
    target.cutClipLabel = (TextView) source.findViewById(R.id.label_cut_clip);
    target.recordCountdown = (TextView) source.findViewById(R.id.record_countdown);
    target.startStopRecordingButton = (Button) source.findViewById(R.id.start_stop_recording);
    target.cutClipPano = (FrameLayout) source.findViewById(R.id.cut_clip_pano_view);
    target.cutCloseButton = (ImageView) source.findViewById(R.id.cut_close);
    target.cutSectionLabel = (TextView) source.findViewById(R.id.label_cut_section);
    target.markStartEndButton = (Button) source.findViewById(R.id.mark_start_end);
    target.cutSectionPano = (FrameLayout) source.findViewById(R.id.cut_section_pano_view);
    target.cutSectionCloseButton = (ImageView) source.findViewById(R.id.cut_section_close);

    // The anonymous listeners capture the constructor's target parameter, not this.target, so they
    // keep calling the fragment even after onAction nulls the binding's field.
    View.OnClickListener cutClipListener = new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        // The tapped view is passed through, because it is the only thing that tells cut_close and
        // start_stop_recording apart, since they share this listener.
        target.onCutButtonClick(view);
      }
    };
    // cut_section_close and mark_start_end share this listener and both reach onCutSectionButtonClick.
    View.OnClickListener cutSectionListener = new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        target.onCutSectionButtonClick(view);
      }
    };
    (cutCloseView = source.findViewById(R.id.cut_close)).setOnClickListener(cutClipListener);
    (startStopRecordingView = source.findViewById(R.id.start_stop_recording)).setOnClickListener(cutClipListener);
    (cutSectionCloseView = source.findViewById(R.id.cut_section_close)).setOnClickListener(cutSectionListener);
    (markStartEndView = source.findViewById(R.id.mark_start_end)).setOnClickListener(cutSectionListener);
  }

  @Override
  public final void onAction() {
    PlayerFragmentImpl target = this.target;
    // A null target means onAction already ran, and clearing again would dereference the views
    // released below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Cleared first so that a second call stops at the guard above.
    this.target = null;

    target.root = null;
    target.player = null;
    target.progressBar = null;
    target.loadingBar = null;
    target.eventNameView = null;
    target.playerControls = null;
    target.operationsView = null;
    target.liveView = null;
    target.cutClipLabel = null;
    target.recordCountdown = null;
    target.startStopRecordingButton = null;
    target.cutClipPano = null;
    target.cutCloseButton = null;
    target.cutSectionLabel = null;
    target.markStartEndButton = null;
    target.cutSectionPano = null;
    target.cutSectionCloseButton = null;

    // Unhooking is required because each listener still holds the fragment. Without it, a tap
    // after clearing would call the fragment's cut handlers while its view fields are null.
    cutCloseView.setOnClickListener(null);
    cutCloseView = null;
    startStopRecordingView.setOnClickListener(null);
    startStopRecordingView = null;
    cutSectionCloseView.setOnClickListener(null);
    cutSectionCloseView = null;
    markStartEndView.setOnClickListener(null);
    markStartEndView = null;
  }
}
