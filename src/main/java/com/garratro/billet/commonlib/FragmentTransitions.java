/*
 * Animation resource ids for fragment swaps. The slide set and the replace set each provide the
 * four a fragment transaction takes: enter and exit for the push, and pop-enter and pop-exit for
 * the back-stack pop.
 */
package com.garratro.billet.commonlib;

import enr.transit.maf.R;

/**
 * Fragment transition animations (slide and replace) and the PIN screen's animators.
 */
public final class FragmentTransitions {

    /**
     * firstAnimator and secondAnimator are R.animator property animators, unlike the R.anim view
     * animations beside them, so they are loaded as Animator and not as Animation.
     */
    public static final int firstAnimator = R.animator.pin_first_animator;
    public static final int replaceEnter = R.anim.fragment_replace_enter;
    public static final int replaceExit = R.anim.fragment_replace_exit;
    public static final int replacePopEnter = R.anim.fragment_replace_pop_enter;
    public static final int replacePopExit = R.anim.fragment_replace_pop_exit;
    public static final int secondAnimator = R.animator.pin_second_animator;
    public static final int slideEnter = R.anim.fragment_slide_enter;
    public static final int slideExit = R.anim.fragment_slide_exit;
    public static final int slidePopEnter = R.anim.fragment_slide_pop_enter;
    public static final int slidePopExit = R.anim.fragment_slide_pop_exit;

}
