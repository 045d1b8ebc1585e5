/*
 * Plays a full-screen scoring animation for one score. show() reveals a panel with a student frame
 * animation and a number image for the score. updateVsResult then adds the score to the first of
 * five running counters that is still under 20. If that addition fills the counter, the panel
 * gives way to twinkling small stars, and two seconds later startMoveMaxStar flies the big star
 * along a curved path, trailed by particles that mHandler keeps on the star until it closes the
 * dialog; otherwise the dialog closes after two seconds. The setters must be called before show(),
 * because the sequence reads their values as soon as it starts.
 */
package com.live.anim;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Path;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cytetor.core.util.UriCompat;
import com.evdano.anim.R;
import com.live.avchat.SoundPlayer;
import com.plattysoft.leonids.ParticleSystem;
import com.norravo.observer.ScoreObserver;

public class TeacherScoringDialog extends AnimDialog {
    String TAG = "TeacherScoringDialog";
    /**
     * Passed to AnimResCompat.studentSexAnimRes to choose the student animation; it stays "1" if
     * the setter is never called.
     */
    private String studentSex = "1";

    public void setStudentSex(String studentSex) {
        this.studentSex = studentSex;
    }

    /**
     * Must lie in 1..12, because updateVsResult reads numberAnimRes[mScoring - 1]; a score of 0 or
     * 13 throws ArrayIndexOutOfBoundsException.
     */
    int mScoring;

    public void setScoring(int socring) {
        mScoring = socring;
    }

    View mView;
    View layout_size_vs;

    ImageView iv_vs_student_image;
    SimpleDraweeView iv_dice_num_image;


    ImageView iv_anim_max_star;
    View layout_max_star;
    ImageView iv_anim_circle;
    ImageView iv_anim_bravo;
    ImageView iv_min_star_1;
    ImageView iv_min_star_2;
    ImageView iv_min_star_3;
    ImageView iv_min_star_4;
    ImageView iv_min_star_6;
    ImageView iv_min_star_7;
    ImageView iv_min_star_8;
    ImageView iv_min_star_9;
    ImageView iv_min_star_10;
    ImageView iv_min_star_11;
    ImageView iv_min_star_12;
    ImageView iv_min_star_13;
    View min_star_group;
    Drawable minStarDrawable;
    ParticleSystem ps;

    public TeacherScoringDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mView = View.inflate(getContext(), R.layout.activity_anim_teacher_scoring, null);
        setContentView(mView);
        // Both setup steps need mView in place, and setupLayoutMaxStar calls the dialog's own
        // findViewById, which only finds views after setContentView has run.
        setupLayoutVsResult();
        setupLayoutMaxStar();
        // Stretches the dialog window to the whole screen, so the dimmed background and the star's
        // flight path can cover the full display.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);

    }

    void setupLayoutVsResult() {
        layout_size_vs = mView.findViewById(R.id.layout_size_vs);
        iv_vs_student_image = (ImageView) layout_size_vs.findViewById(R.id.iv_dice_student_image);
        iv_dice_num_image = (SimpleDraweeView) layout_size_vs.findViewById(R.id.iv_dice_num_image);
    }

    void setupLayoutMaxStar() {
        layout_max_star = mView.findViewById(R.id.layout_max_star);
        // Shared image for the particles that startMoveMaxStar emits behind the flying star.
        minStarDrawable = getContext().getResources().getDrawable(R.mipmap.littlestars0005);
        iv_anim_max_star = (ImageView) findViewById(R.id.iv_anim_max_star);
        iv_anim_bravo = (ImageView) findViewById(R.id.iv_anim_bravo);
        min_star_group = findViewById(R.id.min_star_group);
        iv_anim_circle = (ImageView) findViewById(R.id.iv_anim_circle);
        iv_min_star_1 = (ImageView) findViewById(R.id.iv_min_star_1);
        iv_min_star_2 = (ImageView) findViewById(R.id.iv_min_star_2);
        iv_min_star_3 = (ImageView) findViewById(R.id.iv_min_star_3);
        iv_min_star_4 = (ImageView) findViewById(R.id.iv_min_star_4);
        iv_min_star_6 = (ImageView) findViewById(R.id.iv_min_star_6);
        iv_min_star_7 = (ImageView) findViewById(R.id.iv_min_star_7);
        iv_min_star_8 = (ImageView) findViewById(R.id.iv_min_star_8);
        iv_min_star_9 = (ImageView) findViewById(R.id.iv_min_star_9);
        iv_min_star_10 = (ImageView) findViewById(R.id.iv_min_star_10);
        iv_min_star_11 = (ImageView) findViewById(R.id.iv_min_star_11);
        iv_min_star_12 = (ImageView) findViewById(R.id.iv_min_star_12);
        iv_min_star_13 = (ImageView) findViewById(R.id.iv_min_star_13);
    }

    /**
     * The cast only succeeds if the resource is an animation-list; any other drawable would throw
     * ClassCastException.
     */
    void startItemMinStar(ImageView minStar) {
        minStar.setImageResource(R.drawable.littlestars_animlist);
        AnimationDrawable animationDrawable = (AnimationDrawable) minStar.getDrawable();
        animationDrawable.start();
    }

    /**
     * Starts frame animations on eleven small stars, then fades and spins them in three
     * overlapping sets lasting 2 s, 3 s and 2 s, plus a 3 s fade-out of star 7. The sets are not
     * chained, so they all start at the same moment.
     */
    void startMinStarGourps() {
        startItemMinStar(iv_min_star_1);
        startItemMinStar(iv_min_star_6);
        startItemMinStar(iv_min_star_7);
        startItemMinStar(iv_min_star_8);
        startItemMinStar(iv_min_star_9);
        startItemMinStar(iv_min_star_10);

        startItemMinStar(iv_min_star_2);
        startItemMinStar(iv_min_star_3);
        startItemMinStar(iv_min_star_4);

        startItemMinStar(iv_min_star_11);
        startItemMinStar(iv_min_star_12);

        AnimatorSet animatorSet0 = new AnimatorSet();
        // A rotation to 540 degrees makes one and a half turns over the 2000 ms.
        animatorSet0.playTogether(
                ObjectAnimator.ofFloat(iv_min_star_1, "alpha", 0.f, 1.f),
                ObjectAnimator.ofFloat(iv_min_star_12, "alpha", 0.2f, 1.f),
                ObjectAnimator.ofFloat(iv_min_star_2, "alpha", 0.2f, 1.f),
                ObjectAnimator.ofFloat(iv_min_star_10, "alpha", 0.2f, 1.f),
                ObjectAnimator.ofFloat(iv_min_star_4, "alpha", 0.2f, 1.f),
                ObjectAnimator.ofFloat(iv_min_star_1, "rotation", 0.f, 540),
                ObjectAnimator.ofFloat(iv_min_star_11, "rotation", 0.f, 540),
                ObjectAnimator.ofFloat(iv_min_star_6, "rotation", 0.f, 540),
                ObjectAnimator.ofFloat(iv_min_star_8, "rotation", 0.f, 540),
                ObjectAnimator.ofFloat(iv_min_star_10, "rotation", 0.f, 540)
        );
        animatorSet0.setDuration(2000);
        animatorSet0.start();

        AnimatorSet animatorSet1 = new AnimatorSet();
        animatorSet1.playTogether(
                ObjectAnimator.ofFloat(iv_min_star_3, "alpha", 0.f, 1.f),
                ObjectAnimator.ofFloat(iv_min_star_8, "alpha", 0.f, 1.f),
                ObjectAnimator.ofFloat(iv_min_star_9, "alpha", 0.f, 1.f),
                ObjectAnimator.ofFloat(iv_min_star_11, "alpha", 0.f, 1.f),
                ObjectAnimator.ofFloat(iv_min_star_6, "alpha", 0.f, 1.f),
                ObjectAnimator.ofFloat(iv_min_star_3, "rotation", 0.f, 1.f),
                ObjectAnimator.ofFloat(iv_min_star_8, "rotation", 0.f, 1.f),
                ObjectAnimator.ofFloat(iv_min_star_9, "rotation", 0.f, 1.f),
                ObjectAnimator.ofFloat(iv_min_star_11, "rotation", 0.f, 1.f),
                ObjectAnimator.ofFloat(iv_min_star_6, "rotation", 0.f, 1.f)
        );
        animatorSet1.setDuration(3000);
        animatorSet1.start();

        AnimatorSet animatorSet2 = new AnimatorSet();
        animatorSet2.playTogether(
                ObjectAnimator.ofFloat(iv_min_star_4, "alpha", 1.f, 0.f),
                ObjectAnimator.ofFloat(iv_min_star_12, "alpha", 1.f, 0.f),
                ObjectAnimator.ofFloat(iv_min_star_2, "alpha", 0.f, 1.f),
                ObjectAnimator.ofFloat(iv_min_star_2, "rotation", 0.f, 1.f)
        );
        animatorSet2.setDuration(2000);
        animatorSet2.start();

        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(iv_min_star_7, "alpha", 1.f, 0.f);
        objectAnimator.setDuration(3000);
        objectAnimator.start();

        // The flight begins 2000 ms after the twinkle starts: sets 0 and 2 have finished by then,
        // while set 1 and the star 7 fade still have 1000 ms left.
        iv_anim_max_star.postDelayed(new Runnable() {
            @Override
            public void run() {
                startMoveMaxStar();
            }
        }, 2000);
        SoundPlayer.instance().play(15);
    }

    void startMoveMaxStar() {
        // Hides the circle, the bravo image and eight of the small stars, and hands each of them
        // to resultImageView before the flight starts. Star 13 is shown instead.
        iv_anim_circle.setVisibility(View.INVISIBLE);
        iv_anim_bravo.setVisibility(View.INVISIBLE);
        iv_min_star_9.setVisibility(View.INVISIBLE);
        iv_min_star_10.setVisibility(View.INVISIBLE);
        iv_min_star_7.setVisibility(View.INVISIBLE);
        iv_min_star_1.setVisibility(View.INVISIBLE);
        iv_min_star_3.setVisibility(View.INVISIBLE);
        iv_min_star_2.setVisibility(View.INVISIBLE);
        iv_min_star_4.setVisibility(View.INVISIBLE);
        iv_min_star_12.setVisibility(View.INVISIBLE);
        resultImageView(iv_anim_circle);
        resultImageView(iv_anim_bravo);
        resultImageView(iv_min_star_9);
        resultImageView(iv_min_star_10);
        resultImageView(iv_min_star_7);
        resultImageView(iv_min_star_1);
        resultImageView(iv_min_star_3);
        resultImageView(iv_min_star_2);
        resultImageView(iv_min_star_4);
        resultImageView(iv_min_star_12);

        iv_min_star_13.setVisibility(View.VISIBLE);
        play = true;
        AnimatorSet animatorSetBravo = new AnimatorSet();
        Path path = new Path();
        // Uses the star's current laid-out position, so this only gives sensible values after the
        // view has been measured and placed.
        float x = iv_anim_max_star.getX();
        float y = iv_anim_max_star.getY();
        int l = 0;
        int t = 0;

        // When locView is null, l and t stay 0, and the path ends at (-50, -50) in the parent.
        if (locView != null) {
            l = (int) locView.getX();
            t = (int) locView.getY();
        }

        // Example with the star at (600, 300) and locView at (100, 50): the star swings left to
        // (100, 300), back right to (500, 300), and ends at (50, 0), just up and left of the
        // target view.
        path.moveTo(x, y);
        path.cubicTo(x, y, x - 250, y + 250, x - 500, y);
        path.cubicTo(x - 300, y, x - 200, y - 200, x - 100, y);
        path.cubicTo(x - 100, y, x - 500, y + 400, l - 50, t - 50);
        // min_star_group shares the big star's path, its three full turns (360 * 3 = 1080 degrees)
        // and its shrink to scale 0. The small stars therefore travel with the big star, and both
        // vanish at the end.
        animatorSetBravo.playTogether(
                ObjectAnimator.ofFloat(min_star_group, "rotation", 0, 360 * 3),
                ObjectAnimator.ofFloat(iv_anim_max_star, "rotation", 0, 360 * 3),
                ObjectAnimator.ofFloat(iv_anim_max_star, "x", "y", path),
                ObjectAnimator.ofFloat(min_star_group, "x", "y", path),
                ObjectAnimator.ofFloat(iv_anim_max_star, "scaleX", 1, 0),
                ObjectAnimator.ofFloat(min_star_group, "scaleX", 1, 0),
                ObjectAnimator.ofFloat(iv_anim_max_star, "scaleY", 1, 0),
                ObjectAnimator.ofFloat(min_star_group, "scaleY", 1, 0)
        );
        animatorSetBravo.removeAllListeners();
        animatorSetBravo.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // mHandler reads this flag to decide whether to keep moving the emitter with the
                // star.
                maxAnimatorRunning = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                play = false;
                maxAnimatorRunning = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        // ArgbEvaluator blends each colour channel on its own. A plain int evaluator would
        // interpolate the packed value and produce wrong colours on the way from translucent black
        // to transparent.
        ValueAnimator colorAnim = ObjectAnimator.ofInt(mView, "backgroundColor", 0xA2000000, 0);
        colorAnim.setDuration(2000);
        colorAnim.setEvaluator(new ArgbEvaluator());
        colorAnim.start();
        animatorSetBravo.setDuration(2500);
        animatorSetBravo.start();

        // The leonids arguments here are the parent view, at most 15 live particles, the particle
        // drawable, and an 800 ms lifetime per particle. Particles fade out over their last 200
        // ms.
        ps = new ParticleSystem((ViewGroup) mView, 15, minStarDrawable, 800);
        ps.setScaleRange(0.7f, 1.3f);
        ps.setSpeedRange(0.05f, 0.1f);
        ps.setRotationSpeedRange(90, 180);
        ps.setFadeOut(200, new AccelerateInterpolator());
        // Emits 40 particles per second from 190 px right of and below the star's top-left corner;
        // mHandler repeats the same offset on every update.
        ps.emit((int) iv_anim_max_star.getX() + 190, (int) iv_anim_max_star.getY() + 190, 40);
        // Starts the tracking loop with message 1. Any value other than 10 takes the tracking
        // branch in mHandler, so ps must exist before this message is sent.
        mHandler.sendEmptyMessageDelayed(1, 50);
        SoundPlayer.instance().play(4);
    }

    boolean play = false;

    void startImageCircleAnim() {

    }

    void startDiceVsAnim() {
        layout_size_vs.setVisibility(View.VISIBLE);
        SoundPlayer.instance().play(14);
        updateVsResult();
    }

    void setupAnimationDrawable(ImageView topImage, int res) {
        topImage.setImageResource(res);
        AnimationDrawable animationDrawable = (AnimationDrawable) topImage.getDrawable();
        animationDrawable.start();
    }

    @Override
    public void show() {
        // super.show() runs first because it triggers onCreate on the first show, and the views
        // that startDiceVsAnim touches are only found there.
        super.show();
        startDiceVsAnim();
    }

    /**
     * Indexed by score minus one, so a score of 1 shows image_scoring_n1 and a score of 12 shows
     * image_scoring_n12.
     */
    int[] numberAnimRes = new int[]{
            R.mipmap.image_scoring_n1,
            R.mipmap.image_scoring_n2,
            R.mipmap.image_scoring_n3,
            R.mipmap.image_scoring_n4,
            R.mipmap.image_scoring_n5,
            R.mipmap.image_scoring_n6,
            R.mipmap.image_scoring_n7,
            R.mipmap.image_scoring_n8,
            R.mipmap.image_scoring_n9,
            R.mipmap.image_scoring_n10,
            R.mipmap.image_scoring_n11,
            R.mipmap.image_scoring_n12};

    void updateVsResult() {
        layout_size_vs.setVisibility(View.VISIBLE);
        setupAnimationDrawable(iv_vs_student_image, AnimResCompat.studentSexAnimRes(studentSex));
        int newRes = numberAnimRes[mScoring - 1];
        iv_dice_num_image.setImageURI(UriCompat.buildDrawable(getContext(), newRes));

        // isAnimPlayMaxStar changes the counters, so it must run exactly once per update; calling
        // it twice would add the same score twice.
        if (isAnimPlayMaxStar(mScoring)) {
            mView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    layout_size_vs.setVisibility(View.GONE);
                    resultImageView(iv_vs_student_image);
                    resultImageView(iv_dice_num_image);
                    layout_max_star.setVisibility(View.VISIBLE);
                    startImageCircleAnim();
                    startMinStarGourps();
                }
            }, 2500);
        } else {
            mView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, 2000);
        }
        // The observer gets the score at once, before either delayed branch runs, whether or not a
        // counter was filled.
        if (callScore != null) {
            callScore.observerScore(mScoring);
        }
    }

    /**
     * Five running totals, each filled up to 20 in turn; isAnimPlayMaxStar reads them and adds to
     * them.
     */
    int mN1;
    int mN2;
    int mN3;
    int mN4;
    int mN5;

    /**
     * Seeds the five counters. It must be called before show(), and on a reused dialog it is the
     * only way to reset them.
     */
    public void setScoring(int n1, int n2, int n3, int n4, int n5) {
        mN1 = n1;
        mN2 = n2;
        mN3 = n3;
        mN4 = n4;
        mN5 = n5;
    }

    boolean maxAnimatorRunning = false;
    // Keeps the particle emitter on the flying star; message 10 ends the effect and closes the dialog
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 10 arrives 1000 ms after the loop sees that the flight is no longer running.
            // It stops new particles and closes the dialog, while particles already emitted can
            // still fade out.
            if (msg.what == 10) {
                ps.stopEmitting();
                dismiss();
            } else {
                // While the flight runs, the emitter follows the star and the message is sent
                // again after 1 ms, so the emit point is updated roughly once per looper pass.
                if (maxAnimatorRunning) {
                    ps.updateEmitPoint((int) iv_anim_max_star.getX() + 190, (int) iv_anim_max_star.getY() + 190);
                    sendEmptyMessageDelayed(0, 1);
                } else {
                    ps.updateEmitPoint((int) iv_anim_max_star.getX() + 190, (int) iv_anim_max_star.getY() + 190);
                    // Once the flight is over, one last update puts the emitter on the star's
                    // final position, and the shutdown is scheduled after 1000 ms.
                    sendEmptyMessageDelayed(10, 1000);
                }
            }
        }
    };

    /**
     * Target view that isAnimPlayMaxStar picks for the counter that was just filled. Its x/y sets
     * where the flight path ends.
     */
    View locView;

    // Adds the score to the first counter below 20; returns true when that counter reaches 20
    boolean isAnimPlayMaxStar(int newScore) {
        // Example: with mN1 = 15 and a score of 6, mN1 becomes 21 and the method returns true with
        // locView from slot 1. A next score of 3 finds mN1 at 20 or more, so it adds to mN2
        // instead. Any amount over 20 stays in the filled counter and is not carried over to the
        // next one.
        boolean playMaxStar = false;
        if (mN1 < 20) {
            mN1 += newScore;
            if (mN1 >= 20) {
                playMaxStar = true;
                locView = loadViewLocation(1);
            }
        } else if (mN2 < 20) {
            mN2 += newScore;
            if (mN2 >= 20) {
                playMaxStar = true;
                locView = loadViewLocation(2);
            }
        } else if (mN3 < 20) {
            mN3 += newScore;
            if (mN3 >= 20) {
                playMaxStar = true;
                locView = loadViewLocation(3);
            }
        } else if (mN4 < 20) {
            mN4 += newScore;
            if (mN4 >= 20) {
                playMaxStar = true;
                locView = loadViewLocation(4);
            }
        } else if (mN5 < 20) {
            mN5 += newScore;
            if (mN5 >= 20) {
                playMaxStar = true;
                locView = loadViewLocation(5);
            }
        }
        // Returns false when the chosen counter stays under 20, and also when all five counters
        // are already at 20 or more, in which case no counter changes.
        return playMaxStar;
    }

    private ScoreObserver callScore;

    /**
     * The observer is stored here and called once by updateVsResult on each show.
     */
    public void setCallScore(ScoreObserver callScore) {
        this.callScore = callScore;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Asks the VM for a garbage collection once the window is closed; the VM may ignore the
        // request.
        System.gc();
    }


}
