/*
 * Writes a new image or video into the shared MediaStore collection as a pending entry, then
 * publishes it or deletes it. A caller first calls one of the setup methods, which inserts a row
 * with IS_PENDING set to 1 and keeps the returned Uri. The caller then writes the bytes through
 * openOutputStream and ends with finish, which clears the pending flag, or cancel, which deletes
 * the row. The instance tracks one entry at a time, and both finish and cancel null the stored Uri
 * so that a second call does nothing.
 */
package com.renvetro.everio_sync_v4.platform.storage;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.FileNotFoundException;
import java.io.OutputStream;

public class ExternalStorageExporter {
	private ContentResolver mContentResolver;
	private Context mContext;
	private ContentValues mValues;
	private Uri mUri;
	/**
	 * Set by the setup methods so that finish writes IS_PENDING through the video column or the
	 * image column to match the inserted row.
	 */
	private Boolean mIsVideo = false;

	public ExternalStorageExporter(Context context) {
		mContext = context;
	}
	
	public Uri setupMovieMediaFilePath(String picture_path, String fileName) {
		mIsVideo = true;
		mValues = new ContentValues();
		mValues.put(MediaStore.Video.Media.DISPLAY_NAME, fileName);
		mValues.put(MediaStore.Video.Media.RELATIVE_PATH,picture_path);
		mValues.put(MediaStore.Video.Media.IS_PENDING, 1); //自分しかアクセスできない状態
		mContentResolver = mContext.getContentResolver();
		// The insert can return null, in which case openOutputStream returns null and finish and
		// cancel do nothing.
		mUri = mContentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mValues);
		return  mUri;
	}

	public Uri setupPictureMediaFilePath(String picture_path, String fileName) {
		mIsVideo = false;
		mValues = new ContentValues();
		mValues.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
		mValues.put(MediaStore.Images.Media.RELATIVE_PATH,picture_path);
		mValues.put(MediaStore.Images.Media.IS_PENDING, 1); //自分しかアクセスできない状態
		mContentResolver = mContext.getContentResolver();
		mUri = mContentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mValues);
		return  mUri;
	}

	public Uri getUri(){
		return  mUri;
	}

	/**
	 * Returns null when no entry is pending, or when the stream cannot be opened; in the second
	 * case the half-created row is deleted through cancel.
	 */
	public  OutputStream openOutputStream(){
		OutputStream os = null;
		if(mUri != null) {
			try {
				os = mContentResolver.openOutputStream(mUri);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				cancel();
			}
		}
		return os;
	}

	public void finish(){
		if(mUri != null) {
			// Clearing first means the update below writes only IS_PENDING and does not write the
			// name and path a second time.
			mValues.clear();
			if(mIsVideo){
				mValues.put(MediaStore.Video.Media.IS_PENDING, 0);//ファイルを外部に公開する
			}else{
				mValues.put(MediaStore.Images.Media.IS_PENDING, 0);//ファイルを外部に公開する
			}
			mContentResolver.update(mUri, mValues, null, null);
			mUri = null;
		}
	}

	public void cancel(){
		if(mUri != null) {
			mContentResolver.delete(mUri, null, null);
			mUri = null;
		}
	}

}
