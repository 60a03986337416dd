package com.caltanex.laf.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltanex.laf.R;

import java.util.List;
import java.util.Map;

/**
 * Lists group names. Each name is also the item, and its position is the item id.
 */
public class NewsListAdapter extends BaseAdapter implements Filterable {

    private Context            context;
    private AlphabetIndexer    mIndexer;
    private List<String>       groupNames;
    private Map<String, Boolean>                unreadsMap;

    public void setIndexer(AlphabetIndexer indexer) {
        mIndexer = indexer;
    }

    public NewsListAdapter(Context context, List<String> groupNames, Map<String, Boolean> unreadsMap) {
        this.context = context;
        this.groupNames = groupNames;
        this.unreadsMap = unreadsMap;
    }

    @Override
    public int getCount() {
        return groupNames.size();
    }

    @Override
    public Object getItem(int position) {
        return groupNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {

        if (v == null) {
            v = View.inflate(context, R.layout.row_news, null);
        }
        TextView txt = (TextView) v.findViewById(R.id.txt_row_news);
        ImageView img =  (ImageView) v.findViewById(R.id.img_row_news);
        String curGroupName = groupNames.get(position);
        // The dot is shown only for a TRUE value. A null map, null name, missing key or FALSE
        // value all skip it, and the Boolean is null-checked before unboxing so a missing key
        // cannot throw. A recycled row first loses the dot of the group it showed before.
        img.setImageDrawable(null);
        if (unreadsMap != null) {
            if (curGroupName != null) {
                Boolean hasUnreads = unreadsMap.get(curGroupName);
                if (hasUnreads != null && hasUnreads) {
                    img.setImageDrawable(context.getResources().getDrawable(R.drawable.dot_black));
                }
            }
        }
        txt.setText(curGroupName);
        return v;
    }

    @Override
    public Filter getFilter() {
        return null;
    }
}
