/*
 * Shows a dialog with two seek bars that read and set the voice-call and music stream volumes
 * through AudioManager, plus a close button. onCreate builds the views and fills the bars from the
 * current volumes. Drags reach onProgressChanged, which writes the volume but never below a
 * quarter of the stream's maximum. The hardware volume keys are caught in dispatchKeyEvent, change
 * the voice-call volume, then call update() to resync both bars. When setAnimationEnable(true) is
 * called before showing, entry and exit animations run, and the real dismiss waits until the exit
 * animation ends.
 */
package com.quavovo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * 提供音量 调节
 */
public class VolumeDialog extends Dialog implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private SeekBar mSeeker_voice_call;
    private SeekBar mSeeker_steam_music;
    private TextView mNegativeBtn;

    private View mDialogView;
    /**
     * Read once in onCreate, so it must be set before the dialog is first shown to reach the
     * button.
     */
    private CharSequence mNegativeText;


	/**
	 * Null until onCreate runs, which is why dispatchKeyEvent and update() check it.
	 */
	private AudioManager mAudioManager;



    /**
     * False by default; onStart and dismiss read it to choose between animating and acting at
     * once.
     */
    private boolean mIsShowAnim;
    private AnimationSet mAnimIn;
    private AnimationSet mAnimOut;


    public VolumeDialog(Context context) {
        this(context, R.style.color_dialog);
    }

    public VolumeDialog(Context context,int theme) {
        super(context, R.style.color_dialog);
        init();
    }

    public void setNegativeText(CharSequence negativeText) {
        this.mNegativeText = negativeText;
    }

    public void setNegativeText(int resId) {
        mNegativeText = getContext().getText(resId);
    }

    @Override
    public void setTitle(int resId) {
        setTitle(getContext().getText(resId));
    }




    /**
     * Calls Dialog.dismiss directly, skipping the overridden dismiss(), so the end of the exit
     * animation does not start that animation again.
     */
    private void callDismiss() {
        super.dismiss();
    }

    private void init(){
        mAnimIn = AnimationLoader.getInAnimation(getContext());
        mAnimOut = AnimationLoader.getOutAnimation(getContext());
        initAnimListener();
    }

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Volume keys are consumed on both press and release but act only on ACTION_DOWN. Mute is
		// swallowed without effect.
		int keyCode = event.getKeyCode();
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_MUTE:
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if(mAudioManager!=null && event.getAction() == KeyEvent.ACTION_DOWN){
				int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
				mAudioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_LOWER, 4);
				int currentVolum = mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
				// Integer division, e.g. a maximum of 15 gives a floor of 3: if lowering leaves
				// the volume at 2, the bar and the stream are both set to 3.
				int minVolume = maxVolume / 4;
				if(currentVolum < minVolume){
					mSeeker_voice_call.setProgress(minVolume);
					mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, minVolume, 4);
				}
				update();
			}
			return true;
		case KeyEvent.KEYCODE_VOLUME_UP:
			if(mAudioManager!=null && event.getAction() == KeyEvent.ACTION_DOWN){
				// Raising has no extra cap here beyond the stream maximum AudioManager enforces.
				mAudioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_RAISE, 4);
				update();
			}
			return true;
		default:
			return super.dispatchKeyEvent(event);
		}
	}


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The button text is applied here, so mNegativeText must already be set.
        View gv = View.inflate(getContext(),R.layout.view_tips_volume, null);
        setContentView(gv);

        mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);


        mSeeker_voice_call = (SeekBar)gv.findViewById(R.id.seekbar_voice_call);
        mSeeker_steam_music = (SeekBar)gv.findViewById(R.id.seekbar_steram_music);

        mNegativeBtn =(TextView)gv.findViewById(R.id.tv_set_close);
        mNegativeBtn.setOnClickListener(this);
        mNegativeBtn.setText(mNegativeText);
        mNegativeBtn.setBackgroundResource(R.drawable.sel_cancel_blue_dialog);

        mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
        int currentVolum = mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        mSeeker_voice_call.setMax(maxVolume);
        // At full volume the bar shows half the maximum, e.g. 7 becomes 3, while the stream volume
        // itself is left unchanged. The listener is not attached yet, so nothing is written back.
        if (currentVolum == maxVolume) {
        	mSeeker_voice_call.setProgress(maxVolume / 2);
        } else {
        	mSeeker_voice_call.setProgress(currentVolum);
        }

        int maxVolume1 = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolum1 = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        mSeeker_steam_music.setMax(maxVolume1);
        if (currentVolum1 == maxVolume1) {
        	mSeeker_steam_music.setProgress(maxVolume1 / 2);
        } else if (currentVolum1 == 0) {
        	mSeeker_steam_music.setProgress(maxVolume1/2);
        } else {
        	mSeeker_steam_music.setProgress(currentVolum1);
        }

        mSeeker_voice_call.setOnSeekBarChangeListener(this);
        mSeeker_steam_music.setOnSeekBarChangeListener(this);

        // On API 28 and later, when DialogCompat.isBangs returns true, the window may extend into
        // the display cutout on the short edges.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P&& DialogCompat.isBangs(getContext())){
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

    }

	/**
	 * Copies the live stream volumes into the bars. Setting progress from code reports fromUser as
	 * false, so onProgressChanged writes nothing back.
	 */
	public void update(){
		if(mSeeker_voice_call!=null&&mAudioManager!=null){
			int currentVolum = mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
			mSeeker_voice_call.setProgress(currentVolum);
		}
		if(mSeeker_steam_music!=null&&mAudioManager!=null){
			int currentVolum = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			mSeeker_steam_music.setProgress(currentVolum);
		}
	}



	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user drags change the volume, which keeps setProgress calls from code from looping
		// back into AudioManager.
		if(fromUser){
			if(seekBar == mSeeker_voice_call){
				int minVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL)/4;
				// Below the floor, the bar snaps back to it and the stream gets the floor value
				// instead of the dragged one.
				if(progress < minVolume){
					mSeeker_voice_call.setProgress(minVolume);
					mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, minVolume, 4);
				}else{
					mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, progress, 4);
				}
			}else if(seekBar == mSeeker_steam_music){
				int minVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)/4;
				if(progress < minVolume){
					mSeeker_steam_music.setProgress(minVolume);
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, minVolume, 4);
				}else{
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 4);
				}
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every show, so the entry animation plays again each time the dialog reappears.
        startWithAnimation(mIsShowAnim);
    }

    @Override
    public void dismiss() {
        // With animation on, this only starts the exit animation. The dialog closes later, when
        // its listener posts callDismiss.
        dismissWithAnimation(mIsShowAnim);
        if(mSeeker_voice_call!=null)
        	mSeeker_voice_call.setOnSeekBarChangeListener(this);
        if(mSeeker_steam_music!=null)
        	mSeeker_steam_music.setOnSeekBarChangeListener(this);
    }

    private void startWithAnimation(boolean isShowAnimation) {
        if (isShowAnimation) {
            mDialogView.startAnimation(mAnimIn);
        }
    }

    private void dismissWithAnimation(boolean isShowAnimation) {
        if(isShowAnimation){
            mDialogView.startAnimation(mAnimOut);
        }else{
            super.dismiss();
        }
    }

    private void initAnimListener() {
        mAnimOut.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }
            public void onAnimationRepeat(Animation animation) {
            }
            public void onAnimationEnd(Animation animation) {

                // Posting defers the real dismiss until after the animation callback returns.
                mDialogView.post(new Runnable() {
                    @Override
                    public void run() {
                        callDismiss();
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        if(v.getId()== R.id.tv_set_close){
            dismiss();
        }
    }

    /**
     * Returns this for chaining. It must be called before show() for the entry animation to play.
     */
    public VolumeDialog setAnimationEnable(boolean enable) {
        mIsShowAnim = enable;
        return this;
    }



}
