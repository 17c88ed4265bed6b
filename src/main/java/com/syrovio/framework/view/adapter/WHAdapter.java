/*
 * Abstract list adapter on OralAdapter that adds item clicks and child-view clicks. Subclasses
 * bind views with the two-argument setOnItemClickListener or setOnChildClickListener; each wraps
 * the view in an OnSingleClickListener that forwards the captured arguments to the listener
 * registered through setItemClickListener or setOnChildClickListener, which must be set before a
 * bound view is clicked. getElement finds child views through ViewUtils.findView.
 */
package com.syrovio.framework.view.adapter;

import android.content.Context;
import android.view.View;

import lib.core.framework.util.ViewUtils;
import lib.common.app.view.listener.OnSingleClickListener;
import lib.common.ui.listener.ChildClickListener;
import lib.common.ui.listener.ItemClickListener;

import com.syrovio.uilibrary.base.OralAdapter;

/**
 * desc: 当需要同时对Item和ChildView点击事件做出响应的时候
 **/

public abstract class WHAdapter<D> extends OralAdapter<D> {

    /**
     * Item子条目点击监听器
     */
    private ChildClickListener mChildClickListener;

    /**
     * Item的点击事件
     */
    private ItemClickListener mItemClickListener;

    public WHAdapter(Context mContext) {
        super(mContext);
    }

    /**
     * Searches the convertView field inherited from OralAdapter, i.e. the row currently being
     * bound.
     */
    public <V extends View> V getElement(int viewId) {
        return getElement(convertView, viewId);
    }

    /**
     * Item的点击事件
     *
     * @param itemClickListener Item点击监听者
     */
    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    /**
     * Item子视图的点击事件
     *
     * @param childClickListener Item子视图点击事件实现类
     */
    public void setOnChildClickListener(ChildClickListener childClickListener) {
        this.mChildClickListener = childClickListener;
    }

    /**
     * t and d are captured at bind time, but the listener field is read at click time, so a
     * listener set later also serves views already bound.
     */
    public <T, TD> void setOnItemClickListener(View view, final T t, final TD... d) {
        view.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                mItemClickListener.onItemClick(t, d);
            }
        });
    }

    public <V extends View> V getElement(View convertView, int viewId) {
        return ViewUtils.findView(convertView, viewId);
    }

    /**
     * The object is captured when the view is bound; the child listener is looked up only when the
     * click happens.
     */
    public void setOnChildClickListener(View view, final Object object) {
        view.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                mChildClickListener.onChildClick(object);
            }
        });
    }

}
