/*
 * Animator listener that posts its Runnable to the main thread when an animation ends, ignoring
 * start, cancel and repeat events. TileCreateDialog uses it to swap the action preview once the
 * collapse animation finishes.
 */
package com.garratro.billet.clientv2.tiles;

import android.animation.Animator;

import app.util.AppUtils;

class RunOnAnimationEnd implements Animator.AnimatorListener {
  final TileCreateDialog dialog;
  final Runnable action;

  RunOnAnimationEnd(TileCreateDialog d, Runnable action) {
    dialog = d;
    this.action = action;
  }
  @Override public void onAnimationStart(Animator animation) { }

  @Override
  public void onAnimationEnd(Animator animation) {
    AppUtils.runOnMainThread(action);
  }

  @Override public void onAnimationCancel(Animator animation) {}

  @Override public void onAnimationRepeat(Animator animation) { }
}
