/*
 * A full-screen dialog that plays a timed dice duel between a teacher and a student. show() starts
 * the two avatar animations, and 1.5 s later a rolling student die appears; it stops on a tap or
 * after 5 s and picks a value. Both dice are then shown side by side, a packet with both scores is
 * sent, and a Handler message compares the student roll with formNumber. It then shows the outcome
 * screen and dismisses itself. The sex setters and setFormNumber must be called before the first
 * show(), since onCreate and the dice step read them.
 */
package com.live.anim;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralberen.kernel.util.L;
import com.evdano.anim.R;
import com.evdano.im.packet.RtsPacket;
import com.live.avchat.SoundPlayer;
import com.live.okface.result.DiceFightData;

public class DiceSizeVsDialog extends AnimDialog{
	String TAG = "DiceSizeVsDialog";

	/**
	 * The teacher's die value. It is read as diceAnimRes[formNumber-1], so it must be 1..6 by the
	 * time the dice-vs step runs; vsStudent compares the student roll against it.
	 */
	private int formNumber;
	/**
	 * Read by setupLayoutOne during onCreate and again by the result handler, so a change after
	 * the first show only affects the result avatar.
	 */
	private String studentSex = "1";
	private String teacherSex = "1";

	public DiceSizeVsDialog(Context context){
		super(context);
	}

	public void setStudentSex(String sex){
		studentSex = sex;
	}

	public void setTeacherSex(String sex){
		teacherSex = sex;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View contentView = View.inflate(getContext(), R.layout.activity_anim_dice_size_vs, null);
		mView = contentView;
		setContentView(mView);
		// Each setup method only caches view references; they must all run here because show()
		// uses iv_teacher_image right after super.show() creates the content.
		setupLayoutOne();
		setupLayoutDice();
		setupLayoutDiceVs();
		setupLayoutVsResult();
		android.view.WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;  
		layoutParams.height = android.view.WindowManager.LayoutParams.MATCH_PARENT;  
		getWindow().setAttributes(layoutParams);
	}

	View mView;
	View layout_vs_result;
	TextView tv_vs_result;
	ImageView iv_vs_student_image;
	ImageView iv_vs_student_image_title;
	void setupLayoutVsResult(){
		layout_vs_result = mView.findViewById(R.id.vs_result);
		tv_vs_result = (TextView) layout_vs_result.findViewById(R.id.tv_result);
		iv_vs_student_image = (ImageView) layout_vs_result.findViewById(R.id.iv_vs_student_image);
		iv_vs_student_image_title = (ImageView) layout_vs_result.findViewById(R.id.iv_vs_student_image_title);
	}

	View layout_vs;
	ImageView iv_teacher_image;
	ImageView iv_student_image;
	void setupLayoutOne(){
		layout_vs = mView.findViewById(R.id.layout_vs);
		iv_teacher_image = (ImageView) layout_vs.findViewById(R.id.iv_teacher_image);
		iv_student_image  = (ImageView) layout_vs.findViewById(R.id.iv_student_image);
		iv_teacher_image.setImageResource(AnimResCompat.teacherSexAnimRes(teacherSex));
		iv_student_image.setImageResource(AnimResCompat.studentSexAnimRes(studentSex));
	}

	/**
	 * Indexed by die value minus one, e.g. a teacher value of 3 selects index 2.
	 */
	int[] diceAnimRes = {
			R.drawable.red_single_dice_1_animlist,
			R.drawable.red_single_dice_2_animlist,
			R.drawable.red_single_dice_3_animlist,
			R.drawable.red_single_dice_4_animlist,
			R.drawable.red_single_dice_5_animlist,
			R.drawable.red_single_dice_6_animlist,
	};

	View layout_blue_dice;
	ImageView blue_dice_imageview;
	ImageView blue_dice_image_flash;
	void setupLayoutDice(){
		layout_blue_dice = mView.findViewById(R.id.layout_dice);
		blue_dice_imageview = (ImageView) layout_blue_dice.findViewById(R.id.blue_dice_imageview);
		blue_dice_image_flash = (ImageView) layout_blue_dice.findViewById(R.id.blue_dice_image_flash);
	}


	/**
	 * Kept as a field so stopViewAnimDice can cancel this same instance when the user taps before
	 * the 5 s timeout.
	 */
	Runnable blueDiceTask = new Runnable() {

		@Override
		public void run() {
			stopViewAnimDice();
		}
	};

	void startViewAnimDice(){
		layout_vs.setVisibility(View.GONE);
		resultImageView(iv_student_image);
		resultImageView(iv_teacher_image);

		
		layout_blue_dice.setVisibility(View.VISIBLE);

		blue_dice_imageview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the listener, together with removeCallbacks in stopViewAnimDice, means
				// only the first of tap or timeout triggers a roll.
				v.setOnClickListener(null);
				stopViewAnimDice();
			}
		});

		setupAnimationDrawable(blue_dice_imageview, R.drawable.blue_single_dice_one_animlist);
		setupAnimationDrawable(blue_dice_image_flash, R.drawable.blue_left_ring_around_dice_flash_animlist);
		SoundPlayer.instance().play(13);
		layout_blue_dice.postDelayed(blueDiceTask, 5000L);
	}

	void stopViewAnimDice(){
		layout_blue_dice.removeCallbacks(blueDiceTask);
		blue_dice_imageview.setOnClickListener(null);
		
		// The value must lie in 1..6, because startDiceVsAnim subtracts one from it to index
		// six-entry arrays.
		int userSize = NumCompat.numDice(1, 6);
		
		startDiceVsAnim(userSize);
	}

	final int VS_STUDENT_OK =  20;//赢
	final int VS_TEACHER_OK = 10;//输
	final int VS_OK = 0;//平
	/**
	 * Returns VS_OK on equal values, VS_TEACHER_OK when formNumber is larger, and VS_STUDENT_OK
	 * when smaller. For example, formNumber 4 against myNumber 2 gives VS_TEACHER_OK.
	 */
	int vsStudent(int myNumber){
		int result = VS_OK;
		if(formNumber!=myNumber){
			if(formNumber>myNumber){
				result = VS_TEACHER_OK;
			}else if(formNumber<myNumber){
				result = VS_STUDENT_OK;
			}
		}
		return result;
	}

	View layout_dice_vs;
	ImageView iv_dice_teacher_image;
	ImageView teacher_blue_dice_image_flash;
	ImageView iv_dice_student_image;
	ImageView student_blue_dice_image_flash;
	void setupLayoutDiceVs(){
		layout_dice_vs = mView.findViewById(R.id.layout_dice_vs);
		iv_dice_teacher_image = (ImageView) layout_dice_vs.findViewById(R.id.iv_dice_teacher_image);
		teacher_blue_dice_image_flash = (ImageView) layout_dice_vs.findViewById(R.id.teacher_blue_dice_image_flash);
		iv_dice_student_image = (ImageView) layout_dice_vs.findViewById(R.id.iv_dice_student_image);
		student_blue_dice_image_flash = (ImageView) layout_dice_vs.findViewById(R.id.student_blue_dice_image_flash);
	}


	int[] diceSizeImgRes = {
			R.mipmap.roll_blue_dice_n1,
			R.mipmap.roll_blue_dice_n2,
			R.mipmap.roll_blue_dice_n3,
			R.mipmap.roll_blue_dice_n4,
			R.mipmap.roll_blue_dice_n5,
			R.mipmap.roll_blue_dice_n6,
	};

	private int mStudentNumber;
	void startDiceVsAnim(final int userNumber){
			// Replaces the rolling animation with the still face of the rolled value, e.g. 5 gives
			// roll_blue_dice_n5; resource 0 clears the flash ring.
			int newRes = diceSizeImgRes[userNumber-1];
			blue_dice_imageview.setImageResource(newRes);
			blue_dice_image_flash.setImageResource(0);
			// Stored in a field because the Handler reads it later, outside this call.
			mStudentNumber = userNumber;
			// Keeps the still face visible for 2.5 s before switching to the side-by-side dice.
			mView.postDelayed(new Runnable() {

				@Override
				public void run() {
					layout_blue_dice.setVisibility(View.GONE);
					resultImageView(blue_dice_imageview);
					resultImageView(blue_dice_image_flash);

					layout_dice_vs.setVisibility(View.VISIBLE);
					setupAnimationDrawable(iv_dice_teacher_image, diceAnimRes[formNumber-1]);
					setupAnimationDrawable(teacher_blue_dice_image_flash, R.drawable.blue_left_ring_around_dice_flash_animlist);
					setupAnimationDrawable(iv_dice_student_image, diceAnimRes[userNumber-1]);
					setupAnimationDrawable(student_blue_dice_image_flash, R.drawable.blue_right_ring_around_dice_flash_animlist);
					
					
					// Carries both scores. It is built and sent only when an observer is attached,
					// otherwise the duel plays locally without notification.
					RtsPacket<DiceFightData> _packet = new RtsPacket<>();
					_packet.setCmd(26);
					DiceFightData _data = new DiceFightData();
					_data.setTeacherscore(formNumber);
					_data.setStudentscore(mStudentNumber);
					_packet.setData(_data);
					if(getPacketObserver() != null){
						getPacketObserver().sendPacket(_packet);
					}
					
					
					// 1.5 s into the side-by-side view, plays the result sound and hands the flash
					// rings to resultImageView.
					layout_dice_vs.postDelayed(new Runnable() {

						@Override
						public void run() {
							playVsResult();
							resultImageView(teacher_blue_dice_image_flash);
							resultImageView(student_blue_dice_image_flash);
						}
					}, 1500);

					// The handler ignores msg.what. From the roll, the outcome screen appears
					// after 2500 + 4000 = 6.5 s.
					mHandler.sendEmptyMessageDelayed(1,5000-1000);
				}
			}, 1500+1000);
	}

	void playVsResult(){
		SoundPlayer.instance().play(8);
	}

	/**
	 * resId must name an animation-list drawable, since the cast throws a ClassCastException for
	 * any other drawable type.
	 */
	void setupAnimationDrawable(ImageView topImage, int resId){
		topImage.setImageResource(resId);
		AnimationDrawable drawable = (AnimationDrawable)topImage.getDrawable();
		drawable.start();
	}

	@Override
	public void show() {
		super.show();
		// super.show() runs onCreate on the first show, so the avatar images set by setupLayoutOne
		// exist here. The AnimResCompat resources must be animation lists for these casts.
		AnimationDrawable drawable = (AnimationDrawable)iv_teacher_image.getDrawable();
		drawable.start();
		AnimationDrawable drawableStudent = (AnimationDrawable)iv_student_image.getDrawable();
		drawableStudent.start();
		layout_vs.postDelayed(new Runnable() {

			@Override
			public void run() {
				startViewAnimDice();
			}
		}, 1500);
	}


	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the dialog, so
	 * construction must happen on a thread with a looper.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String vs_result = "";
			int typeEnum = 0;
			int resTitleID = R.mipmap.vs_result_winner_1;
			// The avatar resource depends on both studentSex and the outcome; the defaults above
			// are replaced in every one of the three branches.
			int _vs = vsStudent(mStudentNumber);
			int _vsUserId = AnimResCompat.vsAnimResStudent(studentSex,_vs);
			if(_vs==VS_OK){
				//平
				typeEnum = 9;
				resTitleID = R.mipmap.vs_result_draw;
				vs_result = "平局";
			}else if(_vs==VS_STUDENT_OK){
				typeEnum = 10;
				resTitleID = R.mipmap.vs_result_winner_1;
				vs_result = "学生获胜";
			}else if(_vs==VS_TEACHER_OK){
				typeEnum = 11;
				resTitleID = R.mipmap.vs_result_youlose;
				vs_result = "教师获胜";
			}
			L.i(TAG, vs_result);
			// typeEnum doubles as the sound id passed to SoundPlayer in updateVsResult.
			updateVsResult(vs_result,_vsUserId,resTitleID,typeEnum);
		}
	};

	/**
	 * Hides the dice view, shows the outcome text, title and animated avatar, then closes the
	 * dialog 2.5 s later.
	 */
	void updateVsResult(String text, int userId, int resid, int typeEnum){
		layout_dice_vs.setVisibility(View.GONE);
		resultImageView(iv_dice_teacher_image);
		resultImageView(teacher_blue_dice_image_flash);
		resultImageView(iv_dice_student_image);
		resultImageView(student_blue_dice_image_flash);

		SoundPlayer.instance().play(typeEnum);
		layout_vs_result.setVisibility(View.VISIBLE);
		tv_vs_result.setText(text);
		iv_vs_student_image_title.setImageResource(resid);
		setupAnimationDrawable(iv_vs_student_image, userId);
		mView.postDelayed(new Runnable() {

			@Override
			public void run() {
				resultImageView(iv_vs_student_image);
				DiceSizeVsDialog.this.dismiss();
				System.gc();
			}
		}, 2500);
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	/**
	 * Must be given a value in 1..6 before the dice-vs step, since it indexes diceAnimRes there.
	 */
	public void setFormNumber(int formNumber) {
		this.formNumber = formNumber;
	}




}
