package com.syrovio.uilibrary.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base list adapter over a list of D. Subclasses write getView; getInflateView inflates a row
 * layout and keeps it as the current convertView, so views can be looked up in it while the
 * row is being bound.
 */
public abstract class OralAdapter<D> extends BaseAdapter {

    protected Context mContext;
    protected List<D> list;
    /** The row view inflated last by getInflateView. */
    protected View convertView;

    public OralAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Replaces the items and redraws the list.
     */
    public void setList(List<D> list) {
        // The list is kept as given, so the caller's later changes show up at the next redraw.
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // Only a missing list gives null; an index outside the list throws.
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates the layout (without a parent) and keeps it as the current convertView.
     */
    public View getInflateView(int layoutResId) {
        // With no parent, the layout_ attributes on the row's root are ignored. Each call replaces
        // the kept convertView.
        convertView = LayoutInflater.from(mContext).inflate(layoutResId, null);
        return convertView;
    }
}
