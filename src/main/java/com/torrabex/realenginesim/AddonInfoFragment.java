/*
 * Shows an add-on pack as a four-page swipeable gallery with a pack tag image and a cancel button,
 * inside a host MainActivity. onCreateView builds the pager, the page indicator and the cancel
 * listener, and each onStart fades the whole view in; the end of that fade clears the host's
 * isPaused flag. onResume starts the select background track only when the host's currentFragment
 * is this fragment, and onPause stops it while playingSound is set. Releasing cancel locks further
 * touches, plays a tap, fades the view out over one second and then reports resultCode to the host
 * activity through a one-shot pending result.
 */
package com.torrabex.realenginesim;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.torrabex.realenginesim.audio.SoundManager;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

public class AddonInfoFragment extends android.support.v4.app.Fragment {

    View rootView;
    ImageView packImage;
    CirclePageIndicator pageIndicator;
    ImageButton cancelButton;
    /**
     * Set when cancel is released and again in finishWithResult, so the cancel button ignores
     * touches during the fade-out; onCreateView and onResume clear it.
     */
    private boolean touchLocked = false;

    /**
     * Drawn into the pack image in onCreateView, so a new value only shows if it is set before the
     * view is created.
     */
    protected int packTagResource = R.drawable.g2p_tag;

    /**
     * Sent to the host when the fade-out ends; it is public, so a caller may change it before
     * cancel is released.
     */
    public int resultCode = 5;

    /**
     * True once onResume has started the background track, which tells onPause to stop it;
     * finishWithResult clears it, so a pause after the result is sent leaves the track alone.
     */
    boolean playingSound = false;

    /**
     * createPendingResult targets the host activity's onActivityResult with request code 0, and
     * send(result) delivers result as the result code, for example 5 with the default resultCode.
     * FLAG_ONE_SHOT lets the pending intent fire once, and a cancelled one is dropped without
     * effect.
     */
    private void finishWithResult(int result) {
        playingSound = false;

        touchLocked = true;
        Intent intent = new Intent();
        PendingIntent pendingIntent = getActivity().createPendingResult(0, intent,
                PendingIntent.FLAG_ONE_SHOT);
        try {
            pendingIntent.send(result);
        } catch (PendingIntent.CanceledException e) {

        }
    }

    /**
     * Animates rootView alpha from 0 to 1 over 1000 ms, and clears the host's isPaused flag only
     * in onAnimationEnd, so the flag changes after the view is fully visible.
     */
    public void fadeIn(){
        ObjectAnimator fadeInObjectAnimator = ObjectAnimator.ofFloat(rootView, "alpha", 0.0f, 1.0f);
        fadeInObjectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                ((MainActivity)getActivity()).isPaused = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        fadeInObjectAnimator.setDuration(1000);
        fadeInObjectAnimator.start();
    }

    /**
     * Plays the tap sound at once, then fades rootView from 1 to 0 over 1000 ms; the result is
     * sent from onAnimationEnd, so the host is told of the close only after the view is
     * transparent.
     */
    public void fadeOutAndFinish() {
        SoundManager.getInstance().playTrack("tap", "wav", R.raw.tap);
        ObjectAnimator fadeInObjectAnimator = ObjectAnimator.ofFloat(rootView, "alpha", 1.0f, 0.0f);
        fadeInObjectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                finishWithResult(resultCode);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        fadeInObjectAnimator.setDuration(1000);
        fadeInObjectAnimator.start();
    }

    /**
     * Serves the four gallery pages; each page inflates the shared page layout and binds one
     * image, and none of them gets a sound button.
     */
    public class InfoPagerAdapter extends android.support.v4.view.PagerAdapter {

        private Context context;
        private ArrayList<Integer> pageResIds;
        private LayoutInflater inflater;

        public InfoPagerAdapter(Context context) {
            super();

            this.context = context;
            this.pageResIds = new ArrayList<Integer>();

            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Sets the page image and either shows the sound button with its normal art and a press
         * listener or hides it; with hasSound false the -1 resources are never read. INVISIBLE
         * keeps the button's space in the layout.
         */
        private void bindPage(View layout, final int imageRes, boolean hasSound, final int normalRes, final int pressedRes) {
            ImageView imageView = (ImageView) layout.findViewById(R.id.imageViewInfomation);
            imageView.setImageResource(imageRes);
            final ImageButton soundButton = (ImageButton) layout.findViewById(R.id.imageButtonCarSound);
            if (hasSound) {
                soundButton.setImageResource(normalRes);
                soundButton.setVisibility(View.VISIBLE);
                soundButton.setImageResource(normalRes);
                soundButton.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // Masking with ACTION_MASK drops the pointer-index bits so only the base
                        // action is compared; returning true consumes every event, so the button
                        // receives the whole gesture.
                        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                            case MotionEvent.ACTION_DOWN:
                                soundButton.setImageResource(pressedRes);
                                break;
                            case MotionEvent.ACTION_CANCEL:
                                soundButton.setImageResource(normalRes);
                                break;
                            case MotionEvent.ACTION_UP:
                                soundButton.setImageResource(normalRes);
                                break;
                        }
                        return true;
                    }
                });
            } else {
                soundButton.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Fixed page count; positions 0 to 3 match the cases in instantiateItem.
         */
        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View pageView;

            // ViewPager only asks for positions below getCount(), so the default branch, which
            // repeats page 0, is not reached by the pager.
            switch (position) {
                case 0:
                    pageView = inflater.inflate(R.layout.fragment_addon_infomation_page, container, false);
                    bindPage(pageView, R.drawable.g2p_01, false, -1, -1);
                    break;
                case 1:
                    pageView = inflater.inflate(R.layout.fragment_addon_infomation_page, container, false);
                    bindPage(pageView, R.drawable.g2p_02, false,-1,-1);
                    break;
                case 2:
                    pageView = inflater.inflate(R.layout.fragment_addon_infomation_page, container, false);
                    bindPage(pageView, R.drawable.g2p_03, false, -1,-1);
                    break;
                case 3:
                    pageView = inflater.inflate(R.layout.fragment_addon_infomation_page, container, false);
                    bindPage(pageView, R.drawable.g2p_04, false,-1,-1);
                    break;
                default:
                    pageView = inflater.inflate(R.layout.fragment_addon_infomation_page, container, false);
                    bindPage(pageView, R.drawable.g2p_01, false,-1,-1);
                    break;
            }

            // The adapter must add the page to the container itself; the view is returned as its
            // own key, which isViewFromObject compares by identity.
            container.addView(pageView);

            return pageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Log.i("Res", "CustomPagerAdapter destroyItem " + position);
            // Removes the view that instantiateItem returned for this position.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View v, Object o) {
            return v == o;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_addon_infomation, container, false);
        touchLocked = false;

        ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.pager);
        viewPager.setAdapter(new AddonInfoFragment.InfoPagerAdapter(getActivity()));
        // The limit applies on each side of the current page: from page 0, pages 1 to 3 are all
        // within 3, so all four pages stay built while swiping.
        viewPager.setOffscreenPageLimit(3);
        pageIndicator = (CirclePageIndicator) rootView.findViewById(R.id.circles);
        pageIndicator.setViewPager(viewPager);
        // ViewPager holds one page-change listener and replaces any set before, so this listener
        // pushes each selected position to the indicator itself.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                pageIndicator.setCurrentItem(position);
            }
        });

        packImage = (ImageView) rootView.findViewById(R.id.imageViewAddonPack);
        packImage.setImageResource(packTagResource);

        cancelButton = (ImageButton) rootView.findViewById(R.id.imageButtonAddonCancel);
        cancelButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(!touchLocked) {
                    // Down shows the pressed cancel art and cancel restores it; up locks touches
                    // before starting the fade-out, so a second release cannot start a second fade
                    // or send a second result.
                    switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            ((ImageButton) view).setImageResource(R.drawable.bt_cancel_02);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            ((ImageButton) view).setImageResource(R.drawable.bt_cancel_01);
                            break;
                        case MotionEvent.ACTION_UP:
                            touchLocked = true;
                            ((ImageButton) view).setImageResource(R.drawable.bt_cancel_01);
                            fadeOutAndFinish();
                            break;
                    }
                }
                return true;
            }
        });

        // Unlike the sound panel, this one fades in only from onStart(); rootView stays fully opaque
        // until then.
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so coming back to the screen replays the fade from alpha 0.
        fadeIn();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Unlocks the cancel button each time the fragment returns to the foreground.
        touchLocked = false;

        // Only the fragment the host marks as current starts the select track; any other resumed
        // fragment stays silent and leaves playingSound unchanged.
        if (((MainActivity) getActivity()).currentFragment instanceof AddonInfoFragment) {
            playingSound = true;
            SoundManager.getInstance().playBgm("select", R.raw.select);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops the track only when onResume started it and finishWithResult has not yet run.
        if (playingSound) {
            SoundManager.getInstance().stopBgm();
        }
    }
}
