/*
 * Runs a timed rock-paper-scissors round in a full-screen dialog by switching four sub-layouts in
 * turn: a teacher-versus-student intro, a pick screen where three hand images fade in, a versus
 * animation, and a result screen. show() starts the chain, and each stage then schedules the next
 * with postDelayed or a delayed Handler message. The pick stage ends either on the student's click
 * or, after two fade-in rounds, on a random pick. The teacher's pick in formNumber is rerolled
 * while AnimResCompat.vsResultAnimRes returns 0 for the pair. The pair is then sent as a
 * command-24 packet, and the dialog dismisses itself after the result.
 */
package com.live.anim;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ralberen.kernel.util.L;
import com.evdano.anim.R;
import com.evdano.im.packet.RtsPacket;
import com.live.avchat.SoundPlayer;
import com.live.okface.result.FingerGuessData;

/**
 * Listens only to the three pick images, and onClick detaches itself from all three on the first
 * click.
 */
public class PickOneDialog extends AnimDialog implements View.OnClickListener{

    String TAG = "PickOneDialog";
    View mView;
    // 1 石头 2 剪刀 3 布
    private int formNumber; //老师出拳
    /**
     * Set by startPaperVsAnim from the click or the random pick, using the same 1..3 encoding as
     * formNumber.
     */
    private int mStudentNumber; //学生出拳
    /**
     * Counts calls to startViewAnimation: fade-in rounds run while it is 1 or 2, and the third
     * call makes the random pick.
     */
    private int pick_one_count = 0;
    final int MAX_PICK_ONE_COUNT = 2;

    /**
     * Read by setupLayoutOne during onCreate, so these setters must run before the dialog is first
     * shown to change the intro images; studentSex is read again when the result is shown.
     */
    private String studentSex = "1";
    private String teacherSex = "1";
    public void setStudentSex(String sex){studentSex = sex;}
    public void setTeacherSex(String sex){teacherSex = sex;}

    public PickOneDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mView = View.inflate(getContext(), R.layout.activity_anim_pick_one, null);
        setContentView(mView);

        setupLayoutOne();
        setupLayoutPickOne();
        setupLayoutPaperVs();
        setupLayoutVsResult();
        // -1 is WindowManager.LayoutParams.MATCH_PARENT in both directions, so the dialog window
        // fills the screen.
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width  = -1;
        attributes.height = -1;
        getWindow().setAttributes(attributes);
    }


    View layout_vs;
    View layout_pick_one;
    View layout_paper_vs;
    View layout_vs_result;



    //老师vs学生
    ImageView iv_teacher_image;
    ImageView iv_student_image;
    void setupLayoutVsResult(){
        layout_vs_result = mView.findViewById(R.id.vs_result);
        //学生结果动画
        iv_vs_student_image = (ImageView) layout_vs_result.findViewById(R.id.iv_vs_student_image);
        iv_vs_student_image_title = (ImageView) layout_vs_result.findViewById(R.id.iv_vs_student_image_title);
    }

    void setupLayoutOne(){
        layout_vs = mView.findViewById(R.id.layout_vs);
        iv_teacher_image = (ImageView) layout_vs.findViewById(R.id.iv_teacher_image);
        iv_student_image = (ImageView) layout_vs.findViewById(R.id.iv_student_image);
        // These must be animation-list drawables, because show() casts them to AnimationDrawable
        // and starts them.
        iv_teacher_image.setImageResource(AnimResCompat.teacherSexAnimRes(teacherSex));
        iv_student_image .setImageResource(AnimResCompat.studentSexAnimRes(studentSex));
    }


    ImageView imageView1;
    ImageView imageView2;
    ImageView imageView3;

    ImageView imageflash1;
    ImageView imageflash2;
    ImageView imageflash3;


    void setupLayoutPickOne(){
        layout_pick_one = mView.findViewById(R.id.layout_pick_one);
        imageView1 = (ImageView) layout_pick_one.findViewById(R.id.image_1);
        imageView2 = (ImageView) layout_pick_one.findViewById(R.id.image_2);
        imageView3 = (ImageView) layout_pick_one.findViewById(R.id.image_3);

        imageflash1 = (ImageView) layout_pick_one.findViewById(R.id.image_1_flash);
        imageflash2 = (ImageView) layout_pick_one.findViewById(R.id.image_2_flash);
        imageflash3 = (ImageView) layout_pick_one.findViewById(R.id.image_3_flash);

        imageView1.setOnClickListener(this);
        imageView2.setOnClickListener(this);
        imageView3.setOnClickListener(this);
    }

    ImageView vs_imageView;
    ImageView vs_imagefalsh;
    void setupLayoutPaperVs(){
        layout_paper_vs = mView.findViewById(R.id.layout_paper_vs);
        // Looked up on the whole dialog content rather than on layout_paper_vs, so the first view
        // with each id in the inflated layout is used.
        vs_imageView = (ImageView) findViewById(R.id.imageview);
        vs_imagefalsh = (ImageView) findViewById(R.id.image_flash);
    }


    /**
     * Ends the pick stage with userNumber as the student's choice and rerolls the teacher on a tie
     * before choosing the versus animation. It schedules the result sound at 1800 ms and the
     * result screen through message 1 at 3000 ms.
     */
    void startPaperVsAnim(int userNumber){
        mStudentNumber = userNumber;
        layout_pick_one.setVisibility(View.GONE);
        resultImageView(imageView1);
        resultImageView(imageView2);
        resultImageView(imageView3);
        layout_paper_vs.setVisibility(View.VISIBLE);

        numberVsStudent();
        setupAnimationDrawable(vs_imageView,AnimResCompat.vsAnimRes(userNumber, formNumber));
        layout_paper_vs.postDelayed(new Runnable() {
            @Override
            public void run() {
                playVsResult();
            }
        },1800);

        mHandler.sendEmptyMessageDelayed(1,3000);

        //上传用户选择
        RtsPacket<FingerGuessData> guessRtsPacket = new RtsPacket<>();
        guessRtsPacket.setCmd(24);
        // Sends only when both picks differ from the last pair sent, and the copies start at -1,
        // so the first round always sends. Example: after teacher 2 and student 1 were sent,
        // teacher 2 and student 3 is not sent because the teacher value matches.
        if(formNumber != copyFormNumber && mStudentNumber != copyStudentNumber  ) {
            FingerGuessData data = new FingerGuessData();
            data.setTeacherguess(formNumber);//老师
            data.setStudentguess(mStudentNumber); //学生
            copyFormNumber = formNumber;
            copyStudentNumber = mStudentNumber;
            guessRtsPacket.setData(data);
            // The copies were already updated above, so a pair skipped here for lack of an
            // observer is not retried.
            if(getPacketObserver()!= null){
                getPacketObserver().sendPacket(guessRtsPacket);
            }
        }
    }

    /**
     * Recurses with a fresh random teacher pick until vsResultAnimRes is non-zero, so the depth
     * equals the number of repeated ties.
     */
    void numberVsStudent(){
        int number = AnimResCompat.vsResultAnimRes(mStudentNumber, formNumber);
        if (number==0){
            //如果平,则教师再次随机
            L.i(TAG,"出现平局,教师重新随机");
            setFormNumber(NumCompat.numPickOne());
            //再次递归
            numberVsStudent();
        }
    }
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that
     * constructs the dialog. It maps the outcome code to a sound id and a title: 0 gives 9 and the
     * draw title, 20 gives 10 and the winner title, and 10 gives 11 and the lose title.
     */
    Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String vs_result = "";
            int typeEnum = 0;
            int resTitleID = R.mipmap.vs_result_winner_1;
            int vs = AnimResCompat.vsResultAnimRes(mStudentNumber, formNumber);
            int vsUserId =  AnimResCompat.vsAnimResStudent(studentSex,vs);
            if (vs==0){
                 typeEnum = 9;
                 resTitleID = R.mipmap.vs_result_draw;
                 vs_result = "平局";
              }else if(vs==20){
                //学生胜利
                 typeEnum = 10;
                 resTitleID = R.mipmap.vs_result_winner_1;
                vs_result = "学生获胜";
              }else if(vs==10){
                //老师胜利
                typeEnum = 11;
                resTitleID = R.mipmap.vs_result_youlose;
                vs_result = "教师获胜";
              }
            L.i(TAG,vs_result);
            updateVsResult(vs_result,vsUserId,resTitleID,typeEnum);
        }
    };
    ImageView iv_vs_student_image_title;
    ImageView iv_vs_student_image;
    void showView(final ImageView imageView, final ImageView nextImageView){
        //动画完成后显示下一个
        ObjectAnimator animator = ObjectAnimator.ofFloat(imageView, "alpha", 0, 1, 1);
        // Keyframes 0, 1, 1 over 1000 ms make the image opaque by about the midpoint and hold it
        // there. On end the chain moves from image 1 to 2 to 3, and a null next image marks the
        // end of a round.
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The chain stops once the pick layout is hidden, which happens on a click or on
                // the random pick.
                if (layout_pick_one.getVisibility() == View.VISIBLE) {
                    if (nextImageView == null) {
                        // After the first round the count is 1, and after the second it is 2. Both
                        // rounds restart after 600 ms, and the second restart takes the count to
                        // 3, which triggers the random pick.
                        if (pick_one_count <= MAX_PICK_ONE_COUNT) {
                            mView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Checked again because a click during the 600 ms wait hides
                                    // the layout.
                                    if (layout_pick_one.getVisibility() == View.VISIBLE) {
                                        startViewAnimation();
                                    }
                                }
                            }, 600);
                        }
                        return;
                    } else {
                        if (nextImageView == imageView2) {
                            showView(nextImageView, imageView3);
                        } else if (nextImageView == imageView3) {
                            showView(nextImageView, null);
                        }
                    }
                }

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationStart(Animator animation) {
                // Starts the matching flash overlay as its image begins to fade in.
                if (imageView == imageView1) {
                    setupAnimationDrawable(imageflash1, R.drawable.pick_one_flash_animlist);
                } else if (imageView == imageView2) {
                    setupAnimationDrawable(imageflash2, R.drawable.pick_one_flash_animlist);
                } else if (imageView == imageView3) {
                    setupAnimationDrawable(imageflash3, R.drawable.pick_one_flash_animlist);
                }
            }
        });
        animator.setDuration(1000).start();

    }

    /**
     * The resource must be an animation-list, because the drawable is cast to AnimationDrawable
     * and any other type throws ClassCastException.
     */
    void setupAnimationDrawable(ImageView imageView, int image){
        imageView.setImageResource(image);
        AnimationDrawable animationDrawable= (AnimationDrawable) imageView.getDrawable();
        animationDrawable.start();
    }

    private int copyFormNumber = -1;
    /**
     * Each round is three chained 1000 ms fades plus a 600 ms pause. With no click, the random
     * pick comes at about 1500 + 3600 + 3600 = 8700 ms after show().
     */
    void startViewAnimation(){
       pick_one_count ++;
        if(pick_one_count > MAX_PICK_ONE_COUNT){
            String names[] = {
                    "石头",
                    "剪刀",
                    "布"
            };
            //老师选择结束,学生选
            int userNumber = NumCompat.numPickOne();
            Log.i(TAG,"numPickOne-->teacher:"+formNumber +" student:"+userNumber);
            // Indexes names with each value minus one, so formNumber must already be 1..3 from
            // setFormNumber, or this throws ArrayIndexOutOfBoundsException.
            Log.i(TAG,"numPickOne-->teacher:"+names[formNumber-1] +" student:"+names[userNumber-1]);
            startPaperVsAnim(userNumber);
        }else{
            // Every round starts from three transparent images.
            imageView1.setAlpha(0.0f);
            imageView2.setAlpha(0.0f);
            imageView3.setAlpha(0.0f);
            showView(imageView1,imageView2);
        }
    }

    void playPickOne(){
        SoundPlayer player = SoundPlayer.instance();
        player.play(6);
    }
    void playPickOne_01(){
        SoundPlayer player = SoundPlayer.instance();
        player.play(7);
    }
    void playVsResult(){
        SoundPlayer player = SoundPlayer.instance();
        player.play(5);
    }


    private int copyStudentNumber = -1;
    @Override
    public void onClick(View v) {
        // Detaching every listener makes the first click the only pick, so a later tap cannot
        // start a second versus stage.
        v.setOnClickListener(null);
        imageView1.setOnClickListener(null);
        imageView2.setOnClickListener(null);
        imageView3.setOnClickListener(null);
        int id = v.getId();
        // Maps to the 1 rock, 2 scissors, 3 paper encoding: image_2 is paper (3) and image_3 is
        // scissors (2).
        if (id == R.id.image_1) {
            L.i(TAG,"用户选择: 石头");
            startPaperVsAnim(1);
        } else if (id == R.id.image_2) {
            L.i(TAG,"用户选择: 布");
            startPaperVsAnim(3);
        } else if (id == R.id.image_3) {
            L.i(TAG,"用户选择: 剪子");
            startPaperVsAnim(2);
        }
    }


    @Override
    public void show() {
        super.show();
        // Runs after super.show(), so onCreate has already inflated the layout and set these
        // images.
        AnimationDrawable ad = (AnimationDrawable) iv_teacher_image.getDrawable();
        ad.start();

        AnimationDrawable ad1 = (AnimationDrawable) iv_student_image.getDrawable();
        ad1.start();

        playPickOne_01();

        //老师vs 学生1.5秒钟
        layout_vs.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The pick layout must be visible before startViewAnimation, because showView only
                // continues its chain while it is visible.
                layout_vs.setVisibility(View.GONE);
                resultImageView(iv_teacher_image);
                resultImageView(iv_student_image);

                layout_pick_one.setVisibility(View.VISIBLE);
                startViewAnimation();
                playPickOne();
            }
        },1500);
    }

    /**
     * res is the student animation, windID the title image and typeEnum the sound id. Dismissing
     * after 2500 ms is the last step of the sequence.
     */
    void updateVsResult(String vs_result,int res,int windID,int typeEnum){
        layout_paper_vs.setVisibility(View.GONE);
        resultImageView(vs_imageView);
        resultImageView(vs_imagefalsh);

        layout_vs_result.setVisibility(View.VISIBLE);
        iv_vs_student_image_title.setImageResource(windID);

        setupAnimationDrawable(iv_vs_student_image,res);

        SoundPlayer player = SoundPlayer.instance();
        player.play(typeEnum);
        //显示2.5秒学生表情, 然后窗口和出拳动画消失
        mView.postDelayed(new Runnable() {
            @Override
            public void run() {
                resultImageView(iv_vs_student_image);
                dismiss();
            }
        },2500);

    }


    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Holds the teacher's pick, 1..3; it must be set before the pick stage ends and may be
     * replaced by numberVsStudent on a tie.
     */
    public void setFormNumber(int formNumber) {
        this.formNumber = formNumber;
    }


}
