/*
 * Help entries of one category, shown as an accordion list. The title comes from the intent, and
 * the entries arrive as a JSON array string that fastjson parses into Help objects. HelpAdapter
 * keeps a single expanded index and rebinds all rows on each tap. A tapped row opens while any
 * other closes, and only the open row renders its content as HTML.
 */
package com.briroza.nuskin.ui.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.briroza.common.adapter.ListAdapter;
import com.briroza.common.widget.TopBar;
import com.briroza.nuskin.R;
import com.briroza.nuskin.model.Help;
import com.briroza.nuskin.model.HelpCate;
import com.briroza.nuskin.ui.activity.base.NuskinActivity;

import java.util.List;

/**
 * 一个帮助分类下的帮助条目. 分类名和条目(JSON)由HelpCatesActivity传入; 点击条目展开或收起其内容.
 */
public class HelpListActivity extends NuskinActivity implements AdapterView.OnItemClickListener {

    private HelpAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_list);

        // The top bar text is replaced only when a title was passed; otherwise the layout's own
        // text stays.
        String title = getIntent().getStringExtra(HelpCate.Key.TITLE);
        if (!TextUtils.isEmpty(title)) {
            TopBar topBar = (TopBar) findViewById(R.id.top_bar);
            topBar.setText(title);
        }
        String helps = getIntent().getStringExtra(HelpCate.Key.LIST);
        // A missing or empty extra skips parsing and passes null to setData.
        List<Help> list = TextUtils.isEmpty(helps) ? null : JSON.parseArray(helps, Help.class);
        // mAdapter is created in initViews, so this line relies on the views having been set up by
        // this point.
        mAdapter.setData(list);
    }

    @Override
    protected void initViews() {
        super.initViews();
        TopBar topBar = (TopBar) findViewById(R.id.top_bar);
        topBar.setOnTopBarListener(this);

        mAdapter = new HelpAdapter(this);
        ListView listView = (ListView) findViewById(R.id.list);
        listView.setEmptyView(findViewById(R.id.empty));
        listView.setOnItemClickListener(this);
        listView.setAdapter(mAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mAdapter.toggle(position);
    }

    private static class HelpAdapter extends ListAdapter<Help, HelpAdapter.ViewHolder> {
        /** 当前展开的条目, -1 表示全部收起 */
        private int mExpanded = -1;

        HelpAdapter(android.content.Context context) {
            super(context);
        }

        void toggle(int position) {
            // Tapping the open row closes it, and tapping another row moves the single open slot
            // there. For example, with 2 open, tapping 5 gives 5, and tapping 5 again gives -1.
            mExpanded = mExpanded == position ? -1 : position;
            // A full refresh is needed because both the previously open row and the newly open row
            // must be rebound.
            notifyDataSetChanged();
        }

        @Override
        public ViewHolder onCreateViewHolder(int position, int type) {
            View view = mLayoutInflater.inflate(R.layout.item_help_list, null);
            return new ViewHolder(view, type);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position, int type) {
            Help help = getItem(position);
            holder.title.setText(help.newTitle);
            // Rows are recycled, so the closed branch must hide the content explicitly, or a
            // reused view would keep another row's open text.
            if (position == mExpanded) {
                // 内容可能带有HTML标记
                holder.content.setText(TextUtils.isEmpty(help.content) ? "" : Html.fromHtml(help.content));
                holder.content.setVisibility(View.VISIBLE);
            } else {
                holder.content.setVisibility(View.GONE);
            }
        }

        static class ViewHolder extends ListAdapter.Holder {
            TextView title;
            TextView content;

            ViewHolder(View itemView, int type) {
                super(itemView, type);
                title = (TextView) itemView.findViewById(R.id.title);
                content = (TextView) itemView.findViewById(R.id.content);
            }
        }
    }
}
