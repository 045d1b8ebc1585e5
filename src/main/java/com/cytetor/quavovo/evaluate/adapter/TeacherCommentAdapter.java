/*
 * Renders each teacher comment row with avatar, nickname, formatted time, optional comment text,
 * rating and a row of tag chips in a FlowLayout. getView inflates a row only when no convertView
 * is given and caches its children in a ViewTag stored on the row. Every field of a reused row is
 * reset from the current entity. The constructor precomputes the values shared by all rows: the
 * date format, the default avatar Uri and the width of each tag chip.
 */
package com.cytetor.quavovo.evaluate.adapter;

import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.lankton.flowlayout.FlowLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cytetor.core.util.DataUtil;
import com.cytetor.core.util.UriCompat;
import org.prisavex.framework.util.StringCompat;
import com.cytetor.quavovo.R;
import com.ralberen.okface.entity.TeacherCommentEntity;
import com.quavovo.dialog.util.DisplayUtil;

import java.text.SimpleDateFormat;
import java.util.List;

public class TeacherCommentAdapter extends ArrayAdapter<TeacherCommentEntity> {

    /**
     * Replaced in the constructor by a pattern taken from a string resource.
     */
    SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd");
    LayoutInflater inflater;
    String pkg ;
    Uri imageUrl ;
    int itemTagWidth;
    /**
     * Holds a row's child views so a recycled row skips findViewById.
     */
    static class ViewTag{
        public SimpleDraweeView phone;
        public TextView panel_evaluate_tv_name;
        public TextView panel_evaluate_tv_time;
        public TextView tv_teacher_comment;
        public RatingBar ratingBar;
        public FlowLayout mFlowLayout;
    }

    public TeacherCommentAdapter(@NonNull Context context,  @NonNull List<TeacherCommentEntity> objects) {
        // Resource id 0 because getView inflates the rows itself, so ArrayAdapter's own inflation
        // is never used.
        super(context, 0 ,objects );
        this.timeFormat = new SimpleDateFormat(context.getString(R.string.date_integral));
        inflater = LayoutInflater.from(context);

        this.pkg = context.getPackageName();
        // Passed together with each entity's avatar to parseTeacherAvatarUri in getView.
        imageUrl = UriCompat.buildTeacherAvatarDefault(context, R.mipmap.ic_user_avator);
        Point newPoint = DisplayUtil.getScreenSize(getContext());
        float xValue = newPoint.x;
        // One chip takes a third of 80% of the screen width, e.g. 1080 px wide: 0.8 × 1080 = 864,
        // / 3 = 288 px.
        itemTagWidth = (int)((0.8f * xValue)/3F);
    }

    @NonNull @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        TeacherCommentEntity entity = getItem(position);
        ViewTag viewTag;
        // First use of a row: inflate it and cache its children. Later calls reuse the cached
        // ViewTag.
        if(convertView == null){
            convertView = this.inflater.inflate(R.layout.item_panel_teacher_comment, null);
            viewTag = new ViewTag();
            viewTag.phone = (SimpleDraweeView) convertView.findViewById(R.id.tv_evaluate_user_photo);
            viewTag.panel_evaluate_tv_name = (TextView) convertView.findViewById(R.id.panel_evaluate_tv_name);
            viewTag.panel_evaluate_tv_time = (TextView) convertView.findViewById(R.id.panel_evaluate_tv_time);
            viewTag.tv_teacher_comment = (TextView) convertView.findViewById(R.id.tv_teacher_comment);
            viewTag.mFlowLayout = (FlowLayout) convertView.findViewById(R.id.item_student_tags);
            viewTag.ratingBar = (RatingBar) convertView.findViewById(R.id.panel_evaluate_rating);
            convertView.setTag(viewTag);
        }else{
           viewTag =  (ViewTag) convertView.getTag();
        }

        viewTag.phone.setImageURI(UriCompat.parseTeacherAvatarUri(imageUrl, entity.getAvatar()));
        viewTag.panel_evaluate_tv_name.setText(entity.getNickname());
        viewTag.panel_evaluate_tv_time.setText(DataUtil.formatDataPHP(entity.getCommenttime(), timeFormat));

        // An empty or null comment hides the TextView. Clearing the text as well stops a recycled
        // row from keeping an earlier comment.
        if (TextUtils.isEmpty(entity.getComment())){
            viewTag.tv_teacher_comment.setText(null);
            viewTag.tv_teacher_comment.setVisibility(View.GONE);
        }else {
            viewTag.tv_teacher_comment.setText(entity.getComment());
            viewTag.tv_teacher_comment.setVisibility(View.VISIBLE);
        }

        // A recycled row still holds the previous entity's chips, so they are removed before new
        // ones are added.
        viewTag.mFlowLayout.removeAllViews();
        // The score is a string and is parsed with 0 as the fallback.
        viewTag.ratingBar.setRating(StringCompat.toFloat(entity.getScore(), 0f));
        List<String> tags = entity.getTags();
        if(tags != null){
            // One params object is shared by every chip: fixed width itemTagWidth and 5 dp margins
            // left and right.
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(itemTagWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(StringCompat.dp2px(getContext(), 5f), 0 ,StringCompat.dp2px(getContext(), 5f), 0 );
            for (String tag : tags){
                // Empty tag strings produce no chip.
                if(!TextUtils.isEmpty(tag)){
                    View tagView = inflater.inflate(R.layout.tag_min_textview, null);
                    TextView tagText = (TextView) tagView.findViewById(R.id.tv_tag);
                    tagText.setText(tag);
                    viewTag.mFlowLayout.addView(tagView, params);
                }
            }
            // Called once, after all chips are added.
            viewTag.mFlowLayout.relayoutToAlign();
        }

        return convertView;
    }
}
