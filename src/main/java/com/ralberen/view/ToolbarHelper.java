package com.ralberen.view;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytetor.core.R;
import com.ralberen.common.util.sys.ActivityUtil;
import com.ralberen.kernel.cache.Keys;

import org.prisavex.framework.disposable.Disposable;

/**
 * Helper around the activity's app tool bar.
 */
public class ToolbarHelper implements Disposable {

  View tvback;
  TextView tvOK;
  TextView tvTitle;

  ImageView tvTextback;

  private Activity activity;
  /**
   * Binds to the activity's app_tool_bar. If that view is missing, every setter below does
   * nothing.
   */
  public static ToolbarHelper build(Activity activity) {
    ToolbarHelper util = new ToolbarHelper();
    util.setupActivity(activity);
    return util;
  }

  /**
   * Like build(Activity), but also applies a background color when not in dark mode.
   */
  public static ToolbarHelper build(Activity activity,int color) {
    ToolbarHelper util = new ToolbarHelper();
    util.setupActivity(activity,color);
    return util;
  }


  View toolbarView;
  public View getView(){
    return toolbarView;
  }


  /**
   * Makes the back control visible and takes the initial title from the intent extra KEY_TITLE. An
   * empty or absent extra leaves the layout's title unchanged.
   */
  private void setupActivity(Activity activity){
    this.activity = activity;
    toolbarView =  this.activity .findViewById(R.id.app_tool_bar);
    if(toolbarView !=null){
      tvback = toolbarView.findViewById(R.id.layout_actionbar_back);
      tvTextback = (ImageView) toolbarView.findViewById(R.id.btn_actionbar_back);

      if(tvback!= null){
        tvback.setVisibility(View.VISIBLE);
      }
      tvOK = (TextView) toolbarView.findViewById(R.id.btn_actionbar_right);
      tvTitle =  (TextView) toolbarView.findViewById(R.id.tv_title);
      if(this.activity!=null && tvTitle!=null){
        String title = this.activity.getIntent().getStringExtra(Keys.KEY_TITLE);
        if(!TextUtils.isEmpty(title)){
          tvTitle.setText(title);
        }
      }


    }

  }

  /**
   * Unlike build(Activity, int), this applies the color in dark mode too.
   */
  public void setBackgroundColor(int color){
    if(toolbarView !=null){
      toolbarView.setBackgroundColor(color);
    }
  }

  /**
   * Runs the same lookups as setupActivity(Activity). The background color is applied first.
   */
  private void setupActivity(Activity activity,int backgroundColor){
    this.activity = activity;
    toolbarView =  this.activity .findViewById(R.id.app_tool_bar);
    if(toolbarView !=null){

      // the custom background is only applied outside dark mode
      if(!ActivityUtil.isDarkModeStatus(this.activity)){
        toolbarView.setBackgroundColor(backgroundColor);
      }

      tvback = toolbarView.findViewById(R.id.layout_actionbar_back);
      tvTextback = (ImageView) toolbarView.findViewById(R.id.btn_actionbar_back);

      if(tvback!= null){
        tvback.setVisibility(View.VISIBLE);
      }
      tvOK = (TextView) toolbarView.findViewById(R.id.btn_actionbar_right);
      tvTitle =  (TextView) toolbarView.findViewById(R.id.tv_title);
      if(this.activity!=null && tvTitle!=null){
        String title = this.activity.getIntent().getStringExtra(Keys.KEY_TITLE);
        if(!TextUtils.isEmpty(title)){
          tvTitle.setText(title);
        }
      }

    }

  }



  /**
   * Sets ok background resource.
   *
   * @param textRes the background resource
   */
  public void setOkTextRes(int textRes) {
      if (tvOK != null) {
          tvOK.setBackgroundResource(textRes);
      }

  }



  /**
   * Sets ok text.
   *
   * @param textRes the text res
   */
  public void setOkText(int textRes) {
    if (tvOK != null) {
      tvOK.setText(textRes);
    }

  }




  /**
   * Sets ok text.
   *
   * @param text the text
   */
  public void setOkText(String text) {
    if (tvOK != null) {
      tvOK.setText(text);
    }

  }

  /**
   * Sets title.
   *
   * @param text the text res
   */
  public void setTitle(int text) {
    if (tvTitle != null) {
      tvTitle.setText(text);
    }

  }

  /**
   * Sets title; long titles are selected so they can marquee.
   *
   * @param text the text
   */
  public void setTitle(String text) {
    // Titles longer than 10 characters are marked selected. A TextView only runs a marquee while
    // it is selected. Shorter titles leave the selection state as it was.
    if (tvTitle != null) {
      tvTitle.setText(text);
      if(text != null && text.length()>10){
        tvTitle.setSelected(true);
      }
    }

  }


  /**
   * Returns an empty string when there is no title view.
   */
  public String getTitle() {
    String t = "";
    if (tvTitle != null) {
      t = tvTitle.getText().toString();
    }
    return t;
  }






  /**
   * Sets title color.
   *
   * @param color the color
   */
  public void setTitleColor(int color) {
    if (tvTitle != null) {
      tvTitle.setTextColor(color);
    }

  }

  /**
   * Sets ok on click listener.
   *
   * @param listener the listener
   */
  public void setOkOnClickListener(View.OnClickListener listener) {
    if (tvOK != null) {
      tvOK.setOnClickListener(listener);
    }

  }

  /**
   * Show ok.
   */
  public void showOk() {
    setOkShow(View.VISIBLE);

  }

  /**
   * Hide ok.
   */
  public void hideOk() {
    setOkShow(View.GONE);

  }

  /**
   * Show back.
   */
  public void showBack() {
    setBackShow(View.VISIBLE);

  }



  /**
   * Sets back icon tint color.
   *
   * @param color the color
   */
  public void setShowBackTintColor(int color) {
    if (tvTextback != null) {
      tvTextback.setImageTintList(ColorStateList.valueOf(color));
    }
  }



  /**
   * Hide back.
   */
  public void hideBack() {
    setBackShow(View.GONE);

  }

  /**
   * Sets back on click listener.
   *
   * @param listener the listener
   */
  public void setBackOnClickListener(View.OnClickListener listener) {
    // The listener goes on both the container and the image, so a tap on either one triggers it.
    if (tvback != null) {
      tvback.setOnClickListener(listener);
    }

    if (tvTextback != null) {
      tvTextback.setOnClickListener(listener);
    }

  }

  /**
   * Gets tv ok.
   *
   * @return the tv ok
   */
  public TextView getTvOK() {
    return tvOK;
  }

  /**
   * Sets ok show.
   *
   * @param visibility the visibility
   */
  void setOkShow(int visibility) {
    if (tvOK != null) {
      tvOK.setVisibility(visibility);
    }

  }

  /**
   * Sets back show.
   *
   * @param visibility the visibility
   */
  void setBackShow(int visibility) {
    if (tvback != null) {
      tvback.setVisibility(visibility);
    }

  }

  public void hide(){
    if(toolbarView !=null){
      toolbarView.setVisibility(View.GONE);
    }
  }
  public void show(){
    if(toolbarView !=null){
      toolbarView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Releases only the activity reference. The view fields stay set, so the setters still work
   * after dispose.
   */
  @Override
  public void dispose() {
    this.activity = null;
  }

}
