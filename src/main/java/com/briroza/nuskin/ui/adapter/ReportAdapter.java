/*
 * Shows report categories as checkboxes and collects the ids of the checked ones. Each checkbox
 * change is written back to the Report's isChecked, so rebinding a recycled row restores the right
 * state. ids gains or loses the entry's id as the box is toggled, and getIds returns that same
 * list.
 */
package com.briroza.nuskin.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.briroza.common.adapter.ListAdapter;
import com.briroza.nuskin.R;
import com.briroza.nuskin.model.Report;

import java.util.ArrayList;
import java.util.List;

public class ReportAdapter extends ListAdapter<Report, ReportAdapter.ViewHolder> {

    private List<String> ids = new ArrayList<>();

    public ReportAdapter(Context context) {
        super(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(int parent, int type) {
        View item = mLayoutInflater.inflate(R.layout.item_report_dialog, null);
        return new ViewHolder(item, type);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, int type) {
        Report entry = getItem(position);
        holder.cate.setText(entry.remarks);
        // The tag must be set before setChecked, because setChecked can fire onCheckedChanged,
        // which reads the tag. The other order would update the entry previously bound to this
        // recycled row.
        holder.cate.setTag(entry);
        holder.cate.setChecked(entry.isChecked);
    }

    /**
     * Returns the adapter's own list, so later toggles are visible to the caller.
     */
    public List<String> getIds() {
        return ids;
    }

    public class ViewHolder extends Holder implements CompoundButton.OnCheckedChangeListener {

        CheckBox cate;

        public ViewHolder(View item, int type) {
            super(item, type);
            cate = (CheckBox) item.findViewById(R.id.cate);
            cate.setOnCheckedChangeListener(this);
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Report entry = (Report) buttonView.getTag();
            entry.isChecked = isChecked;
            if (isChecked) {
                // rebinding a recycled row can report an already selected entry again
                if (!ids.contains(entry.id)) {
                    ids.add(entry.id);
                }
            } else {
                // remove(Object) drops the first equal id and does nothing if the id is absent.
                ids.remove(entry.id);
            }
        }

    }

}
