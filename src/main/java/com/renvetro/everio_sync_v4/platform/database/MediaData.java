package com.renvetro.everio_sync_v4.platform.database;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

public class MediaData {
	private static final String TAG = "EVERIO MediaData";
	private static final boolean D = false;

	// 物理番号
	private int index = 0;

	// (動画)レングス時間
	private int duration = 0;

	// 撮影日時
	private String dateTime = null;

	// 画像
	private Bitmap bmp = null;

	/**
	 * Bitmap解放しメモリを開放する。
	 */
	public void recycle() {
		if (bmp != null) {
			bmp.recycle();
			bmp = null;
		}
	}

	/**
	 * Bitmapを取得する。
	 * 注意：サムネイルを保持しない場合はnull
	 * @return Bitmap
	 */
	public Bitmap getImageBitmap() {
		return bmp;
	}

	/**
	 * 日付時間文字列を取得する。
	 * @return 日付時間文字列
	 */
	public String getDateTime() {
		return dateTime;
	}

	/**
	 * (動画)レングス時間を取得する。
	 * @return 時間
	 */
	public int getDuration() {
		return duration;
	}

	/**
	 * 物理番号を取得する。
	 * @return 物理番号
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * 設定を保持する。
	 * @param index 物理番号
	 * @param dateTime 日付時間文字列
	 * @param duration (動画)レングス時間
	 * @param thumbnailDataLength サムネイルデータ長(未使用)
	 * @param thumbnailData サムネイルデータ
	 * @param withThumbnail サムネイルデータを保持するか否か
	 */
	public void set(int index, String dateTime, int duration,
			int thumbnailDataLength, byte[] thumbnailData, boolean withThumbnail) {
		this.index = index;
		this.duration = duration;
		this.dateTime = dateTime;

		// Bitmap解放しメモリを開放する。
		if (bmp != null) {
			bmp.recycle();
			bmp = null;
		}
		if (withThumbnail ) {
			//スルーを許容する。		null==data の場合、1*1黒色画像生成
			if (thumbnailData != null) {
				bmp = BitmapFactory.decodeByteArray(
						thumbnailData, 0,thumbnailData.length);
			}
			if (bmp == null) {
				//デコード失敗時の措置。
				bmp = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
				Canvas cv = new Canvas(bmp);
				// 下地色は黒
				cv.drawRGB(0x00,0x00,0x00);
			}
		}
		return;
	}


}
