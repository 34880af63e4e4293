/*
 * Footer bar built on BaseRemoconView from the index_footer layout. It keeps the transfer button,
 * the transfer duration text and that text's container. Each setter does nothing when its view was
 * not found. trans_draw passes the request on to the hosting IndexActivity.
 */
package com.renvetro.everio_sync_v4.platform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvetro.everio_sync_v4.IndexActivity;
import com.renvetro.everio_sync_v4.R;

public class IndexFooterView extends BaseRemoconView {

	private static final String TAG = "IndexFooterView";

	public static final int ENABLE_P = 0;
	public static final int DISABLE_P = 1;
	public static final int COUNT = 2;
	
	public static final int ON_P = 0;
	public static final int OFF_P = 1;

	private ImageView ibtn_trans;
	private TextView trans_duration;
	private LinearLayout trans_area;
	private Context context;
	
	private static final int[] RESOURCES_AVCHD;
	private static final int[] RESOURCES_STILL;
	private static final int[] RESOURCES_BTN;
	private static final int[] TRANS_ICON_RESOURCES;
	static {
		// Each table has two entries, indexed by ENABLE_P/DISABLE_P or ON_P/OFF_P, which are 0 and
		// 1.
		RESOURCES_AVCHD = new int[2];
		RESOURCES_AVCHD[ENABLE_P] = R.drawable.icon_foot_avchd;
		RESOURCES_AVCHD[DISABLE_P] = R.drawable.icon_foot_avchd;

		RESOURCES_STILL = new int[2];
		RESOURCES_STILL[ENABLE_P] = R.drawable.icon_foot_still;
		RESOURCES_STILL[DISABLE_P] = R.drawable.icon_foot_still;

		RESOURCES_BTN = new int[2];
		RESOURCES_BTN[ON_P] = R.drawable.btn_foot_select;
		RESOURCES_BTN[OFF_P] = R.drawable.btn_base_foot;

		TRANS_ICON_RESOURCES = new int[2];
		TRANS_ICON_RESOURCES[ON_P] = R.drawable.icon_transfer;
		TRANS_ICON_RESOURCES[OFF_P] = R.drawable.icon_transfer_dis;
	}
	
	/**
	 * コンストラクタ
	 * 
	 * @param context
	 *            コンテキスト
	 */
	public IndexFooterView(Context context) {
		this(context, null);
	}

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 *            コンテキスト
	 * @param attrs
	 *            属性
	 */
	public IndexFooterView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 *            コンテキスト
	 * @param attrs
	 *            属性
	 * @param defStyle
	 *            スタイル
	 */
	public IndexFooterView(Context context, AttributeSet attrs, int defStyle) {
		// Inflation and onInit run inside this super call, before context is assigned below, so
		// onInit must not rely on this.context.
		super(context, attrs, defStyle, R.layout.index_footer);
		this.context = context;
	}

	@Override
	protected void onInit(View view) {
		if (view != null) {
			// The search covers this view's children, where the inflated layout was attached.
			ibtn_trans = (ImageView) findViewById(R.id.index_trans_footer_ibtn_trans);
			trans_duration = (TextView) findViewById(R.id.index_trans_footer_duration_time);
			trans_area = (LinearLayout) findViewById(R.id.index_trans_footer_duration);
		}
	}

	/**
	 * 転送ボタンの有効・無効とアイコンを設定します。
	 * 
	 * @param flag 有効にする場合true
	 */
	public void setTransButton(boolean flag) {
		if (ibtn_trans != null) {
			ibtn_trans.setEnabled(flag);
		}
		if (ibtn_trans != null) {
			// true picks ON_P (index 0), the active transfer icon, and false picks OFF_P (index
			// 1).
			ibtn_trans.setImageResource(TRANS_ICON_RESOURCES[flag ? ON_P : OFF_P]);
		}
	}

	public void setTransText(String text){
		if (trans_duration != null) {
			trans_duration.setText(text);
		}
	}

	/**
	 * visible takes a View visibility constant such as VISIBLE, INVISIBLE or GONE.
	 */
	public void setTransArea(int visible){
		if (trans_area != null) {
			trans_area.setVisibility(visible);
		}
	}

	public void trans_draw(){
		// The context is cast to IndexActivity, so this throws ClassCastException when the view
		// was created with any other context.
		if (context != null) {
			((IndexActivity)context).trans_draw();
		}
	}
}
