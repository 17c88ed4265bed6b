/*
 * Shows a four-column grid of media items that MediaHelper finds for the path and type codes in
 * the arguments. onCreate asks the media scanner to rescan the public DCIM directory and creates
 * the helper. onCreateView then inflates the layout, sets up the grid and its adapter, and calls
 * initData, which fills mDataList and hands it to the adapter. A result returned for
 * PHOTO_REQUEST_SCAN can remove one item from the list by its position.
 */
package com.obleria.downloader.ui.main;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.common.base.media.album.bean.MediaItem;
import com.common.base.media.album.helper.MediaHelper;
import common.base.core.ui.fragment.BaseFragment;
import common.base.view.util.RecyclerUtils;
import com.insapp.core.adapter.media.ImageAdapter;
import com.permission.check.PermissionUtils;

import com.kstake.downloader.R;

import java.util.ArrayList;
import java.util.List;

public class ImageFragment extends BaseFragment {
    public static final String KEY_PHOTO_DISPLAY_PATH = "key_photo_display_path";
    public static final String KEY_MEDIA_DISPLAY_TYPE = "key_media_display_type";
    /**
     * Request code that onActivityResult handles; results for any other code are ignored.
     */
    public static final int PHOTO_REQUEST_SCAN = 13;

    private List<MediaItem> mDataList = new ArrayList<>();
    private ImageAdapter mAdapter;
    private MediaHelper mHelper;

    public ImageFragment() {
        // Required empty public constructor
    }

    /**
     * Packs the path and the varargs type codes into the arguments that initData reads. With no
     * types an empty array is stored, so a non-empty path then yields no items.
     */
    public static ImageFragment getInstance(String path, int... types) {
        ImageFragment fragment = new ImageFragment();
        Bundle args = new Bundle();
        args.putString(KEY_PHOTO_DISPLAY_PATH, path);
        args.putIntArray(KEY_MEDIA_DISPLAY_TYPE, types);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the fragment from ready-made arguments with the same keys as getInstance (the
     * framework's ImageAllActivity hands over its intent extras).
     */
    public static ImageFragment newInstance(Bundle args) {
        ImageFragment fragment = new ImageFragment();
        fragment.setArguments(args != null ? args : new Bundle());
        return fragment;
    }

    private void initView() {
        RecyclerView recyclerView = (RecyclerView) getElementView(R.id.recycler_view);
        RecyclerUtils.initRecyclerView(mContext.get(), recyclerView, RecyclerUtils.LayoutType.RECYCLE_GV, 4);
        recyclerView.setAdapter(mAdapter = new ImageAdapter(mContext.get(), R.layout.up_item_all));
        initData();
    }

    /**
     * Clears mDataList first, so repeated calls do not duplicate items. The adapter only receives
     * the list when the query returns at least one item.
     */
    public void initData() {
        mDataList.clear();

        String showPath = getArguments().getString(KEY_PHOTO_DISPLAY_PATH);
        int[] types = getArguments().getIntArray(KEY_MEDIA_DISPLAY_TYPE);
        List<MediaItem> list = new ArrayList<>();

        // Without both storage permissions no query runs and the list stays empty.
        if(PermissionUtils.hasPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            // An empty path queries images only and ignores the type codes. Otherwise each code
            // adds its matches in array order: 1 adds images, 2 adds videos, and any other code
            // adds nothing. For types {2, 1} the videos come before the images.
            if (TextUtils.isEmpty(showPath)) {
                list = mHelper.queryImages(mContext.get(), showPath);
            } else {
                for(int mediaType : types) {
                    if(mediaType == 1) {
                        list.addAll(mHelper.queryImages(mContext.get(), showPath));
                    } else if(mediaType == 2) {
                        list.addAll(mHelper.queryVideos(mContext.get(), showPath));
                    }
                }
            }
        }
        if (list != null && list.size() > 0) {
            mDataList.addAll(list);
            mAdapter.updateData(mDataList);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK)
            return;
        // A result whose operate extra equals 3 drops the item at the returned position, which
        // defaults to 0. Position 0 refreshes the whole grid; any other position rebinds items
        // from that index onward.
        switch (requestCode) {
            case PHOTO_REQUEST_SCAN:
                if (data.getIntExtra("key_intent_operate", 0) == 3) {
                    int position = data.getIntExtra("key_intent_position", 0);
                    mDataList.remove(position);
                    if (position == 0) {
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mAdapter.notifyItemRangeChanged(position, mDataList.size());
                    }
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 通知媒体库扫描 DCIM 目录
        getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.parse("file://" + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM))));
        super.onCreate(savedInstanceState);
        // Created here so the helper already exists when onCreateView runs initData.
        mHelper = MediaHelper.getInstance(getContext().getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assigned before initView runs, because initView finds the recycler view and loads the
        // data straight away.
        mRootView = inflater.inflate(R.layout.image_fragment, null);
        initView();
        return mRootView;
    }

    @Override
    public void onClick(View v) {

    }
}
