/*
 * Resolves locations and free space on the device's shared external storage, using only static
 * methods. getFile joins the external storage root and a directory name, creates that directory
 * when the medium is mounted writable, and returns a child file in it. getSize reports free bytes,
 * choosing its method by API level. getDatabasePath uses the app-specific external files directory
 * instead and does no storage-state checks.
 */
package com.renvetro.everio_sync_v4.platform.storage;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.IOException;

/**
 * 外部ストレージ操作
 *
 */
public class ExternalStorage {

	/**
	 * 「/」
	 * 
	 */
	private static final String SLASH = "/";

    /**
     * コンストラクタ
     * 
     */
    private ExternalStorage() {
    	// Being private, the constructor keeps the class from being instantiated elsewhere.
    	super();
    }
    
    /**
     * 外部ストレージが読み書き可能な状態かを返します。
     * 
     * @return 読み書き可能な場合にtrueを返します。
     */
    private static boolean isWriteable() {
        // MEDIA_MOUNTED is the state for storage mounted with read/write access.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
    
    /**
     * 外部ストレージが読み込み可能な状態かを返します。
     * 
     * @return 読み込み可能な場合にtrueを返します。
     */
    private static boolean isReadable() {
        // A read-only mount counts as readable but not writable.
        return isWriteable() || Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment.getExternalStorageState());
    }
    
    /**
     * アプリが保存を許可された外部ストレージの領域を返します。
     * SDカードがない場合やスロットにカードが差し込まれていない場合等にnullを返します。
     * SDカードの読み書きが許可されていない場合にnullを返します。
     * 
     * @return 外部ストレージの許可された領域のファイル
     */
    private static File getRootDirectory() {
        File geted = null;
        // Any state other than mounted read/write gives null, so callers also get null on a
        // read-only medium.
        if (isWriteable()) {
        	geted = getExternalStorageDirectory();
        }
        return geted;
    }
    
    /**
     * 外部ストレージの空き容量を返します。
     * Android 10以降は固定値を返します。
     * それ以前は書き込み可能な場合のみ空き容量を返し、
     * それ以外の場合は0を返します。
     * 
     * @return 外部ストレージの空き容量
     */
    public static long getSize() {
    	long size = 0;
    	// From Android 10 the free space is not queried and a fixed value is reported.
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
    		size = getSizeForNewAPI();
    	} else {
    		size = getSizeForOldAPI();
    	}
    	return size;
    }

	public static long getSizeForNewAPI() {
		// The fixed value is Integer.MAX_VALUE, 2147483647 bytes.
		return 0x7FFFFFFFL;
	}
    
    public static long getSizeForOldAPI() {
        long bytes = 0;
        if (isWriteable()) {
        	File sdcard = getExternalStorageDirectory();
        	if (sdcard != null) {
        		StatFs statFs;
				try {
					// If the canonical path cannot be resolved, statFs stays null and the result
					// is 0.
					statFs = new StatFs(sdcard.getCanonicalPath());
				} catch (IOException e) {
					statFs = null;
				}
				if (statFs != null) {
	        		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
	        			// Free bytes are block size times available blocks, for example 4096 ×
	        			// 1000 = 4,096,000.
	        			bytes = statFs.getBlockSizeLong() * statFs.getAvailableBlocksLong();
	        		} else {
	        			// Both ints are widened before multiplying, so the product cannot overflow
	        			// int.
	        			bytes = (long)statFs.getBlockSize() * (long)statFs.getAvailableBlocks();
	        		}
	        	}
        	}
        }
        return bytes;
    }

	private static File getExternalStorageDirectory() {
		return Environment.getExternalStorageDirectory();
	}

    /**
     * 外部ストレージの指定名のディレクトリを返します。
     * ディレクトリが存在しない場合は作成します。
     * 
     * @param  name ディレクトリ名
     * @return 指定名のディレクトリ
     */
    private static File getDirectory(String name) {
        File geted = null;
        if (isReadable()) {
	        File root = getRootDirectory();
	        String path = null;
	        if (root != null) {
	            try {
	                path = root.getCanonicalPath();
	            } catch (IOException e) {
	                path = null;
	            }
	        }
	        if (path != null) {
	        	// A trailing slash is added only when missing, so "/storage/emulated/0" and
	        	// "/storage/emulated/0/" both become "/storage/emulated/0/" before name is
	        	// appended.
	        	if (!SLASH.equals(path.substring(path.length() - 1))) {
	        		path = path.concat(SLASH);
	        	}
	            geted = new File(path.concat(name));
	            if (!geted.exists()) {
	                if (isWriteable()) {
	                	try {
	                		// A SecurityException here makes the method return null.
	                		geted.mkdirs();
	                	} catch (SecurityException e) {
	                		geted = null;
	                	}
	                } else {
	                	geted = null;
	                }
	            }
	        }
        }
        return geted;
    }
    
    /**
     * 外部ストレージに保存するファイルを返します。
     * 
     * @param  dirname ディレクトリ名
     * @param  filename ファイル名
     * @return 外部ストレージに保存するファイル
     */
    public static File getFile(String dirname, String filename) {
        File geted = null;
        // The result is null whenever the directory could not be resolved.
        File dir = getDirectory(dirname);
        if (dir != null) {
            geted = new File(dir, filename);
        }
        return geted;
    }
    
	public static File getDatabasePath(Context context, String dirname, String filename) {
		// The file goes directly in the directory returned by getExternalFilesDir(null).
		File file_path = context.getExternalFilesDir(null);
		File db_path = new File(file_path , filename);
		return  db_path;
	}
}
