/*
 * Decodes image frames from byte arrays or mark-capable streams and draws each frame on the view's
 * surface over black, scaled to fit, with an optional white box showing the frame rate and a frame
 * counter. When no frames are shown, setDefault draws one of two drawables taken from the layout
 * attributes, placed by the chosen FIT, OVER or CENTER rule. The SurfaceHolder callbacks gate all
 * drawing: surfaceCreated sets readyFlag, and surfaceChanged stores the surface size and redraws
 * the placeholder. Frames are dropped until both have run with a nonzero size, and the two
 * setStream methods and surfaceChanged share the size under the object lock.
 */
package com.renvetro.everio_sync_v4.platform.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.preference.PreferenceManager;

import com.renvetro.everio_sync_v4.R;

import java.io.IOException;
import java.io.InputStream;

public class SurfaceImageView extends SurfaceView implements SurfaceHolder.Callback {
	public final static int FIT		= 0;
	public final static int OVER	= 1;
	public final static int CENTER	= 2;
	private static final String TAG = "EVERIO SurfaceImageView";
	private static final boolean D = false;
	private static final int FPS_COUNT = 10;
	private boolean readyFlag = false;	//ready=true時のみ動作する
	private boolean isDefault = false;	//通常画面かどうか
	private int setType = CENTER;		//表示タイプ
	private int myWidth = 0;			//サーフェス:幅
	private int myHeight = 0;			//サーフェス:高さ
	private long prevMilliSec = -1;		//前回取得時の時刻
	private boolean fpsFlag = false;
	private int fpsCount = 0;
	private int imgCount = 0;
	private double fps = 0.0;
	private BitmapDrawable imageOn;		//保存画像
	private BitmapDrawable imageOff;	//保存画像
	private Drawable offDrawable;
	/**
	 * Full decode into RGB_565, two bytes per pixel with no alpha; its inSampleSize is rewritten
	 * before each frame decode.
	 */
	private final BitmapFactory.Options optDecode = new BitmapFactory.Options() {{
			inJustDecodeBounds = false;
			inPreferredConfig = Bitmap.Config.RGB_565;
		}};
	/**
	 * Bounds-only decode, which fills outWidth and outHeight without allocating pixels, so the
	 * sample size and target rectangle can be worked out first.
	 */
	private final BitmapFactory.Options optJustDecode = new BitmapFactory.Options() {{
			inJustDecodeBounds = true;
		}};
	private final SurfaceHolder holder;
	private Context con;

	public SurfaceImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		con = context;
		context.getResources();
		// Before layout these are normally 0, so frames are ignored until surfaceChanged supplies
		// the real size.
		this.myWidth = getWidth();
		this.myHeight = getHeight();
		//ホルダ取得、コールバック設定
		this.holder = getHolder();
		if(this.holder != null) {
			this.holder.addCallback(this);
		}
		//attrs
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExtAppView);
		// Attribute index 1 is the image for the default state and index 0 the other one; a
		// drawable that is not a BitmapDrawable becomes null, and setDefault then draws nothing
		// for it.
		Drawable drawable1 = a.getDrawable(1);
		offDrawable = a.getDrawable(0);
        this.imageOn = ((drawable1 instanceof BitmapDrawable) ? (BitmapDrawable)drawable1 : null);	//on画像は通常
        this.imageOff = ((offDrawable instanceof BitmapDrawable) ? (BitmapDrawable)offDrawable : null);	//off画像はbye
	}

	public void setStream(byte[] data) {
		synchronized(this) {
			// Frames that arrive before the surface exists or has a size are discarded without
			// drawing.
			if((data != null) && readyFlag && (this.myWidth > 0) && (this.myHeight > 0)) {
				Bitmap bmpImg = null;
				//サイズ読み込み
				BitmapFactory.decodeByteArray(data,0,data.length,optJustDecode);
				//比率計算
				optDecode.inSampleSize = calcSampleSize(optJustDecode.outWidth, optJustDecode.outHeight, myWidth, myHeight);
				// The rectangle comes from the undecoded size, so subsampling changes memory use
				// but not the on-screen size; frames always use FIT, whatever setType holds.
				Rect rect = calcRect(optJustDecode.outWidth, optJustDecode.outHeight, myWidth, myHeight, FIT);
				try {
					//画像読み込み
					bmpImg = BitmapFactory.decodeByteArray(data,0,data.length,optDecode);
				}
				catch(Exception e) {
					// A failed decode skips this frame and leaves the previous picture on the
					// surface.
					bmpImg = null;
					System.gc();		//gcを起動
				}

				if((bmpImg != null) && (rect != null)) {
					Canvas canvas = holder.lockCanvas();
					if(canvas != null) {
						//塗り潰し
						canvas.drawARGB(255,0,0,0);
						//描画
						 canvas.drawBitmap(bmpImg, null, rect,  null);
						 
						//FPS表示
						if(fpsFlag) {
							String fpsMsg = null;
							String cntMsg = null;
							imgCount++;
							// The counter wraps back to 0 once it passes 100000, keeping it within
							// the six-digit format below.
							if(imgCount > 100000) {
								imgCount = 0;
							}
							// The first measured frame only seeds the timestamp, so no rate is
							// shown until FPS_COUNT frames have passed.
							if(this.prevMilliSec < 0) {
								this.prevMilliSec = System.currentTimeMillis();
							}
							fpsCount++;
							if(fpsCount >= FPS_COUNT) {
								fpsCount = 0;
								long curr = System.currentTimeMillis();
								long diff = curr - this.prevMilliSec;
								// The rate is averaged over the last FPS_COUNT frames, e.g. 10
								// frames in 500 ms gives 1000 * 10 / 500 = 20.0.
								this.fps = 1000.0 * FPS_COUNT / diff;
								this.prevMilliSec = curr;
							}
							fpsMsg = String.format("%.4f", fps);
							cntMsg = String.format("%6d", imgCount);
							Paint paint = new TextPaint();
					    	Paint bgPaint = new Paint();
					    	bgPaint.setColor(Color.WHITE);
					    	paint.setTextSize(24);
					        // The white box reaches 26 px above the first baseline and 50 px below
					        // it, covering both 24 px text lines, which sit 26 px apart.
					        canvas.drawRect(rect.centerX()-2, rect.centerY()-26, rect.centerX()+200, rect.centerY()+50, bgPaint);
					    	canvas.drawText("fps  :" +fpsMsg, rect.centerX(), rect.centerY(), paint);
					    	canvas.drawText("count:" +cntMsg, rect.centerX(), rect.centerY()+26, paint);
						}
					    //描画表示
						holder.unlockCanvasAndPost(canvas);
					}

					// The bitmap is recycled after posting, so no frame bitmap outlives this call.
					bmpImg.recycle();
				}
			}
		}
	}

	public void setStream(InputStream is) {
		synchronized(this) {
			if((is != null) && readyFlag && (this.myWidth > 0) && (this.myHeight > 0)) {
				Bitmap bmpImg = null;
				//サイズ読み込み
				is.mark(Integer.MAX_VALUE);
				BitmapFactory.decodeStream(is, null, optJustDecode);
				//比率計算
				optDecode.inSampleSize = calcSampleSize(optJustDecode.outWidth, optJustDecode.outHeight, myWidth, myHeight);
				Rect rect = calcRect(optJustDecode.outWidth, optJustDecode.outHeight, myWidth, myHeight, FIT);
				try {
					//画像読み込み
					is.reset();
					bmpImg = BitmapFactory.decodeStream(is, null, optDecode);
				}
				catch(Exception e) {
					bmpImg = null;
					System.gc();		//gcを起動
				}

				if((bmpImg != null) && (rect != null)) {
					Canvas canvas = holder.lockCanvas();
					if(canvas != null) {
						//塗り潰し
						canvas.drawARGB(255,0,0,0);
						//描画
						canvas.drawBitmap(bmpImg, null, rect, null);
						//FPS表示
						if(fpsFlag) {
							String fpsMsg = null;
							String cntMsg = null;
							imgCount++;
							if(imgCount > 100000) {
								imgCount = 0;
							}
							if(this.prevMilliSec < 0) {
								this.prevMilliSec = System.currentTimeMillis();
							}
							fpsCount++;
							if(fpsCount >= FPS_COUNT) {
								fpsCount = 0;
								long curr = System.currentTimeMillis();
								long diff = curr - this.prevMilliSec;
								this.fps = 1000.0 * FPS_COUNT / diff;
								this.prevMilliSec = curr;
							}
							fpsMsg = String.format("%.4f", fps);
							cntMsg = String.format("%6d", imgCount);
							Paint paint = new TextPaint();
					    	Paint bgPaint = new Paint();
					    	bgPaint.setColor(Color.WHITE);
					    	paint.setTextSize(24);
					        canvas.drawRect(rect.centerX()-2, rect.centerY()-26, rect.centerX()+200, rect.centerY()+50, bgPaint);
					    	canvas.drawText("fps  :" +fpsMsg, rect.centerX(), rect.centerY(), paint);
					    	canvas.drawText("count:" +cntMsg, rect.centerX(), rect.centerY()+26, paint);
						}
						//描画表示
						holder.unlockCanvasAndPost(canvas);
					}

					bmpImg.recycle();
				}

				try {
					// The stream is closed only when a frame was attempted; when the view is not
					// ready it is left open for the caller.
					is.close();
				} catch (IOException e) { }
			}
		}
	}

	/*
	 * 通常時画像をセットする
	 * いずれにせよ, 画像をセットした時のみ再描画する
	 */
	public void setDefault(boolean isDefault, int type) {
		// Mode and type are kept so surfaceChanged can redraw the same placeholder after a resize.
		this.isDefault = isDefault;
		this.setType = type;
		BitmapDrawable imageTmp;
		//デフォルトの処理
		if(isDefault) {
			imageTmp = imageOn;
		}
		//通常画面の処理
		else {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(con);
			if(pref != null) {
				// With the monitoring preference on, the off image is cleared and nothing is
				// drawn, so the surface keeps whatever was last posted.
				boolean monitoring = pref.getBoolean(con.getString(R.string.KEY_PREF_MONITORING), false);
				if(monitoring) {
					imageOff = null;
				}
				else {
					imageOff = (BitmapDrawable)offDrawable;
				}
			}
			else {
				imageOff = null;
			}
			imageTmp = imageOff;
		}
		//サイズ再設定
		if(readyFlag && (this.myWidth > 0) && (this.myHeight > 0) && (imageTmp != null)) {
			// Unlike frames, the placeholder is placed by the stored type, so CENTER shows it at
			// its intrinsic size.
			Rect rect = calcRect(imageTmp.getIntrinsicWidth(), imageTmp.getIntrinsicHeight(), myWidth, myHeight, this.setType);
			Canvas canvas = holder.lockCanvas();
			if(canvas != null) {
				//塗り潰し
				canvas.drawARGB(255,0,0,0);
				//描画
				imageTmp.setBounds(rect);
				imageTmp.draw(canvas);
				//描画表示
				holder.unlockCanvasAndPost(canvas);
			}
		}
	}

	/*
	 * FPS表示するかどうかを設定
	 */
	public void setDebug(boolean val) {
		this.fpsFlag = val;
		// Only the frame counter restarts; fpsCount and the last timestamp carry over from earlier
		// debug use.
		this.imgCount = 0;
	}

	/**
	 * このフックは表面サイズが更新されるとき（レイアウトが変更されたとき）
	 * または新しい向きに変わるときに必ずレイアウトの転換期間中に呼び出される.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Updating the size under the lock keeps a setStream call from seeing a new width with an
		// old height.
		synchronized(this) {
			this.myWidth = width;
			this.myHeight = height;
		}
		//通常画像をセットし直す
		setDefault(this.isDefault, this.setType);
	}

	/**
	 * このフックはサーフェスが作成されるときに必ず呼び出される.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		// Drawing stays blocked until surfaceChanged also reports a nonzero size.
		this.readyFlag = true;
	}

	/**
	 * このフックはサーフェスが破棄されるためにそれが隠れたとき（または廃止されるとき）
	 * の一番最後のイベントとして呼び出される.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		this.readyFlag = false;
		System.gc();		//gcを起動
	}

	/*
	 * 矩形を取得
	 */
	private Rect calcRect(int srcWidth, int srcHeight, int dstWidth, int dstHeight, int type) {
		switch(type) {
			case OVER:
				return calcRectOver(srcWidth, srcHeight, dstWidth, dstHeight);
			case CENTER:
				return calcRectCenter(srcWidth, srcHeight, dstWidth, dstHeight);
			// Any type other than OVER or CENTER, FIT included, falls through to the letterbox
			// rule.
			default:
				return calcRectFit(srcWidth, srcHeight, dstWidth, dstHeight);
		}
	}

	/*
	 * 矩形を取得：FIT
	 * 画面中央に縮小拡大
	 */
	private Rect calcRectFit(int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
		int top = 0;
		int left = 0;
		int right = dstWidth;
		int bottom = dstHeight;
		// A zero source or target dimension returns null, and every caller then skips drawing.
		if(srcHeight == 0) {
			return null;
		}
		if(dstHeight == 0) {
			return null;
		}
		if(srcWidth == 0) {
			return null;
		}
		if(dstWidth == 0) {
			return null;
		}
		//矩形算出
		double srcRatio = ((double)srcWidth) / ((double)srcHeight);
		double dstRatio = ((double)dstWidth) / ((double)dstHeight);
		// Equal ratios skip both branches and fill the whole target. Example: 640x480 into 800x400
		// gives 1.33 < 2, so the height stays 400, the width is 533 and left is (800 - 533) / 2 =
		// 133.
		if(srcRatio > dstRatio) {
			//幅を固定
			left = 0;
			right = dstWidth;
			//高さを算出
			double rW = ((double)dstWidth)/srcRatio;
			int newHeight = (int)rW;
			// The subtraction is halved in integer arithmetic before being stored as a double, so
			// odd differences round toward zero.
			double tmp = (dstHeight - newHeight) / 2;
			top = (int)tmp;
			bottom = top + newHeight;
		}
		else if(srcRatio < dstRatio) {
			//高さを固定
			top = 0;
			bottom = dstHeight;
			//幅を算出
			double rH = ((double)dstHeight)*srcRatio;
			int newWidth = (int)rH;
			double tmp = (dstWidth - newWidth) / 2;
			left = (int)tmp;
			right = left + newWidth;
		}
		Rect rect = new Rect(left, top, right, bottom);
		return rect;
	}

	/*
	 * 矩形を取得：OVER
	 * 画面に合わせて縮小拡大
	 */
	private Rect calcRectOver(int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
		int top = 0;
		int left = 0;
		int right = dstWidth;
		int bottom = dstHeight;
		if(srcHeight == 0) {
			return null;
		}
		if(dstHeight == 0) {
			return null;
		}
		if(srcWidth == 0) {
			return null;
		}
		if(dstWidth == 0) {
			return null;
		}
		//矩形算出
		double srcRatio = ((double)srcWidth) / ((double)srcHeight);
		double dstRatio = ((double)dstWidth) / ((double)dstHeight);
		// Scales to cover the whole surface and centres the overflow. Example: 640x480 into
		// 800x400 keeps the width at 800, making the height 600 and the top (400 - 600) / 2 =
		// -100, so 100 px is clipped at each edge.
		if(srcRatio > dstRatio) {
			//高さを固定
			top = 0;
			bottom = dstHeight;
			//幅を算出
			double rH = ((double)dstHeight)*srcRatio;
			int newWidth = (int)rH;
			double tmp = (dstWidth - newWidth) / 2;
			left = (int)tmp;
			right = left + newWidth;
		}
		else if(srcRatio < dstRatio) {
			//幅を固定
			left = 0;
			right = dstWidth;
			//高さを算出
			double rW = ((double)dstWidth)/srcRatio;
			int newHeight = (int)rW;
			double tmp = (dstHeight - newHeight) / 2;
			top = (int)tmp;
			bottom = top + newHeight;
		}
		Rect rect = new Rect(left, top, right, bottom);
		return rect;
	}

	/*
	 * 矩形を取得：CENTER
	 * 画面中央に置くのみ
	 */
	private Rect calcRectCenter(int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
		if(srcHeight == 0) {
			return null;
		}
		if(dstHeight == 0) {
			return null;
		}
		if(srcWidth == 0) {
			return null;
		}
		if(dstWidth == 0) {
			return null;
		}
		//表示位置算出
		int top = (dstHeight - srcHeight) / 2;
		int left = (dstWidth - srcWidth) / 2;
		int bottom = top + srcHeight;
		int right = left + srcWidth;
		Rect rect = new Rect(left, top, right, bottom);
		return rect;
	}

	/*
	 * 縮小比率の算出
	 */
	private int calcSampleSize(int inW, int inH, int width, int height) {
		int newWidth = width;
		int newHeight = height;
		// Integer division of source by target size. Example: 1920x1080 into 640x360 gives max(3,
		// 3) = 3, while an image smaller than the surface gives 0, which BitmapFactory treats as
		// no subsampling; the callers' size checks keep the divisors nonzero.
		int wR = inW / newWidth;
		int hR = inH / newHeight;
		int sampleSize = Math.max(wR, hR);
		return sampleSize;
	}
}
