/*
 * Backs a list of media rows: callers append media ids with a selection flag, and getView builds
 * each row from a MediaData that getItem loads from the Database on demand and caches by position.
 * Once the cache holds more entries than a window slightly larger than the visible rows, it is
 * trimmed one entry at a time as the list scrolls. Checkbox changes write into the selection list
 * and refresh a footer found two levels above the list's parent.
 */
package com.renvetro.everio_sync_v4.platform.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvetro.everio_sync_v4.R;
import com.renvetro.everio_sync_v4.platform.database.Database;
import com.renvetro.everio_sync_v4.platform.database.MediaData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class MediaIndexAdapter extends BaseAdapter{
	/** ログ出力フラグ */
	private static final boolean D = false;
	/** ログ用タグ */
	private static final String TAG = "MediaIndexAdapter";

	/**
	 * Media ids in display order. An index in this list is the adapter position, and ck_list_bool
	 * must stay the same length, so both add overloads append to each.
	 */
	private final ArrayList<Integer> list = new ArrayList<Integer>();
	/**
	 * Cache keyed by adapter position, not media id; entries are recycled before removal.
	 */
	private final HashMap<Integer, MediaData> dataIndex = new HashMap<Integer, MediaData>();
	private ArrayList<Boolean> ck_list_bool = new ArrayList<Boolean>();
	private final LayoutInflater inflater;
    private final Database mediaDB;
    /**
     * Largest window size seen so far: the visible row count plus three. It only ever grows, so
     * trimming starts only when the cache exceeds it.
     */
    private int dataRemainCount;
    /**
     * Position of the last row built, used to guess the scroll direction.
     */
    private int prevPos;
    /**
     * Static, so one enable state is shared by every adapter instance; each constructor resets it
     * to true.
     */
    private static boolean enable_click = true;

    /**
     * Checks both arguments and throws NullPointerException if either is null.
     */
    public MediaIndexAdapter(Context context, Database mediaDB) throws NullPointerException {
        boolean hasNull = false;

        if (context != null) {
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        else {
            inflater = null;
            hasNull = true;
        }

        if (mediaDB != null) {
        	this.mediaDB = mediaDB;
        }
        else {
        	this.mediaDB = null;
        	hasNull = true;
        }

        if (hasNull) {
        	throw new NullPointerException();
        }
        dataRemainCount = 0;
        prevPos = -1;
        MediaIndexAdapter.enable_click = true;
    }

    public void deinit() {
    }

    /**
     * With isUpdate false, a caller can add many rows and refresh the list once through update().
     */
    public void add(int mediaId, boolean isUpdate) {
    	list.add(mediaId);
    	ck_list_bool.add(false);
    	if (isUpdate) {
    		notifyDataSetChanged();
    	}
    }

    /**
     * Same as the two-argument add, but the row starts with the given selection state.
     */
    public void add(int mediaId, boolean isUpdate, boolean isSel) {
    	list.add(mediaId);
    	ck_list_bool.add(isSel);
    	if (isUpdate) {
    		notifyDataSetChanged();
    	}
    }

    /**
     * Recycles every cached MediaData before dropping the cache, then refreshes the list and
     * requests a garbage collection.
     */
    public void clear() {
    	if (list != null) {
    		list.clear();
    	}
        if (ck_list_bool != null) {
        	ck_list_bool.clear();
        }
    	if (dataIndex != null) {
    		for (MediaData mediaData : dataIndex.values()) {
    			mediaData.recycle();
    		}
    		dataIndex.clear();
    	}
        notifyDataSetChanged();
        System.gc();
    }

    public void update() {
    	notifyDataSetChanged();
    }

    public void set_uncheck_all() {
    	for (int i = 0; i < ck_list_bool.size(); i++) {
    		ck_list_bool.set(i, false);
    	}
    	notifyDataSetChanged();
    }

    public void set_check_all() {
    	for (int i = 0; i < ck_list_bool.size(); i++) {
    		ck_list_bool.set(i, true);
    	}
    	notifyDataSetChanged();
    }

    /**
     * Returns true when no row is unchecked, including when the list is empty.
     */
    public boolean is_all_select() {
    	boolean ret = false;
    	for (int i = 0; i < ck_list_bool.size(); i++) {
    		if (ck_list_bool.get(i) == false) {
    			return ret;
    		}
    	}
    	return (true);
    }

    /**
     * Counts selected rows by a full scan, so each call is linear in the row count.
     */
    public int checked_num() {
    	int ret = 0;
    	for (int i = 0; i < ck_list_bool.size(); i++) {
    		if (ck_list_bool.get(i) == true) {
    			ret++;
    		}
    	}
    	return (ret);
    }

    /**
     * Returns the live list, not a copy, so changes made through it change the adapter's selection
     * state.
     */
    public ArrayList<Boolean> get_chk_list_bool_array() {
    	return (ck_list_bool);
    }

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		// first and last stay -1 when the parent is not a ListView.
		int first = -1, last = -1;
        if (parent instanceof ListView) {
        	first = ((ListView) parent).getFirstVisiblePosition();
        	last = ((ListView) parent).getLastVisiblePosition();
        	// The window is the visible rows plus three. For example, with rows 10 to 15 visible
        	// it is 6 + 1 + 2 = 9, and dataRemainCount rises to that value only if it is higher.
        	int importantCount = 0;
        	importantCount += (last - first + 1);
        	importantCount += 1;
        	importantCount += 2;
        	if (importantCount >= dataRemainCount) {
        		dataRemainCount = importantCount;
        	}
        }

        // Moving to a higher position than the last build counts as scrolling down, and one cached
        // entry on the side scrolled away from is dropped. The bounds are widened by one here and
        // once more inside the call, so with rows 10 to 15 visible, keys below 8 or above 17 are
        // eligible.
        if (dataRemainCount < dataIndex.size()) {
        	removeInvisibleDataFromIndex(first - 1, last + 1, position > prevPos);
        }

		// Recycled rows already carry a ViewHolder in their tag. New rows are inflated and tagged
		// once, so the child lookups run only on creation.
		View layout = convertView;
		if (layout == null) {
			layout = inflater.inflate(R.layout.media_index_item, parent, false);
			if (layout != null) {
				ViewHolder holder = new ViewHolder();
				holder.imageView = layout.findViewById(R.id.media_index_item_image_thumbnail);
				holder.dateView = layout.findViewById(R.id.media_index_item_text_date);
				holder.timeView = layout.findViewById(R.id.media_index_item_text_time);
				holder.durationView = layout.findViewById(R.id.media_index_item_text_duration);
				holder.checkboxView = layout.findViewById(R.id.media_index_item_check);
				layout.setTag(holder);
			}
		}

		// May load from the database and add the result to the cache.
		final MediaData mediaData = getItem(position);
		if ((layout != null) && (mediaData != null)) {
			setImageBitmapView(layout,mediaData.getImageBitmap());
			String dateTime = mediaData.getDateTime();
			// The date-time is split at T: dashes in the date part become slashes, and the time
			// keeps only hours and minutes. A value shaped YYYY-MM-DDThh:mm:ss shows as YYYY/MM/DD
			// and hh:mm; without a T, the whole string shows as the date and the time is blank.
			String[] d_t_str = dateTime.split("T");
			String d = dateTime;
			String[] temp_time = d_t_str;
			if (d_t_str.length > 1) {
				d = d_t_str[0].replace("-", "/");
				temp_time = d_t_str[1].split(":");
			}
			setDateView(layout, d);
			setTimeView(layout, (temp_time.length > 1) ? temp_time[0] + ":" + temp_time[1] : "");
			// Treated as seconds: 3725 gives 1 h, 2 m and 5 s and shows as [01h02m05s]. Zero or a
			// negative value hides the field with GONE.
			int duration = mediaData.getDuration();
			if (duration > 0) {
				int th, tm, ts;
				th = duration / 3600;
				tm = (duration % 3600) / 60;
				ts = duration % 60;
				String str_out = "[" + String.format("%1$02d", th) + "h" +
							String.format("%1$02d", tm) + "m" +
							String.format("%1$02d", ts) + "s]";
				setDurationView(layout, str_out);
			}
			else {
				goneDurationView(layout);
			}

			ViewHolder holder = (ViewHolder) layout.getTag();

	     	holder.checkboxView.setVisibility(View.VISIBLE);

			View cv = layout.findViewById(R.id.media_index_item_check);

			// Focus is taken off the checkbox so the row itself still receives the list's item
			// clicks.
			holder.checkboxView.setFocusable(false);
			holder.checkboxView.setFocusableInTouchMode(false);

			((CheckBox)cv).setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener(){
				@Override
				public void onCheckedChanged(CompoundButton button, boolean isChecked) {
					ck_list_bool.set(position, isChecked);
					View parentlayout = ((View) parent.getParent().getParent());
					IndexFooterView footerView = (IndexFooterView)
							parentlayout.findViewById(R.id.media_index_view_footer);
					if (footerView != null) {
						if (checked_num() < 1) {
							footerView.setTransButton(false);
						}
						else {
							footerView.setTransButton(true);
						}
					}
					TextView trans_num_mum = (TextView)parentlayout.findViewById(R.id.index_trans_footer_trans_num_text_numerator);
					if (trans_num_mum != null) {
						trans_num_mum.setText("  " + Integer.toString(checked_num()));
					}
					if (footerView != null) {
						footerView.trans_draw();
					}
				}}
			);

			// The listener is attached before setChecked. When the recycled box held a different
			// state, restoring it fires the listener with this row's position, which writes the
			// same value back and refreshes the footer.
			if ((ck_list_bool.size() >= position) && (ck_list_bool.size() != 0)) {
				((CheckBox) cv).setChecked(ck_list_bool.get(position));
			}
		}
		// Remembered so the next call can tell the scroll direction.
		prevPos = position;
        return layout;
	}

	/**
	 * Inverts the row's stored state on the given layout's checkbox. A listener attached by
	 * getView then writes the new state back.
	 */
	public void set_checkbox(int position,View layout){
		View cv = layout.findViewById(R.id.media_index_item_check);
		if ((ck_list_bool.size() >= position) && (ck_list_bool.size() != 0) && (cv != null)) {
			((CheckBox) cv).setChecked(!ck_list_bool.get(position));
		}
	}

	@Override
	public MediaData getItem(int position) {
    	// Uses the cache only when the entry still has a bitmap; otherwise it reloads from the
    	// database. An IOException is ignored, leaving a blank MediaData that is still cached and
    	// returned.
    	MediaData mediaData = dataIndex.containsKey(position) ? dataIndex.get(position) : null;
    	if ((mediaData == null) || (mediaData.getImageBitmap() == null)) {
	    	Integer mediaId = list.get(position);
	    	mediaData = new MediaData();
	    	// A null id returns an empty MediaData without caching it.
	    	if (mediaId != null) {
		    	try {
					mediaDB.getMediaData(mediaId, mediaData);
				}
		    	catch (IOException e) {
		    	}
		    	dataIndex.put(position, mediaData);
	    	}
    	}
		return mediaData;
	}

	@Override
	public long getItemId(int position) {
    	// The position doubles as the id, so ids change when rows are added or cleared.
    	return position;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * Same parsing as getView, returning only the date part with slashes.
	 */
	public String getDate(int position) {
		MediaData mediaData = getItem(position);
		String[] d_t_str = mediaData.getDateTime().split("T");
		String d  = d_t_str[0].replace("-", "/");
		return d;
	}
	public String getTime(int position) {
		MediaData mediaData = getItem(position);
		String[] d_t_str = mediaData.getDateTime().split("T");
		// Without a T there is no time part, so an empty string is returned.
		if (d_t_str.length < 2) {
			return "";
		}
		String[] t = d_t_str[1].split(":");
		return t[0] + ":" + t[1];
	}


	private void setDateView(View layout,String string) {
		TextView textView = null;
		if (layout != null) {
			ViewHolder holder = (ViewHolder) layout.getTag();
			if (holder != null) {
				if (holder.dateView instanceof TextView) {
					textView = (TextView) holder.dateView;
				}
			}
		}
		if (textView != null) {
			textView.setText(string);
		}
	}

	private void setTimeView(View layout, String string) {
		TextView textView = null;
		if (layout != null) {
			ViewHolder holder = (ViewHolder) layout.getTag();
			if (holder != null) {
				if (holder.timeView instanceof TextView) {
					textView = (TextView) holder.timeView;
				}
			}
		}
		if (textView != null) {
			textView.setText(string);
		}
	}

	private void setDurationView(View layout, String string) {
		TextView textView = null;
		if (layout != null) {
			ViewHolder holder = (ViewHolder) layout.getTag();
			if (holder != null) {
				if (holder.durationView instanceof TextView) {
					textView = (TextView) holder.durationView;
				}
			}
		}
		if (textView != null) {
			textView.setVisibility(TextView.VISIBLE);
			textView.setText(string);
		}
	}
	private void goneDurationView(View layout) {
		TextView textView = null;
		if (layout != null) {
			ViewHolder holder = (ViewHolder) layout.getTag();
			if (holder != null) {
				if (holder.durationView instanceof TextView) {
					textView = (TextView) holder.durationView;
				}
			}
		}
		if (textView != null) {
			textView.setVisibility(TextView.GONE);
		}
	}


	private void setImageBitmapView(View layout, Bitmap imageBitmap) {
		ImageView imageView = null;
		if ((layout != null) && (imageBitmap != null)) {
			ViewHolder holder = (ViewHolder) layout.getTag();
			if (holder != null) {
				if (holder.imageView instanceof ImageView) {
					imageView = (ImageView) holder.imageView;
				}
			}
		}
		if (imageView != null) {
			imageView.setImageBitmap(imageBitmap);
		}
	}

	/**
	 * Removes at most one entry per call. It takes the first key found in the key set's iteration
	 * order that is below first when scrolling down, or above last when scrolling up. Keys are
	 * copied to an array first, so removing during the loop does not disturb iteration.
	 */
	private void removeInvisibleDataFromIndex(int first, int last, boolean isAscend) {
    	Object[] keys = dataIndex.keySet().toArray();
		first -= 1;
		last += 1;

		if (isAscend) {
			for (int i = 0, n= dataIndex.size(); i < n; i++) {
				if ((keys[i] instanceof Integer) && (((Integer) keys[i]).intValue() < first)) {
					MediaData mediaData = dataIndex.get(keys[i]);
					if (mediaData != null) {
						mediaData.recycle();
						dataIndex.remove(keys[i]);
						break;
					}
				}
			}
		}
		else {
			for (int i = 0, n= dataIndex.size(); i < n; i++) {
				if ((keys[i] instanceof Integer) && (((Integer) keys[i]).intValue() > last)) {
					MediaData mediaData = dataIndex.get(keys[i]);
					if (mediaData != null) {
						mediaData.recycle();
						dataIndex.remove(keys[i]);
						break;
					}
				}
			}
		}
	}


	/**
	 * Holds a row's child views; the setters check each one with instanceof before casting.
	 */
	public static class ViewHolder {
		View imageView;
		View dateView;
		View timeView;
		View durationView;
		View checkboxView;
	}

	/**
	 * Every row answers with one flag, and the static field shares it across adapters too.
	 */
	@Override
	public boolean isEnabled(int position) {
		return (enable_click);
	}
	public void setEnabled(boolean flag) {
		enable_click = flag;
	}
}
