/*
 * Abstract screen that sets a fixed root layout, finds its root, content and loading containers,
 * and wraps the base onCreate between two hooks. It keeps a controller field of the generic type,
 * and on low memory it clears the MemoryManager cache before the platform callback.
 */
package com.syrovio.framework.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.kstake.downloader.R;
import common.base.core.manager.MemoryManager;
import lib.core.framework.controller.base.BaseController;

import com.syrovio.uilibrary.widget.ToolBar;

/**
 * <p>
 * 包含根布局、内容容器、加载容器和Controller的Activity抽象类
 * </p>
 *
 * @param <T>
 *            一个继承于{@link BaseController}的控制器
 */
public abstract class WHActivity<T extends BaseController> extends BaseActivity {

	/**
	 * 控制器
	 */
	public T mController;

	/**
	 * 根布局
	 */
	public LinearLayout mRootLayout;

	/**
	 * 标题栏
	 */
	public ToolBar mToolbar;

	/**
	 * 用于设置逻辑Layout View
	 */
	public FrameLayout mLogicLayout;
	/**
	 * 内容容器
	 */
	public ViewGroup container;

	/**
	 * 加载View（LoadingView）的容器
	 */
	public ViewGroup mLoadContainer;
	/**
	 * 阴影图片
	 */
	public ImageView mShadowIv;
	/**
	 * 根布局是否适应系统窗口
	 */
	private boolean mFitSystemWindow = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The content view is set and the containers are found before the hooks run, so
		// beforeOnCreate and afterOnCreate can already fill container and mLoadContainer.
		setContentView(R.layout.activity_whale);
		mRootLayout = (LinearLayout) findViewById(R.id.whale_rootlayout);
		// The value is applied here once, so setFitSystemWindow has to be called before onCreate
		// runs to make a difference.
		mRootLayout.setFitsSystemWindows(mFitSystemWindow);
		container = (ViewGroup) findViewById(R.id.whale_container);
		mLoadContainer = (ViewGroup) findViewById(R.id.whale_load_container);
		// 添加其他用于重写的方法，根据需求自行重写
		beforeOnCreate(savedInstanceState);
		super.onCreate(savedInstanceState);
		// Runs after BaseActivity.onCreate, once mContext is set and the activity is on
		// ActivityStack.
		afterOnCreate(savedInstanceState);
	}

	/**
	 * 设置根布局是否适应系统窗口
	 * @param fitSystemWindow
	 */
	public void setFitSystemWindow(boolean fitSystemWindow) {
		mFitSystemWindow = fitSystemWindow;
	}

	/**
	 * 在onCreate中设置布局之后调用, 在这里你可以根据需求自行设置Layout View
	 *
	 * @param savedInstanceState
	 *            Bundle对象
	 */
	public abstract void beforeOnCreate(Bundle savedInstanceState);

    /**
     * 检查Controller是否存在
     *
     * @param c
     *            控制器
     * @return true 为Controller不为空
     */
    private boolean registerControllerListener(final T c) {
        return c != null;
    }

	/**
	 * 布局加载之后的初始化, 由子类实现
	 *
	 * @param savedInstanceState
	 *            Bundle对象
	 */
	public abstract void afterOnCreate(Bundle savedInstanceState);

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void launchBack() {
		super.launchBack();
	}

	@Override
	public void launchForward() {
		super.launchForward();
	}

	@Override
	public void onLowMemory() {
	    //del cache
		MemoryManager.getInstance().getCache().clear();
		super.onLowMemory();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
