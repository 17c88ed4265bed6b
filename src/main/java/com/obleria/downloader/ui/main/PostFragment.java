/*
 * Base for fragments that take a MediaRequest, look up all stored records of the same user on a
 * background HandlerThread and open DetailActivity at the position of the requested post. produce
 * posts the request to the worker handler and shows a progress dialog only if the query takes
 * longer than 500 ms; the worker replies to the consumer handler with what 1 (nothing found) or 2
 * (found, index in arg1). The found list reaches the detail screen through the MemoryManager cache
 * under "extra_data_list", not through the intent. initView creates the handlers and must run
 * before produce, and onDestroy stops the thread.
 */
package com.obleria.downloader.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import common.base.core.manager.MemoryManager;
import com.obleria.downloader.bean.DownloadRecord;
import common.downloader.app.bean.MediaRequest;
import common.app.downloader.util.ClipboardUtils;
import common.app.downloader.model.ClipListener;

import com.obleria.downloader.InsApplication;
import com.obleria.downloader.MainActivity;
import com.obleria.downloader.bean.InsBeanDao;
import com.obleria.downloader.widget.ProgressDialog;
import com.kstake.downloader.R;

import org.greenrobot.greendao.AbstractDao;

import java.util.List;

public abstract class PostFragment extends AdFragment {

    private HandlerThread mHandlerThread;
    private Handler mProduceHandler;
    private Handler mConsumerHandler;
    public MainActivity.MediaSelectionListener mMediaMultiActionListener;

    private ProgressDialog mProgressDialog;

    /**
     * Written by produce, the consumer handler and onDestroy, and read by the delayed runnable in
     * produce; once false, the pending dialog is not shown.
     */
    private volatile boolean mShouldShowProgressDialog;

    private void initThread() {
        mHandlerThread = new HandlerThread("handlerThread");
        mHandlerThread.start();
        mProduceHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                MediaRequest request = (MediaRequest) (msg.obj);
                // Matches on user id by default and on user name when the id is empty; with both
                // empty there is no query and the reply is what 1.
                String where = "where " + InsBeanDao.Properties.UserId.columnName + "=?";
                String arg = request.getUserId();
                if (TextUtils.isEmpty(request.getUserId())) {
                    if (TextUtils.isEmpty(request.getUserName())) {
                        mConsumerHandler.sendEmptyMessage(1);
                        return;
                    }
                    where = "where " + InsBeanDao.Properties.UserName.columnName + "=?";
                    arg = request.getUserName();
                }

                AbstractDao insDao = InsApplication.getInsApplication().getDaoSession().getInsBeanDao();
                List<DownloadRecord> postData = (List<DownloadRecord>) insDao.queryRaw(where, arg);
                if (postData.size() > 0) {
                    // The full list is cached before the index is worked out; the detail screen
                    // reads it from there.
                    MemoryManager.getInstance().getCache().put("extra_data_list", postData);
                    int dataIndex = 0;
                    // The index counts the files that come before the requested post: each earlier
                    // record adds its number of paths, or 1 with no files. Records with 3 files
                    // and then 1 file before the match give 4; with no match the index is the
                    // total over all records.
                    if (!TextUtils.isEmpty(request.getCode())) {
                        for (DownloadRecord va : postData) {
                            if (va.getSourceUrl().equals(request.getCode())) {
                                break;
                            }
                            if (!TextUtils.isEmpty(va.getResource())) {
                                String[] paths = va.getResource().split("BreakChar");
                                dataIndex = dataIndex + paths.length;
                            } else {
                                dataIndex++;
                            }
                        }

                        // With the "ad_display_success" preference set, the index is shifted: with
                        // exactly two records an index of 1 becomes 2, otherwise index/3 is added,
                        // so 7 becomes 9 and 2 stays 2.
                        if (MemoryManager.getInstance().getPreferences().get("ad_display_success", false)) {
                            if (postData.size() == 2) {
                                if (dataIndex == 1) {
                                    dataIndex++;
                                }
                            } else {
                                dataIndex += (dataIndex / 3);
                            }
                        }
                    }
                    Message message = mConsumerHandler.obtainMessage(2);
                    message.arg1 = dataIndex;
                    mConsumerHandler.sendMessage(message);
                } else {
                    mConsumerHandler.sendEmptyMessage(1);
                }
            }
        };
        // Built without a looper, so it runs on the looper of the thread that called initThread
        // and therefore owns the dialog and activity start.
        mConsumerHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // A query that ends after the screen has gone has nowhere to show its result.
                if (!isAdded()) {
                    return;
                }
                switch (msg.what) {
                    case 1:
                        mShouldShowProgressDialog = false;
                        mProgressDialog.dismiss();
                        break;
                    case 2:
                        mShouldShowProgressDialog = false;
                        Intent detailIntent = new Intent(getActivity(), DetailActivity.class);
                        detailIntent.putExtra("extra_data_index", msg.arg1);
                        // This request code is what lets onActivityResult recognise the result of
                        // the detail screen.
                        startNewActivityForResult(detailIntent, MultiFragment.REQUEST_CODE_DETAIL);
                        mProgressDialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public void initView() {
        initThread();
    }

    /**
     * Acts only on OK results from the detail screen. A true "intent_action_purchase" extra with a
     * listener set forwards onAdClicked; otherwise the clipboard is checked, and when it is empty
     * the ad page opens unless "intent_page_ad" is present and false.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == MultiFragment.REQUEST_CODE_DETAIL) {
                if (mMediaMultiActionListener != null && data.getBooleanExtra("intent_action_purchase", false)) {
                    mMediaMultiActionListener.onAdClicked();
                } else {
                    ClipboardUtils.checkClipboard(mRootView, new ClipListener() {
                        @Override
                        public void isEmptyWithHtml(boolean empty) {
                            if (empty && data.getBooleanExtra("intent_page_ad", true)) {
                                InsApplication.getInsApplication().showAdPage();
                            }
                        }

                        public void onClipBoardChanged() {

                        }
                    });
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The delayed progress dialog is not shown once the screen has gone.
        mShouldShowProgressDialog = false;
        if (mHandlerThread != null) {
            mHandlerThread.quit();
        }
    }

    public void produce(MediaRequest request) {
        // The dialog is created once, on the first request, and reused after that.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getActivity()).setContent(R.string.tip_is_querying);
        }
        mShouldShowProgressDialog = true;
        // If the reply arrives within 500 ms the flag is already false and the dialog never
        // appears, so quick queries do not flash it.
        mRootView.postDelayed(() -> {
            if (mShouldShowProgressDialog)
                mProgressDialog.show();
        }, 500);
        Message message = mProduceHandler.obtainMessage(1);
        message.obj = request;
        mProduceHandler.sendMessage(message);
    }

    public void setMediaMultiActionListener(MainActivity.MediaSelectionListener listener) {
        mMediaMultiActionListener = listener;
    }

}
