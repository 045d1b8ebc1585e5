/*
 * Runs a dice-roll scoring sequence inside a full-screen dialog. show() starts a dice animation,
 * which ends after five seconds or on a tap. The dialog then takes a number from
 * NumCompat.numDice(1, 6), shows that face, and moves to a versus screen with the student image
 * and a score image. updateVsResult sends a packet with command 28, notifies the ScoreObserver,
 * and adds the roll to the first of five counters still below 20. If that counter reaches 20, a
 * star burst plays and a large star flies to a target view with particles trailing it; otherwise
 * the dialog dismisses itself after two seconds.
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

import com.evdano.anim.R;
import com.evdano.im.packet.RtsPacket;
import com.live.avchat.SoundPlayer;
import com.live.okface.result.DiceScoreData;
import com.plattysoft.leonids.ParticleSystem;
import com.norravo.observer.ScoreObserver;

//打分特效
public class DiceScoringDialog extends AnimDialog{
	
	String TAG = DiceScoringDialog.class.getSimpleName();
	/**
	 * Only read when the score packet is built, so it must be set before the roll ends.
	 */
	private int totalscore;
	private ScoreObserver callScore;
	/**
	 * Passed to AnimResCompat.studentSexAnimRes to choose the student animation on the versus
	 * screen.
	 */
	private String studentSex = "1";
	
	public void setStudentSex(String studentSex1){
		studentSex = studentSex1;
	}

    public DiceScoringDialog(Context context) {
        super(context);
    }

    View mView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mView = View.inflate(getContext(), R.layout.activity_anim_dice_scoring, null);
        setContentView(mView);
        setupLayoutDice();
        setupLayoutVsResult();
        setupLayoutMaxStar();
        
    	// Runs after setContentView so the window grows to full screen and the background fade and
    	// particles can cover it.
    	WindowManager.LayoutParams lp =getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(lp);
    }

    View layout_size_vs;
    ImageView iv_vs_student_image,iv_dice_num_image;
    void setupLayoutVsResult(){
        layout_size_vs = mView.findViewById(R.id.layout_size_vs);
        iv_vs_student_image = (ImageView) layout_size_vs.findViewById(R.id.iv_dice_student_image);
        iv_dice_num_image = (ImageView) layout_size_vs.findViewById(R.id.iv_dice_num_image);
    }
    
    ImageView blue_dice_imageview,blue_dice_image_flash;
    View layout_blue_dice;
    void setupLayoutDice(){
        layout_blue_dice = mView.findViewById(R.id.layout_dice);
        blue_dice_imageview = (ImageView) layout_blue_dice.findViewById(R.id.blue_dice_imageview);
        blue_dice_image_flash = (ImageView) layout_blue_dice.findViewById(R.id.blue_dice_image_flash);
    }

    Drawable minStarDrawable;
    View min_star_group;
    ImageView iv_anim_max_star,iv_anim_bravo,iv_anim_circle,iv_min_star_1,iv_min_star_2,iv_min_star_3,iv_min_star_4,iv_min_star_6,iv_min_star_7,iv_min_star_8,iv_min_star_9,iv_min_star_10,iv_min_star_11,iv_min_star_12,iv_min_star_13;
    View layout_max_star;
    void setupLayoutMaxStar(){
        layout_max_star = mView.findViewById(R.id.layout_max_star);

        // Image for each particle emitted in startMoveMaxStar.
        minStarDrawable = getContext().getResources().getDrawable(R.mipmap.littlestars0005);
        // These lookups use the dialog's content view and only work because setContentView already
        // ran in onCreate.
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
     * Replaces the image with a frame-animation resource and starts it. The cast throws if the
     * resource does not inflate to an AnimationDrawable.
     */
    void startItemMinStar(ImageView iv_star){
        iv_star.setImageResource(R.drawable.littlestars_animlist);
        AnimationDrawable drawable_team = (AnimationDrawable) iv_star.getDrawable();
        drawable_team.start();
    }
    /**
     * Starts frame animations on eleven star views (star 13 is not started), then runs four
     * animation groups at once, lasting 2 to 3 seconds. A rotation of 360 × 1.5 is 540 degrees,
     * one and a half turns.
     */
    void startMinStarGourps(){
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

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(iv_min_star_1, "alpha", 0.0F, 1.0F),
                ObjectAnimator.ofFloat(iv_min_star_12, "alpha", 0.2F, 1.0F),
                ObjectAnimator.ofFloat(iv_min_star_2, "alpha", 0.2F, 1.0F),

                ObjectAnimator.ofFloat(iv_min_star_10, "alpha", 0.2F, 1.0F),
                ObjectAnimator.ofFloat(iv_min_star_4, "alpha", 0.2F, 1.0F),

                ObjectAnimator.ofFloat(iv_min_star_1, "rotation", 0.0F, 360.0F*1.5f),
                ObjectAnimator.ofFloat(iv_min_star_11, "rotation", 0.0F, 360.0F*1.5f),
                ObjectAnimator.ofFloat(iv_min_star_6, "rotation", 0.0F, 360.0F*1.5f),

                ObjectAnimator.ofFloat(iv_min_star_8, "rotation", 0.0F, 360.0F*1.5f),
                ObjectAnimator.ofFloat(iv_min_star_10, "rotation", 0.0F, 360.0F*1.5f)
                );
        animatorSet.setDuration(2*1000);
        animatorSet.start();

        AnimatorSet animatorSet2 = new AnimatorSet();
        animatorSet2.playTogether(
                ObjectAnimator.ofFloat(iv_min_star_3, "alpha", 0.0F, 1.0F),
                ObjectAnimator.ofFloat(iv_min_star_8, "alpha", 0.0F, 1.0F),
                ObjectAnimator.ofFloat(iv_min_star_9, "alpha", 0.0F, 1.0F),
                ObjectAnimator.ofFloat(iv_min_star_11, "alpha", 0.0F, 1.0F),
                ObjectAnimator.ofFloat(iv_min_star_6, "alpha", 0.0F, 1.0F),

                ObjectAnimator.ofFloat(iv_min_star_3, "rotation", 0.0F, 1.0F),
                ObjectAnimator.ofFloat(iv_min_star_8, "rotation", 0.0F, 1.0F),
                ObjectAnimator.ofFloat(iv_min_star_9, "rotation", 0.0F, 1.0F),
                ObjectAnimator.ofFloat(iv_min_star_11, "rotation", 0.0F, 1.0F),
                ObjectAnimator.ofFloat(iv_min_star_6, "rotation", 0.0F, 1.0F)
        );
        animatorSet2.setDuration(3*1000);
        animatorSet2.start();

        AnimatorSet animatorSet3 = new AnimatorSet();
        animatorSet3.playTogether(
                ObjectAnimator.ofFloat(iv_min_star_4, "alpha", 1.0F, 0.0F),
                ObjectAnimator.ofFloat(iv_min_star_12, "alpha", 1.0F, 0.0F),
                ObjectAnimator.ofFloat(iv_min_star_2, "alpha", 0.0F, 1.0F),

                ObjectAnimator.ofFloat(iv_min_star_2, "rotation", 0.0F, 1.0F)
               );
        animatorSet3.setDuration(2*1000);
        animatorSet3.start();


        ObjectAnimator animatorSet4 = ObjectAnimator.ofFloat(iv_min_star_7, "alpha", 1.0F, 0.0F);
        animatorSet4.setDuration(3*1000);
        animatorSet4.start();


        // The 2000 ms delay equals the first group's duration, so the flight starts as that group
        // ends while the 3-second groups are still running.
        iv_anim_max_star.postDelayed(new Runnable() {
            @Override
            public void run() {
                startMoveMaxStar();
            }
        },2*1000);

        SoundPlayer.instance().play(15);
    }
      /**
       * Target of the flight, set by isAnimPlayMaxStar. If it stays null, the path ends at (-100,
       * -50).
       */
      View locView ;
    void startMoveMaxStar(){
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
        iv_min_star_13.setVisibility(View.VISIBLE);
        // Reset to false when the flight animation ends.
        play = true;

        AnimatorSet set = new AnimatorSet();
        Path starPath = new Path();

        float maxStarX = iv_anim_max_star.getX();
        float maxStarY = iv_anim_max_star.getY();

        int locViewX = 0 ;
        int locViewY = 0;

        if(locView != null) {
            locViewX = (int) locView.getX();
            locViewY = (int) locView.getY();
        }

        // Curved flight path from the star's position to the target view
        starPath.moveTo(maxStarX, maxStarY);
        // The path has three cubic segments in pixels. For a star at (800, 300), the first segment
        // curves down through control (550, 550) and ends at (300, 300). The second returns to
        // (700, 300). The third ends 100 px left of and 50 px above the target.
        starPath.cubicTo(maxStarX,maxStarY,maxStarX-250,maxStarY+250,maxStarX-500,maxStarY);
        starPath.cubicTo(maxStarX-300,maxStarY,maxStarX-200,maxStarY-200,maxStarX-100,maxStarY);
        starPath.cubicTo(maxStarX-100,maxStarY, maxStarX-500,maxStarY+400, locViewX-100, locViewY-50);


        // The star and the small-star group share one path, rotate three full turns (1080 degrees)
        // and shrink to zero scale together over the 2500 ms set below.
        set.playTogether(
                ObjectAnimator.ofFloat(min_star_group, "rotation",0,360F*3),
                ObjectAnimator.ofFloat(iv_anim_max_star, "rotation",0,360F*3),
                ObjectAnimator.ofFloat(iv_anim_max_star,"x","y",starPath),
                ObjectAnimator.ofFloat(min_star_group,"x","y",starPath),
                ObjectAnimator.ofFloat(iv_anim_max_star, "scaleX",1,0),
                ObjectAnimator.ofFloat(min_star_group, "scaleX",1,0),
                ObjectAnimator.ofFloat(iv_anim_max_star, "scaleY",1,0),
                ObjectAnimator.ofFloat(min_star_group, "scaleY",1,0)
                );

        set.removeAllListeners();
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // This flag keeps mHandler's tracking loop alive; clearing it on end switches the
                // handler to its shutdown branch.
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




        // Fades the root background from a semi-transparent black to fully transparent in 2 s. The
        // ArgbEvaluator is needed because plain int interpolation would blend the packed colour
        // bits and flicker through wrong colours.
        ValueAnimator anim =  ObjectAnimator.ofInt(mView, "backgroundColor",0xA2000000, 0x00000000);
        anim.setDuration(2000);
        anim.setEvaluator(new ArgbEvaluator());
        anim.start();

        set.setDuration(2500).start();

        // The cast needs the inflated layout root to be a ViewGroup. Particles are limited to 15
        // at a time and each lives for 1000 ms.
        ps = new ParticleSystem((ViewGroup) mView, 15, minStarDrawable, 1000);
        ps.setScaleRange(0.7f,1.3f);
        ps.setSpeedRange(0.05f,0.10f);
        ps.setRotationSpeedRange(90, 180);


        ps.setFadeOut(200, new AccelerateInterpolator());


          // Emits at 40 particles per second from a point offset 190 px right and down from the
          // star's top-left corner. mHandler keeps the same offset as the star moves.
          ps.emit((int)iv_anim_max_star.getX()+190, (int)iv_anim_max_star.getY()+190, 40);

        // Starts the handler loop 50 ms later, after the flight set has started and marked itself
        // running.
        mHandler.sendEmptyMessageDelayed(1,50);


        // Stops the sound started by startMinStarGourps before playing the flight sound.
        SoundPlayer phone = SoundPlayer.instance();
        phone.stop();
        phone.play(4);

    }
    void startImageCircleAnim(){

    }

    ParticleSystem ps;
    boolean play = false;
    boolean maxAnimatorRunning = false;
    // Keeps the particle emitter on the moving star, then stops it and closes the dialog
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what ==10){
                ps.stopEmitting();
                dismiss();
            }else{
                if(maxAnimatorRunning) {
                    ps.updateEmitPoint((int) iv_anim_max_star.getX() + 190,
                            (int) iv_anim_max_star.getY() + 190);
                    sendEmptyMessageDelayed(0, 1);
                }else{
                    ps.updateEmitPoint((int) iv_anim_max_star.getX() + 190,
                            (int) iv_anim_max_star.getY() + 190);
                    sendEmptyMessageDelayed(10, 1000);
                }

            }
        }
    };

    /**
     * Indexed by userNumber - 1. Rolls of 1 to 6 use only the first six entries.
     */
    int numberAnimRes [] = new int [] {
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




    /**
     * Kept in a field so stopViewAnimDice can cancel the same instance with removeCallbacks after
     * a tap.
     */
    Runnable blueDiceTask = new Runnable() {
        @Override
        public void run() {
            stopViewAnimDice();
        }
    } ;
    /**
     * The roll ends on whichever comes first, a tap or the five-second timeout. Each path clears
     * the other, so stopViewAnimDice runs only once per roll.
     */
    void startViewAnimDice(){
        layout_blue_dice.setVisibility(View.VISIBLE);
        blue_dice_imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setOnClickListener(null);
                stopViewAnimDice();
            }
        });
        setupAnimationDrawable(blue_dice_imageview, R.drawable.blue_single_dice_one_animlist);
        setupAnimationDrawable(blue_dice_image_flash, R.drawable.blue_left_ring_around_dice_flash_animlist);

        SoundPlayer.instance().play(12);
        layout_blue_dice.postDelayed(blueDiceTask,5000);
    }
    void stopViewAnimDice(){
        layout_blue_dice.removeCallbacks(blueDiceTask);
        blue_dice_imageview.setOnClickListener(null);
        // The result must be 1 to 6, because it indexes diceSizeImgRes[number - 1] and
        // numberAnimRes; any other value throws ArrayIndexOutOfBoundsException.
        int userSize = NumCompat.numDice(1, 6);
        startDiceVsAnim(userSize);
    }

    int userNumber;

    void startDiceVsAnim(int number){

        userNumber = number;
        blue_dice_imageview.setImageResource(diceSizeImgRes[number-1]);
        // Resource 0 clears the flashing ring so only the final face stays visible.
        blue_dice_image_flash.setImageResource(0);
        // Leaves the final face on screen for 2.5 s before switching to the versus layout.
        mView.postDelayed(new Runnable() {
            @Override
            public void run() {
                layout_blue_dice.setVisibility(View.GONE);
                layout_size_vs.setVisibility(View.VISIBLE);

                SoundPlayer.instance().play(14);
                updateVsResult();

            }
        }, 2500);

    }



    /**
     * Like startItemMinStar, the resource must be an animation list, or the cast fails.
     */
    void setupAnimationDrawable(ImageView topImage , int animRes){
        topImage.setImageResource(animRes);
        AnimationDrawable topImgAnim = (AnimationDrawable) topImage.getDrawable();
        topImgAnim.start();
    }
    @Override
    public void show(){
    	// super.show() runs onCreate on first show, which inflates the views that
    	// startViewAnimDice needs, so the order cannot be swapped.
    	super.show();
    	startViewAnimDice();
    }
    
    void updateVsResult(){
        layout_size_vs.setVisibility(View.VISIBLE);

        setupAnimationDrawable(iv_vs_student_image, AnimResCompat.studentSexAnimRes(studentSex));
        int newRes = numberAnimRes[userNumber-1];
        iv_dice_num_image.setImageResource(newRes);
        
    	// Command 28 carries the total score from setTotalscore and this roll. It is sent only
    	// when a packet observer is set.
    	RtsPacket<DiceScoreData> packet=new RtsPacket<DiceScoreData>();
		packet.setCmd(28);
		DiceScoreData data=new DiceScoreData();
		data.setTotalscore(totalscore);
		data.setStudentscore(userNumber);
		packet.setData(data);

		if(getPacketObserver()!=null){
			getPacketObserver().sendPacket(packet);
		}
		
        // isAnimPlayMaxStar updates the counters, so it must be called exactly once per roll; a
        // second call would add the roll again.
        if(isAnimPlayMaxStar(userNumber)) {
            mView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    layout_size_vs.setVisibility(View.GONE);
                    layout_max_star.setVisibility(View.VISIBLE);
                    startImageCircleAnim();
                    startMinStarGourps();
                }
            }, 2500);
        }else{
            mView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, 2000);
        }

        // The observer is notified at once, before the delayed star sequence or dismissal.
        if(callScore!=null){
        	callScore.observerScore(userNumber);
        }
    }

    /**
     * Five running totals set through setScoring and filled in order by isAnimPlayMaxStar.
     */
    int mN1,mN2,mN3,mN4,mN5;
    int [] diceSizeImgRes = new int [] {
            R.mipmap.roll_blue_dice_n1,
            R.mipmap.roll_blue_dice_n2,
            R.mipmap.roll_blue_dice_n3,
            R.mipmap.roll_blue_dice_n4,
            R.mipmap.roll_blue_dice_n5,
            R.mipmap.roll_blue_dice_n6};

	public void setScoring(int n1, int n2, int n3, int n4, int n5) {
		mN1 = n1;mN2 = n2;mN3 = n3;mN4 = n4;  mN5 = n5;
	}

    /**
     * Adds the score to the first counter still below 20. It returns true only when this addition
     * brings that counter to 20 or more, and then points locView at loadViewLocation for that
     * counter's index. Example: with counters (20, 17, 0, 0, 0) and a roll of 4, mN1 is skipped,
     * mN2 becomes 21, and the result is true with locView = loadViewLocation(2). A following roll
     * of 3 makes mN3 3 and returns false. Once all five counters reach 20, nothing changes and the
     * result is false.
     */
    boolean isAnimPlayMaxStar(int newScore) {
        boolean play = false;
        if (mN1 < 20) {
            mN1 += newScore;
            if (mN1 >= 20) {
                play = true;
                locView = loadViewLocation(1);
            }
        } else if (mN2 < 20) {
            mN2 += newScore;
            if (mN2 >= 20){
                play = true;
                locView = loadViewLocation(2);
            }
        } else if (mN3 < 20) {
            mN3 += newScore;
            if (mN3 >= 20){
                play = true;
                locView = loadViewLocation(3);
            }
        } else if (mN4 < 20) {
            mN4 += newScore;
            if (mN4 >= 20){
                play = true;
                locView = loadViewLocation(4);
            }
        } else if (mN5 < 20) {
            mN5 += newScore;
            if (mN5 >= 20){
                play = true;
                locView = loadViewLocation(5);
            }
        }
        return play;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Requests a garbage collection after the window is removed; the runtime may ignore the
        // request.
        System.gc();
    }
    
    public int getTotalscore() {
		return totalscore;
	}

	/**
	 * Call before the roll finishes, because updateVsResult copies this value into the score
	 * packet.
	 */
	public void setTotalscore(int totalscore) {
		this.totalscore = totalscore;
	}

	   public ScoreObserver getCallScore() {
			return callScore;
		}

		/**
		 * Receives each roll value as soon as the versus screen appears.
		 */
		public void setCallScore(ScoreObserver callScore) {
			this.callScore = callScore;
		}
}
