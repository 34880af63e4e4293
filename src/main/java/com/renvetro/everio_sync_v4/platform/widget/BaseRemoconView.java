/*
 * Abstract FrameLayout base that acts as click and touch listener for child buttons and forwards
 * their events to a single registered Callback. Each button is identified by its String tag. The
 * four-argument constructor inflates a layout into this view and passes the result to the
 * subclass's onInit. Touch down maps to onPressed, up or cancel to onReleased, and clicks to
 * onClicked. Reads and writes of the callback field are synchronized on this view.
 */
package com.renvetro.everio_sync_v4.platform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * リモコンView基底クラス
 * 
 */
public abstract class BaseRemoconView extends FrameLayout implements View.OnClickListener, View.OnTouchListener{
	
	/**
	 * デバッグモードフラグ
	 * 
	 */
	private static final boolean D = false;

	/**
	 * ログ用TAG
	 * 
	 */
	private static final String TAG = "EVERIO BaseRemoconView";

	/**
	 * コールバック
	 * 
	 */
	private Callback callback = null;
	
	/**
	 * コールバックインターフェイス
	 * 
	 *
	 */
	public interface Callback {
		
		/**
		 * ボタン押下通知
		 * 
		 * @param id ボタンID
		 */
		public void onPressed(String id);
		
		/**
		 * ボタンから指を離す
		 * 
		 * @param id ボタンID
		 */
		public void onReleased(String id);
		
		/**
		 * ボタンクリック通知
		 * 
		 * @param id ボタンID
		 */
		public void onClicked(String id);
	}
    
    /**
     * 初期化処理
     * 
     * @param view initViewにてinflateしたview
     */
    protected abstract void onInit(View view);

	/**
	 * コンストラクタ
	 * 
	 * @param context コンテキスト
	 */
	public BaseRemoconView(Context context) {
		// The shorter constructors inflate no layout, so onInit is never called through them.
		this(context, null);
	}
	
	/**
	 * コンストラクタ
	 * 
	 * @param context コンテキスト
	 * @param attrs 属性
	 */
	public BaseRemoconView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	/**
	 * コンストラクタ
	 * 
	 * @param context コンテキスト
	 * @param attrs 属性
	 * @param defStyle スタイル
	 */
    public BaseRemoconView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

	/**
	 * コンストラクタ
     * 
	 * @param context コンテキスト
	 * @param attrs 属性
	 * @param defStyle スタイル
     * @param resId リソースID
	 */
    public BaseRemoconView(Context context, AttributeSet attrs, int defStyle, int resId) {
        this(context, attrs, defStyle);
    	// onInit runs inside this constructor, before the subclass constructor body. Fields the
    	// subclass assigns there, or in field initializers, are not yet set during onInit. It gets
    	// null if inflation failed.
    	onInit(initView(context, resId));
    }
    
    /**
     * コールバック設定
     * 
     * @param callback new コールバック
     */
    public synchronized void setCallback(Callback callback) {
    	// Synchronized together with getCallback, so the value a thread reads is the one last set.
    	this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        String tag = null;
        if (view != null) {
            Object obj = view.getTag();
            // Views with no tag or a non-String tag are ignored. The null check is redundant,
            // since instanceof is already false for null.
            if ((obj != null) && (obj instanceof String)) {
                tag = (String)obj;
            }
            if (tag != null) {
                callCallbackOnClicked(tag);
            }
        }
    }

    /**
     * ボタンView：OnTouchListener
     * 
     */
	@Override
	public boolean onTouch(View view, MotionEvent motionevent) {
        // Actions other than down, up and cancel, such as move, fall through the switch and notify
        // nothing.
        int ev = motionevent.getAction();
        String tag = null;
        if (view != null) {
            Object obj = view.getTag();
            if ((obj != null) && (obj instanceof String)) {
                tag = (String)obj;
            }
            if (tag != null) {
                switch (ev) {
            	case MotionEvent.ACTION_DOWN:
                    callCallbackOnPressed(tag);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    callCallbackOnReleased(tag);
                    break;
                }
            }
        }
        // Returning false leaves the event unconsumed, so the touched view still handles it,
        // including its own click handling.
        return false;
	}
    
	/**
	 * レイアウトをinflateしてこのViewに追加します。
	 * 
	 * @param context コンテキスト
	 * @param resourceId レイアウトリソースID
	 * @return inflateしたview
	 */
    private View initView(Context context, int resourceId) {
        View inflated = null;
        LayoutInflater inflater = null;
        if (context != null) {
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
        if (inflater != null) {
        	try {
        		// With attachToRoot true, the layout's views are added as children of this view,
        		// and inflate returns this view as the root.
        		inflated = inflater.inflate(resourceId, this, true);
            } catch(Exception e) {
            	// On failure only a debug log is written, and null is returned to onInit.
            	Log.d(TAG, "initView exception:" + this);
            }
        }
        return inflated;
    }
    
    /**
     * ボタンクリック通知
     * 
     * @param id ボタンID
     */
    private void callCallbackOnClicked(String id) {
    	// The callback is read once into a local, so a concurrent setCallback(null) between the
    	// check and the call cannot cause a NullPointerException.
    	Callback callback = getCallback();
    	if (null != callback) {
    		callback.onClicked(id);
    	}
    }
    
    /**
     * ボタン押下通知
     * 
     * @param id ボタンID
     */
    private void callCallbackOnPressed(String id) {
    	Callback callback = getCallback();
    	if (null != callback) {
    		callback.onPressed(id);
    	}
    }
    
    /**
     * ボタンから指を離す
     * 
     * @param id ボタンID
     */
    private void callCallbackOnReleased(String id) {
    	Callback callback = getCallback();
    	if (null != callback) {
    		callback.onReleased(id);
    	}
    }
    
    /**
     * コールバック取得
     * 
     * @return コールバック
     */
    private synchronized Callback getCallback() {
    	return this.callback;
    }

}
