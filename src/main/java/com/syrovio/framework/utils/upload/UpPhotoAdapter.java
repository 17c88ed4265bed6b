/*
 * Grid adapter for photo paths that can append one extra "add photo" cell after the photos. It
 * appears only while the add flag is on and the list is below the maximum count. getCount, getItem
 * and getView all decide whether a position is that cell through isAddPic. Each bound cell wires
 * its delete button and image to item-click listeners with TYPE_DELETE or TYPE_LOOK_OR_ADD and the
 * position, so the handler can tell a delete from a view or add.
 */
package com.syrovio.framework.utils.upload;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.kstake.downloader.R;
import com.bumptech.glide.Glide;

import com.syrovio.framework.view.adapter.WHAdapter;

import java.util.List;

public class UpPhotoAdapter extends WHAdapter<String> {

    /** 是否显示添加图片的标志  */
    private boolean mAddPicFlag = false;
    /** 控制图片显示最大数量  */
    private int mMaxImgCount = 6;
    /** 点击删除或查看大图的动作的Type */
    public static final int TYPE_DELETE = 1;
    public static final int TYPE_LOOK_OR_ADD = 2;
    /** 添加图片的资源 */
    private int mAddPicUrl = R.drawable.btn_add_photo_bg;
    /** 布置文件 */
    private int mResId = R.layout.viewflipper_item;

    public UpPhotoAdapter(Context context) {
        super(context);
    }
    public UpPhotoAdapter(Context context, int resId){
        this(context);
        mResId = resId;
    }

    @Override
    public int getCount() {
        // With the flag on, a null list gives just the add cell. A short list gets one extra cell:
        // 3 photos with limit 6 give 4. A full list gets none: 6 photos give 6.
        if (mAddPicFlag) {
            if(list == null) {
                return 1;
            } else {
                if(list.size() < mMaxImgCount) {
                    return list.size() + 1;
                } else {
                    return list.size();
                }
            }
        } else {
            return super.getCount();
        }
    }

    @Override
    public Object getItem(int position) {
        if (mAddPicFlag) {
            if(list == null) {
                // The add cell's item is the drawable resource id (an Integer), while photo cells
                // return their String path.
                return mAddPicUrl;
            } else {
                if(list.size() < mMaxImgCount) {
                    // The add cell comes after the photos.
                    return isAddPic(position) ? mAddPicUrl : list.get(position);
                } else {
                    return list.get(position);
                }
            }
        } else {
            return super.getItem(position);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Recycled rows reuse the ViewHolder stored in the tag, so the two child lookups run only
        // when a new row is inflated.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = getInflateView(mResId);
            holder = new ViewHolder();
            holder.imageView = (ImageView) getElement(R.id.photo_iv);
            holder.deleteButton = (ImageButton) getElement(R.id.delete_photo_ib);
            convertView.setTag(holder);
        }
        // The add cell hides the delete button and shows the add drawable. Photo cells load their
        // path with Glide and show the button again, because a recycled row may have been an add
        // cell.
        if (isAddPic(position)) {
            holder.deleteButton.setVisibility(View.GONE);
            Glide.with(mContext).load(mAddPicUrl).into(holder.imageView);
        } else {
            String item = list.get(position);
            Glide.with(mContext).load(item).into(holder.imageView);
            holder.deleteButton.setVisibility(View.VISIBLE);
        }
        // Listeners are set on every bind, not only on inflation, so a recycled row reports its
        // current position rather than the one it was created for.
        setOnItemClickListener(holder.deleteButton, TYPE_DELETE, position);
        setOnItemClickListener(holder.imageView, TYPE_LOOK_OR_ADD, position);
        return convertView;
    }

    /**
     * True only for the cell right after the last photo, with the flag on and the list below the
     * limit, or for the only cell of a null list. Example: 3 photos, limit 6, position 3.
     */
    public boolean isAddPic(int position){
        return mAddPicFlag && (list == null || position == list.size() && list.size() < mMaxImgCount);
    }

    public void setAddPicFlag(boolean flag){
        mAddPicFlag = flag;
    }

    public void setMaxImgCount(int count){
        mMaxImgCount = count;
    }

    /**
     * Caches the photo ImageView and the delete button of one row in the row's tag.
     */
    public class ViewHolder{
        public ImageView imageView;
        public ImageButton deleteButton;
    }
}
