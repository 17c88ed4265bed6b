/*
 * Base screen that, during onCreate, colours the status bar unless that is turned off, and pushes
 * itself onto ActivityStack; onDestroy pops it again. Back presses go to launchBack, which hides
 * the keyboard and finishes. initToolBar finds the ToolBar in the window, sets its title and right
 * title, and sends its left and right clicks to launchBack and launchForward. Subclasses override
 * these hooks to change navigation.
 */
package com.syrovio.framework.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.kstake.downloader.R;
import lib.core.framework.manager.ActivityStack;
import lib.core.framework.util.StatusBarUtils;
import lib.core.framework.util.ViewUtils;

import com.syrovio.uilibrary.widget.ToolBar;

import java.lang.ref.WeakReference;

/**
 * 基类Activity
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {

	/**
	 * 定义日志TAG
	 */
	public final String TAG = getClass().getSimpleName();
	/**
	 * 弱引用
	 */
	public WeakReference<Context> mContext;
	/**
	 * 默认标题
	 */
	public ToolBar mToolbar;

	/**
	 * 初始化沉浸式状态栏
	 */
	private boolean mInitStatusBar = true;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(mInitStatusBar){
			StatusBarUtils.setStatusBarColor(BaseActivity.this,2829099,true);
		}
		mContext = new WeakReference<Context>(this);
		// Paired with pop in onDestroy, so the stack holds each activity only while it is alive.
		ActivityStack.getInstance().push(this);
	}
	
	
	/*
	 * 在窗口中查找View
	 */
	public <V extends View> V getElementView(int resId) {
		// Searches the whole decor view, so views inside the content layout and the window frame
		// can both be found.
		return ViewUtils.findView(getWindow().getDecorView(), resId);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		ActivityStack.getInstance().pop(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here and routed through launchBack, so subclasses that override
		// launchBack also control the hardware back key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			launchBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 初始化界面的标题
	 * @param title
	 */
	public void initToolBar(Object title) {
		// The 0 is boxed to a non-null Integer, so setRightTitle is still called with 0.
		initToolBar(title, 0);
	}

	/**
	 * 初始化界面的标题
	 * @param title 标题内容,可以对于R.string 类型值
	 * @param rightTitle 标题, 可以对于R.string 类型值
	 */
	public void initToolBar(Object title, Object rightTitle) {
		// The layout in use must contain a ToolBar with this id. Otherwise mToolbar is null and
		// the calls below fail.
		mToolbar = (ToolBar) getElementView(R.id.workorder_title_tb);
		if(title != null){
			// A title is applied only if it is a non-zero Integer or a non-empty String. Any other
			// value leaves the toolbar's existing title unchanged.
			if(title instanceof Integer && 0 != (Integer) title){
				mToolbar.setTitle(title);
			}else if(title instanceof String && !TextUtils.isEmpty(title.toString())){
				mToolbar.setTitle(title);
			}
		}
		mToolbar.setToolBarClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.workorder_title_left_item_tv ) {
					launchBack();
				} else if( v.getId() == R.id.workorder_title_right_item_tv){
					launchForward();
				}
			}
		});
		if(null != rightTitle){
			mToolbar.setRightTitle(rightTitle);
		}
	}

    /**
     * 设置是否初始化状态栏颜色
     * @param initStatusBar
     */
    public void setInitStatusBar(boolean initStatusBar) {
        this.mInitStatusBar = initStatusBar;
    }

    /*
     * 返回
     */
	public void launchBack() {
		ViewUtils.hideKeyboard(getCurrentFocus());
		finish();
	}

	/*
	 * 前进
	 */
	public void launchForward() {
		ViewUtils.hideKeyboard(getCurrentFocus());
	}

	/**
	 * 开启新的活动界面
	 * @param cls
	 */
	public void startNewActivity(Class<?> cls){
		Intent intent = new Intent(this,cls);
		startNewActivity(intent);
	}

	/**
	 * 开启新的活动界面
	 * @param intent
	 */
	public void startNewActivity(Intent intent){
		startActivity(intent);
	}

	/**
	 * 开启新的活动界面并等待返回结果
	 * @param cls
	 * @param requestCode
	 */
	public void startNewActivityForResult(Class<?> cls,int requestCode){
		Intent intent = new Intent(this,cls);
		startActivityForResult(intent,requestCode);
	}

	/**
	 * 开启新的活动界面并等待返回结果
	 * @param intent
	 * @param requestCode
	 */
	public void startNewActivityForResult(Intent intent,int requestCode){
		startActivityForResult(intent, requestCode);
	}

	/**
	 * 开启新的活动界面并设置切换动画
	 * @param intent
	 * @param inAnim
	 * @param outAnim
	 */
	public void startNewActivity(Intent intent,int inAnim,int outAnim){
		startNewActivity(intent);
		// Called right after startActivity, which is when the platform applies the given enter and
		// exit animations to this transition.
		overridePendingTransition(inAnim, outAnim);
	}

	/**
	 * 界面跳转
	 * @param screen
	 * @param action
	 */
	public void navigate(String screen,int action){
		navigate(screen,action,null);
	}

	/**
	 * 界面跳转
	 * @param scren
	 * 			目标界面
	 * @param action
	 * 			界面操作
	 * @param bundle
	 * 			包裹携带的数据
	 */
	public void navigate(String scren,int action,Bundle bundle){

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {

	}
}
