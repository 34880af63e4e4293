/*
 * Header view built from the help_index_header layout through BaseRemoconView; the one- and
 * two-argument constructors chain to the three-argument form with a null attribute set and default
 * style 0.
 */
package com.renvetro.everio_sync_v4.platform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.renvetro.everio_sync_v4.R;

public class HelpIndexHeaderView extends BaseRemoconView {

	public HelpIndexHeaderView(Context context) {
		this(context, null);
	}

	public HelpIndexHeaderView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HelpIndexHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle, R.layout.help_index_header);
	}

	@Override
	protected void onInit(View view) {

	}

	public void set_index_text(String text){

	}
}
