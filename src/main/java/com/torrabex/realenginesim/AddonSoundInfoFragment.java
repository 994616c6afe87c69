/*
 * Shows a sound add-on pack as a six-page swipeable gallery in which pages 1 to 4 carry a button
 * that plays a vehicle's engine sample. onCreateView builds the pager, the page indicator and the
 * cancel listener and starts a fade-in, and the end of each fade clears the host MainActivity's
 * isPaused flag. onResume plays the select background track only when the host's currentFragment
 * is this fragment, and onPause stops it while playingSound is set. Releasing cancel locks
 * touches, plays a tap, fades the view out for one second and then sends resultCode to the host
 * activity as a one-shot pending result.
 */
package com.torrabex.realenginesim;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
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

public class AddonSoundInfoFragment extends android.support.v4.app.Fragment {

    View rootView;
    ImageView packImage;
    CirclePageIndicator pageIndicator;
    ImageButton cancelButton;
    /**
     * Raised on cancel release and in finishWithResult so cancel cannot fire twice; cleared in
     * onCreateView and onResume.
     */
    private boolean touchLocked = false;

    /**
     * Applied to the pack image in onCreateView, so it must be set before the view is built to
     * take effect.
     */
    protected int packTagResource = R.drawable.v4p_tag;

    /**
     * Holds the int default of 0 unless a caller assigns it before cancel is released; it becomes
     * the result code sent when the fade-out ends.
     */
    public int resultCode;

    /**
     * Marks that onResume started the background track so onPause stops it; cleared when the
     * result is sent.
     */
    boolean playingSound = false;

    /**
     * Delivers result to the host activity's onActivityResult with request code 0 through a
     * one-shot pending result, and also locks touches; a cancelled pending intent is dropped
     * without effect.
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
     * Fades rootView from alpha 0 to 1 over 1000 ms and clears the host's isPaused flag only when
     * the animation ends.
     */
    public void fadeIn() {
        ObjectAnimator fadeInObjectAnimator = ObjectAnimator.ofFloat(rootView, "alpha", 0.0f, 1.0f);
        fadeInObjectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                ((MainActivity) getActivity()).isPaused = false;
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
     * Plays the tap sound immediately, then fades the view out over 1000 ms and sends resultCode
     * only in onAnimationEnd, after the view is fully transparent.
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
     * Serves six pages from the shared page layout; positions 1 to 4 get a sound button whose
     * release plays the sample tied to that page's image.
     */
    public class SoundPagerAdapter extends android.support.v4.view.PagerAdapter {

        private Context context;
        private ArrayList<Integer> pageResIds;
        private LayoutInflater inflater;

        MediaPlayer mediaPlayer = null;

        public SoundPagerAdapter(Context context) {
            super();

            this.context = context;
            this.pageResIds = new ArrayList<Integer>();

            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Binds the page image and, when hasSound is set, shows the sound button with its normal
         * art and a listener that shows pressedRes while held and plays the page's sample on
         * release. Positions 2 to 4 pass the same resource for normal and pressed, so those
         * buttons do not change look when pressed. Without sound the button is hidden but keeps
         * its space in the layout.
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
                        // Masking with ACTION_MASK leaves only the action code, so pointer bits do
                        // not stop a match; returning true keeps the rest of the gesture coming to
                        // this button.
                        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                            case MotionEvent.ACTION_DOWN:
                                soundButton.setImageResource(pressedRes);
                                break;
                            case MotionEvent.ACTION_CANCEL:
                                soundButton.setImageResource(normalRes);
                                break;
                            case MotionEvent.ACTION_UP:
                                soundButton.setImageResource(normalRes);
                                // The page image, not the pager position, is what selects the
                                // sample.
                                playSample(imageRes);
                                break;
                        }
                        return true;
                    }
                });
            } else {
                soundButton.setVisibility(View.INVISIBLE);
            }
        }

        // Plays the engine sample belonging to the page shown by the given image
        private void playSample(int pageImageRes) {
            String filename = "";
            String fileext = "";
            // Each call comes from a sound page whose image is one of v4p_02 to v4p_05, so a
            // switch case always replaces these starting values with a name, extension and
            // resource.
            int soundResId = R.raw.lfa_sample;
            // Background music is stopped before the switch, then paused and all sounds stopped
            // after it, so the chosen sample plays on its own.
            SoundManager.getInstance().stopBgm();

            // For example, the page at position 2 binds v4p_03, so its release plays the
            // aventador_sample resource under the name Aventador_sample with extension mp3.
            switch (pageImageRes) {
                case R.drawable.v4p_02:
                    filename = "LFA_sample";
                    fileext = "mp3";
                    soundResId = R.raw.lfa_sample;
                    break;
                case R.drawable.v4p_03:
                    filename = "Aventador_sample";
                    fileext = "mp3";
                    soundResId = R.raw.aventador_sample;
                    break;
                case R.drawable.v4p_04:
                    filename = "Mustang_sample";
                    fileext = "mp3";
                    soundResId = R.raw.mustang_sample;
                    break;
                case R.drawable.v4p_05:
                    filename = "SoftailFLS_sample";
                    fileext = "mp3";
                    soundResId = R.raw.softailfls_sample;
                    break;
            }

            SoundManager.getInstance().pauseBgm();
            SoundManager.getInstance().stopAll();
            SoundManager.getInstance().playEffect(filename, fileext,soundResId);


        }

        /**
         * Six pages, positions 0 to 5, matching the cases in instantiateItem.
         */
        @Override
        public int getCount() {
            return 6;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View pageView;

            // Positions 0 and 5 are image-only pages; positions 1 to 4 pass their image plus
            // normal and pressed button art. The default branch repeats page 0 for a position the
            // pager never requests.
            switch (position) {
                case 0:
                    pageView = inflater.inflate(R.layout.fragment_addon_infomation_page, container, false);
                    bindPage(pageView, R.drawable.v4p_01, false, -1, -1);
                    break;
                case 1:
                    pageView = inflater.inflate(R.layout.fragment_addon_infomation_page, container, false);
                    bindPage(pageView, R.drawable.v4p_02, true, R.drawable.btn_vehicle_0501, R.drawable.btn_vehicle_0502);
                    break;
                case 2:
                    pageView = inflater.inflate(R.layout.fragment_addon_infomation_page, container, false);
                    bindPage(pageView, R.drawable.v4p_03, true, R.drawable.btn_vehicle_0601, R.drawable.btn_vehicle_0601);
                    break;
                case 3:
                    pageView = inflater.inflate(R.layout.fragment_addon_infomation_page, container, false);
                    bindPage(pageView, R.drawable.v4p_04, true, R.drawable.btn_vehicle_0701, R.drawable.btn_vehicle_0701);
                    break;
                case 4:
                    pageView = inflater.inflate(R.layout.fragment_addon_infomation_page, container, false);
                    bindPage(pageView, R.drawable.v4p_05, true, R.drawable.btn_vehicle_0801, R.drawable.btn_vehicle_0801);
                    break;
                case 5:
                    pageView = inflater.inflate(R.layout.fragment_addon_infomation_page, container, false);
                    bindPage(pageView, R.drawable.v4p_06, false, -1, -1);
                    break;
                default:
                    pageView = inflater.inflate(R.layout.fragment_addon_infomation_page, container, false);
                    bindPage(pageView, R.drawable.v4p_01, false, -1, -1);
                    break;
            }

            // The page is added by the adapter and returned as its own key, matched by identity in
            // isViewFromObject.
            container.addView(pageView);

            return pageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Log.i("Res", "CustomPagerAdapter destroyItem " + position);
            // Removes the page view that instantiateItem returned.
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
        viewPager.setAdapter(new AddonSoundInfoFragment.SoundPagerAdapter(getActivity()));
        // A limit of 5 on each side spans the whole six-page range from any page: from page 0 the
        // pager keeps pages 1 to 5, so no page is rebuilt while swiping and each sound button
        // keeps its listener.
        viewPager.setOffscreenPageLimit(5);
        pageIndicator = (CirclePageIndicator) rootView.findViewById(R.id.circles);
        pageIndicator.setViewPager(viewPager);
        // ViewPager holds one page-change listener and replaces any set before, so this listener
        // forwards each selected position to the indicator itself.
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
                if (!touchLocked) {
                    // Down and cancel swap the cancel art; up sets touchLocked before the fade-out
                    // starts, so the button ignores touches until onResume or onCreateView clears
                    // the lock.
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

        // Fades in at creation; onStart() fades in again, so the alpha animation restarts there.
        fadeIn();

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        fadeIn();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reopens the cancel button each time the fragment returns to the foreground.
        touchLocked = false;

        // Starts the select track only when the host marks this fragment as current, and records
        // that in playingSound.
        if (((MainActivity) getActivity()).currentFragment instanceof AddonSoundInfoFragment) {
            playingSound = true;
            SoundManager.getInstance().playBgm("select", R.raw.select);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops the track only when onResume started it and finishWithResult has not yet cleared
        // the flag.
        if (playingSound) {
            SoundManager.getInstance().stopBgm();
        }
    }
}
