/*
 * Shows a list of strings, each in the TextView of item_adapter_phrase, and keeps a ViewTag holder
 * on each row so recycled rows skip the lookup. The text colour is applied only when a row is
 * inflated, so setTextColor affects rows created afterwards, while recycled rows keep their
 * earlier colour.
 */
package com.quavovo.dialog.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quavovo.dialog.R;

import java.util.List;

public class PhraseAdapter extends ArrayAdapter<String> {
	LayoutInflater inflater;
	private int textColor = Color.BLACK;
	public PhraseAdapter(Context context, List<String> objects) {
		// Resource id 0 is passed because getView inflates its own layout.
		super(context, 0, objects);
		inflater = LayoutInflater.from(context);
	}
    public void setTextColor(int textColor){
        this.textColor = textColor;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        final String phrase = getItem(position);
        ViewTag tag;
		// Check if an existing view is being reused, otherwise inflate the view
		if (convertView == null) {
			tag = new ViewTag();
			convertView = inflater.inflate(R.layout.item_adapter_phrase, null);
			tag.tv = (TextView) convertView.findViewById(R.id.tv_phrase);
            tag.tv.setTextColor(textColor);
			convertView.setTag(tag);
		}else{
			tag = (ViewTag) convertView.getTag();
		}
		tag.tv.setText(phrase);
		return convertView;
	}
	
	class ViewTag{
		TextView tv;
	}
}
