/*
 * Shows a dialog-style row of numeric wheels and turns cancel or confirm taps into launchBack or
 * launchForward. onCreate sets the dialog_wheel layout and then calls initView, which builds one
 * WheelView and one NumericWheelAdapter per row of mResParams, so a subclass must fill mResParams
 * before it calls super.initView(). The setAdapter overloads later swap the adapter of a single
 * wheel. Each wheel's change event reaches the onWheelChanged hook through onChanged, and the hook
 * does nothing here.
 */
package com.syrovio.framework.view.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kstake.downloader.R;
import common.base.core.util.DimenUtils;
import com.syrovio.uilibrary.wheel.NumericWheelAdapter;
import com.syrovio.uilibrary.wheel.OnWheelChangedListener;

import com.syrovio.uilibrary.wheel.WheelView;

/**
 * 日期选择基础类
 */
public class BaseDateActivity extends BaseActivity implements OnWheelChangedListener{
	
	public static final String DATE_TIME = "date_time";
	public static final String DATE_TODAY = "date_today";
	public static final String DATE_BEFORE = "date_before";
	public static final String DATE_YEAR = "date_year";
	public static final String DATE_MONTH = "date_month";
	public static final String DATE_DAY = "date_day";
	public static final String DATE_MIN = "date_min";

    /**
     * Parallel to mWvAdapters and mResParams: index i is the wheel built from mResParams[i], and
     * wheels are laid out left to right in that order.
     */
    public WheelView[] mWvs;
    public NumericWheelAdapter[] mWvAdapters;
    /**
     * One row per wheel, read as [start, end, format, current index, ...]; only rows with more
     * than three entries set a starting position.
     */
    public Object[][] mResParams;
	
    /**
     * Stays 1 when mResParams is null, which gives a single wheel whose adapter receives null
     * parameters.
     */
    public int mWvCount = 1;// 滚轮个数

	/**
	 * Label patterns; with FORMAT_MONTH a value of 3 shows as "3月", and the suffix is stripped off
	 * again when a choice is read back.
	 */
	public final String FORMAT_YEAR = "%1$d年";
	public final String FORMAT_MONTH = "%1$d月";
	public final String FORMAT_DAY = "%1$d日";
	public final String FORMAT_HOUR = "%1$d时";
	public final String FORMAT_MINUTE = "%1$d分";

    public void initView(){
    	
        int width = DimenUtils.getScreenWidth();
        if (null != mResParams){
        	mWvCount = mResParams.length;
        }
        // Every wheel gets an equal share of the screen width plus weight 1, so five wheels get a
        // fifth each.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width/mWvCount, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        
        LinearLayout layout =  (LinearLayout) this.findViewById(R.id.layout);
        mWvs = new WheelView[mWvCount];
        mWvAdapters = new NumericWheelAdapter[mWvCount];
        for (int i = 0; i < mWvCount; i++){
	        mWvs[i] = new WheelView(mContext.get());
	        mWvAdapters[i] = new NumericWheelAdapter(mContext.get(), null == mResParams ? null : mResParams[i]);
	        
	        mWvs[i].setViewAdapter(mWvAdapters[i]);
	        if (null != mResParams && null != mResParams[i]){
	        	int paramsLength = mResParams[i].length;
	        	if (paramsLength > 3){
	        		// The fourth entry is cast to Integer, so it must be a boxed int index; for
	        		// example {9, 16, FORMAT_HOUR, 5} opens on the sixth item.
	        		mWvs[i].setCurrentItem((Integer) mResParams[i][3]);
	        	}
	        }
	        // Registering the activity here routes every scroll to onChanged and so to the
	        // subclass's onWheelChanged.
	        mWvs[i].addChangingListener(this);
	        layout.addView(mWvs[i], params);
        }

        TextView cancel = (TextView) findViewById(R.id.cancel);
        TextView confirm = (TextView) findViewById(R.id.confirm);
		cancel.setOnClickListener(this);
		confirm.setOnClickListener(this);
    }
    
    /**
     * 重设滚轮
     * @param wvId:滚轮编号
     * @param params:滚轮参数[显示起始值，显示终止值，显示格式，默认进度索引]
     */
    public void setAdapter(int wvId,Object[] params){
    	mWvAdapters[wvId] = new NumericWheelAdapter(mContext.get(), params);
        mWvs[wvId].setViewAdapter(mWvAdapters[wvId]);
    }
    /**
     * 重设滚轮
     * @param wvId:滚轮编号
     * @param start:显示起始值
     * @param end:显示终止值
     * @param format:显示格式
     */
    public void setAdapter(int wvId,int start,int end,String format,int current){
    	mWvAdapters[wvId] = new NumericWheelAdapter(mContext.get(), start, end, format, current);
        mWvs[wvId].setViewAdapter(mWvAdapters[wvId]);
    }
    /**
     * 重设滚轮
     * @param wvId:滚轮编号
     * @param start:显示起始值
     * @param end:显示终止值
     * @param format:显示格式
     */
    public void setAdapter(int wvId,int start,int end,String format){
    	mWvAdapters[wvId] = new NumericWheelAdapter(mContext.get(), start, end, format);
        mWvs[wvId].setViewAdapter(mWvAdapters[wvId]);
    }

    public void onWheelChanged(WheelView wheel, int oldValue, int newValue) {

    }

    @Override
    public void onClick(View v) {
    	if(v.getId() == R.id.cancel){
    		launchBack();
    	}else if(v.getId() == R.id.confirm){
    		launchForward();
    	}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent status and navigation flags exist only from KitKat on, so older devices
        // keep the default window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);  
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION); 
        }

        // The layout must be set before initView, because initView looks up R.id.layout,
        // R.id.cancel and R.id.confirm in it.
        setContentView(R.layout.dialog_wheel);
        initView();
    }
    
    @Override
    public void launchBack() {
    	finish();
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// A touch that no child view consumes, such as one outside the wheels, closes the picker;
    	// returning true marks it as handled.
    	launchBack();
    	return true;
    }

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		onWheelChanged(wheel, oldValue, newValue);
	}

}
