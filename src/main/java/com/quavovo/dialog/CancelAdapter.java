/*
 * Single-choice list adapter for CancelEntity rows. Each row shows a formatted text built from
 * type, schedule, first class and last class, plus a radio button. Clicking the button toggles
 * that entity, clears the select flag on every other item and redraws the list. Rows are recycled
 * through a ViewTag that holds their widgets.
 */
package com.quavovo.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavovo.dialog.entity.CancelEntity;

import java.util.List;

public class CancelAdapter extends ArrayAdapter<CancelEntity> {
    LayoutInflater inflater;
    String formatBody;

    public CancelAdapter(Context context, List<CancelEntity> objects) {
        super(context, 0, objects);
        inflater = LayoutInflater.from(context);
        // The format is read once and receives four string arguments in the order type, schedule,
        // first class, last class.
        formatBody = context.getString(R.string.fromat_cancel_course_r2);
    }


    @Override
    public View getView(int position, View _view, ViewGroup parent) {
        ViewTag _findTag;
        CancelEntity _entity = getItem(position);
        // A row is inflated only when none is recycled. Recycled rows take their widgets from the
        // tag, so every row must come from this branch to carry a ViewTag.
        if (_view == null) {
            _view = inflater.inflate(R.layout.item_cancel_adapter, null);
            ViewTag _tag = new ViewTag();
            _tag.rb = (RadioButton) _view.findViewById(R.id.rb);
            _tag.bodyLayout = (RelativeLayout) _view.findViewById(R.id.body_layout);
            _tag.tvBody = (TextView) _view.findViewById(R.id.tv_body);
            _view.setTag(_tag);
            _findTag = _tag;
        } else {
            _findTag = (ViewTag) _view.getTag();
        }
        _findTag.tvBody.setText(String.format(formatBody, _entity.getType(), _entity.getSchedule(), _entity.getFirst_class(), _entity.getLast_class()));
        _findTag.rb.setChecked(_entity.select);
        _findTag.bodyLayout.setSelected(_entity.select);
        final ViewTag finalFindTag = _findTag;
        // The listener is replaced on each bind, so a recycled row's button acts on the entity now
        // at this position.
        finalFindTag.rb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A toggle: clicking the already chosen row unselects it, leaving no item
                // selected.
                boolean _update = !_entity.select ? true : false;
                finalFindTag.rb.setChecked(_update);
                _entity.select = _update;
                int _count = getCount();
                for (int i = 0; i < _count; i++) {
                    CancelEntity _noselect = getItem(i);
                    if (_noselect != _entity) {
                        _noselect.setSelect(false);
                    }
                }
                finalFindTag.bodyLayout.setSelected(_entity.select);
                // Redraws all rows so the other radio buttons reflect their cleared flags.
                notifyDataSetChanged();
            }
        });
        return _view;
    }

    public static class ViewTag {
        public RadioButton rb;
        public RelativeLayout bodyLayout;
        public TextView tvBody;
    }
}
