/*
 * Looks up four child views of a source view by ID and stores them in fields of a PlayerControls
 * object, then keeps that object until onAction runs. onAction drops the binding's reference and
 * sets every listed view field of the target to null. Because the reference is the only state,
 * onAction can succeed once, and a second call throws IllegalStateException.
 */
package com.syvonex.playerui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.syvonex.playerui.ui.player.PlayerControls;

public final class PlayerControlsBinding implements ActionListener {
  private PlayerControls target;

  public PlayerControlsBinding(final PlayerControls target, View source) {
    this.target = target;

    // Each cast assumes the ID names a view of that type, and a mismatch throws
    // ClassCastException. An ID not found under source leaves the field null.
    target.logoLayout = (FrameLayout) source.findViewById(R.id.logo_layout);
    target.cutClipLabel = (TextView) source.findViewById(R.id.cut_clip_label);
    target.cutSectionLabel = (TextView) source.findViewById(R.id.cut_section_label);
    target.bottomControls = (ConstraintLayout) source.findViewById(R.id.bottom_controls);

  }

  @Override
  public final void onAction() {
    PlayerControls target = this.target;
    // A null target means onAction already ran, so this guard makes clearing a one-time step.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // The reference is dropped before the fields are cleared, so any later call stops at the guard
    // above.
    this.target = null;

    target.eventLogo = null;
    target.applicationLogo = null;
    target.logoLayout = null;
    target.saveAndShareProgress = null;
    target.menuCutClip = null;
    target.menuCutSection = null;
    target.modeSwitcher = null;
    target.menuIcon = null;
    target.live = null;
    target.name = null;
    target.cutClipLabel = null;
    target.cutSectionLabel = null;
    target.moveBackward30 = null;
    target.moveBackward = null;
    target.moveForward30 = null;
    target.playPause = null;
    target.moveForward = null;
    target.addTag = null;
    target.addTagImage = null;
    target.addTagNotification = null;
    target.minMax = null;
    target.timeLabelProgress = null;
    target.timeLabelDuration = null;
    target.controls = null;
    target.seekBarWithTags = null;
    target.bottomControls = null;
    target.backButton = null;
  }
}
