/*
 * Shows MediaItems in a RecyclerView grid, loading each path with Glide and showing a play icon on
 * videos. updateData swaps the shown list. A tap puts every shown path into the MemoryManager
 * store and starts ImageViewActivity at the tapped index. The result goes back to the hosting
 * fragment when there is one, otherwise to the activity.
 */
package com.insapp.core.adapter.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.common.base.media.album.bean.MediaItem;
import com.kstake.downloader.R;
import com.obleria.downloader.ui.main.ImageFragment;
import com.syrovio.framework.view.activity.image.ImageViewActivity;

import common.base.core.manager.MemoryManager;
import media.core.util.DownloadParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of local images and videos; a tap opens the item in ImageViewActivity (view mode).
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {

    private final Context mContext;
    private final int mLayoutResId;
    private List<MediaItem> mData = new ArrayList<>();

    public ImageAdapter(Context context, int layoutResId) {
        mContext = context;
        mLayoutResId = layoutResId;
    }

    /**
     * Shows the given list; the adapter keeps the caller's list, so removals from it are seen
     * after a refresh.
     */
    public void updateData(List<MediaItem> list) {
        mData = list != null ? list : new ArrayList<>();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(mLayoutResId, parent, false);
        ViewHolder holder = new ViewHolder(view);
        // One listener per holder is set at creation. The position is read at tap time, so a
        // recycled holder reports its current row, and a holder being removed or a row beyond a
        // shrunk list is ignored.
        view.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION && position < mData.size()) {
                openItem(v, position);
            }
        });
        return holder;
    }

    private void openItem(View view, int position) {
        // With three items and a tap on the second, urls holds all three paths and the position
        // extra is 1; the array travels through the store, not the intent.
        String[] urls = new String[mData.size()];
        for (int i = 0; i < urls.length; i++) {
            urls[i] = mData.get(i).getPath();
        }
        MemoryManager.getInstance().getStore().put("key_intent_urls", urls);
        Intent intent = new Intent(mContext, ImageViewActivity.class);
        intent.putExtra("key_intent_position", position);
        intent.putExtra("key_intent_action", 0);
        intent.putExtra(ImageViewActivity.MEDIA_TYPE, mData.get(position).getMediaType());
        Fragment fragment = null;
        try {
            // FragmentManager.findFragment throws IllegalStateException when the view has no
            // fragment, so that case falls through to the context checks below.
            fragment = FragmentManager.findFragment(view);
        } catch (IllegalStateException e) {
            // not inside a fragment
        }
        if (fragment != null) {
            // Starting from the fragment sends the PHOTO_REQUEST_SCAN result to that fragment's
            // onActivityResult instead of the activity's.
            fragment.startActivityForResult(intent, ImageFragment.PHOTO_REQUEST_SCAN);
        } else if (mContext instanceof Activity) {
            ((Activity) mContext).startActivityForResult(intent, ImageFragment.PHOTO_REQUEST_SCAN);
        } else {
            // A context that is not an Activity cannot receive a result, and starting an activity
            // from it needs FLAG_ACTIVITY_NEW_TASK.
            mContext.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MediaItem item = mData.get(position);
        Glide.with(holder.imageIv).load(item.getPath()).placeholder(R.mipmap.ic_logo_gray)
                .error(R.mipmap.ic_logo_gray).centerCrop().into(holder.imageIv);
        // The icon is set on every bind, shown or hidden, because holders are recycled; otherwise
        // a video row's visible icon would remain on an image row.
        holder.playIv.setVisibility(item.getMediaType() == DownloadParams.TYPE_VIDEO ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageIv;
        final ImageView playIv;

        ViewHolder(View view) {
            super(view);
            imageIv = view.findViewById(R.id.iv_image);
            playIv = view.findViewById(R.id.iv_play);
        }
    }
}
