/*
 * Shows a list of teachers, each row with an avatar, nickname, rating, id text, an open button, a
 * favourite heart and an audio button. getView binds a TeachersEntity to a row through a Holder in
 * the view's tag. It stores the row's position as a String tag on the heart and audio views, and
 * the two click listeners parse that tag back to find the entity. The favourite listener toggles
 * the teacher's favourite state through an Rx request and rebinds the list on success, while the
 * play listener opens an AudioPanel for the teacher's audio.
 */
package com.cytetor.quavovo.home.adapter;

import android.app.Activity;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cytetor.core.util.UriCompat;
import org.prisavex.framework.util.StringCompat;
import com.cytetor.quavovo.R;
import drl.arch.hybrid.media.AudioPanel;
import com.ralberen.okface.RetrofitCompat;
import com.ralberen.okface.entity.TeachersEntity;
import com.ralberen.okface.result.Result;
import com.ralberen.remote.api.TeachersApi;
import com.ralberen.rx.RxCall;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class ForeignAdapter extends ArrayAdapter<TeachersEntity> {
    LayoutInflater inflater;
    String formatID;
    Uri avatorUri;
    private View.OnClickListener openListener;
    /**
     * getView reads this listener when it binds a row, so rows already on screen pick up a new
     * listener only when they are rebound.
     */
    public void setOpenListener(View.OnClickListener openListener) {
        this.openListener = openListener;
    }
    /**
     * Holds a per-position flag that decides whether a row's audio view is shown selected; any
     * missing position reads as false.
     */
    SparseBooleanArray mSparseBooleanArray;
    /**
     * Kept as an Activity because the AudioPanel is built with it and anchored to a view looked up
     * in it.
     */
    Activity mActivity;
    public ForeignAdapter(@NonNull Activity _mActivity, @NonNull List<TeachersEntity> objects) {
        super(_mActivity, 0, objects);
        mActivity = _mActivity;
        mSparseBooleanArray = new SparseBooleanArray();
        inflater = LayoutInflater.from(_mActivity);
        formatID = _mActivity.getString(R.string.t_teachers_id_comment);
        // Default avatar URI that rows and the audio panel both pass to
        // UriCompat.parseTeacherAvatarUri.
        avatorUri = UriCompat.buildTeacherAvatarDefault(mActivity,R.mipmap.ic_user_avator);
    }

    @Override
    @NonNull
    public View getView(int position, @Nullable View _view, @NonNull ViewGroup parent) {
        TeachersEntity _entity = getItem(position);
    Holder mHolder;
        if (_view == null) {
            _view = inflater.inflate(R.layout.adapter_item_foreign, null);
            mHolder = new Holder();
            mHolder.photo = _view.findViewById(R.id.sdv_photo);
            mHolder.button = _view.findViewById(R.id.button);
            mHolder.tv_name = _view.findViewById(R.id.tv_foreign_name);
            mHolder.tv_id_v = _view.findViewById(R.id.tv_foreign_name_id);
            mHolder.tv_audio = _view.findViewById(R.id.tv_horn_audio);
            mHolder.btn_heart = _view.findViewById(R.id.btn_heart);
            mHolder.mRatingBar = _view.findViewById(R.id.ratingBar);

            _view.setTag(mHolder);
        } else {
            mHolder = (Holder)_view.getTag();
        }

        Uri _imgURI = UriCompat.parseTeacherAvatarUri(avatorUri,_entity.getAvatar());
        mHolder.photo.setImageURI(_imgURI);
        mHolder.tv_name.setText(_entity.getNickname());
        // The comment value is parsed as a float for the rating, with 0 passed to
        // StringCompat.toFloat as the default.
        mHolder.mRatingBar.setRating(StringCompat.toFloat(_entity.getComment(),0));
        // The same comment value is also the second argument of the id format, after the display
        // id.
        String _idValues = String.format(formatID,_entity.getDisplay_id(),_entity.getComment());
        mHolder.tv_id_v.setText(_idValues);


        // The entity itself becomes the button's tag, so the outside open listener can tell which
        // teacher was tapped.
        mHolder.button.setTag(_entity);
        mHolder.button.setOnClickListener(openListener);

        mHolder.btn_heart.setSelected(_entity.isFavorite());

        // The position is stored as a String, for example "3" for the fourth row, and the
        // listeners parse it back with Integer.parseInt. getView rewrites the tag on every bind,
        // so a recycled view always carries its current position.
        mHolder.tv_audio.setTag(String.valueOf(position));
        mHolder.tv_audio.setOnClickListener(playListener);

        mHolder.btn_heart.setTag(String.valueOf(position));
        mHolder.btn_heart.setOnClickListener(favoriteListener);

        if (mSparseBooleanArray.get(position,false)){
            mHolder.tv_audio.setSelected(true);
        }else{
            mHolder.tv_audio.setSelected(false);
        }
        return _view;
    }



    /**
     * 控制收藏
     * */
    View.OnClickListener favoriteListener = new View.OnClickListener() {
        // The heart flips its selected state at once, before the request is sent. On an OK result
        // the entity's favourite flag flips, and notifyDataSetChanged rebinds the heart from that
        // flag. Otherwise a long toast shows the server's error message, or the exception text if
        // the request fails.
        @Override
        public void onClick(View _v) {
            _v.setSelected(!_v.isSelected());
            String _indexString = (String) _v.getTag();
            int _index = Integer.parseInt(_indexString);
            final TeachersEntity _entity  = getItem(_index);
            TeachersApi _api = RetrofitCompat.buildRxApi(getContext(),TeachersApi.class);
            Observable<Result> observable  = _api.toggle_favorite_teacher(_entity.getUid());
            // The request runs on the io scheduler and its results arrive on the Android main
            // thread, so the toasts and the adapter update in the callbacks run on the UI thread.
            observable
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new RxCall<Result>() {
                @Override
                public void onNext(Result value) {
                    if (Result.isResultOK(value)){
                        _entity.setFavorite(_entity.isFavorite() ? false : true);
                        notifyDataSetChanged();
                    }else {
                        Toast.makeText(getContext(),value.getErrmsg(),Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    Toast.makeText(getContext(), StringCompat.exceptionString(e),Toast.LENGTH_LONG).show();
                }
            });
        }
    };

    /**
     * 控制播放
     * */
    View.OnClickListener playListener = new View.OnClickListener() {
        // Clears every per-position audio flag on each tap. If the teacher's audio value is null
        // or empty it shows a short toast. Otherwise it opens an AudioPanel with the parsed audio
        // path and the avatar, anchored to the activity's app_tool_bar view.
        @Override
        public void onClick(View _v) {
            String _indexString = (String) _v.getTag();
            int _index = Integer.parseInt(_indexString);
            TeachersEntity _entity  = getItem(_index);
            mSparseBooleanArray.clear();
            //判断音频文件是否为空
            if (TextUtils.isEmpty(_entity.getAudio())){
                showToast(getContext().getString(R.string.audio_not_file));
            }else {
                Uri _imgURI = UriCompat.parseTeacherAvatarUri(avatorUri,_entity.getAvatar());
                String _audio = UriCompat.parseTeacherAudio(_entity.getAudio());
                AudioPanel _dialog = new AudioPanel(mActivity,_audio,_imgURI);
                _dialog.show(mActivity.findViewById(R.id.app_tool_bar));
            }
        }
    };

    /**
     * Short toast, unlike the long toasts that report favourite results.
     */
    protected void showToast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Caches one row's child views so that recycled rows skip findViewById.
     */
    public static class Holder{
        public SimpleDraweeView photo;
        public TextView button;
        public TextView tv_name;
        public TextView tv_id_v;
        public TextView tv_audio;//小喇叭
        public Button btn_heart;
        public RatingBar mRatingBar;
    }
}
