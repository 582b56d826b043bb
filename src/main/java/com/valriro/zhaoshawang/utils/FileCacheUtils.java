/*
 * Lazily created singleton that saves objects with Java serialization in the app's cache
 * directory. writeObjectToFile replaces the file named by the key. readObjectFromFile returns the
 * deserialized object, or null when the file is missing or reading fails. Write failures show a
 * toast instead of throwing.
 */
package com.valriro.zhaoshawang.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Serialized objects are cached under cacheDir/valriro, one file per method key.
 */
public class FileCacheUtils {

	private final static String HTTP_JSON_CACHE = "valriro";
	
	private static FileCacheUtils instance;
	
	private File rootDir;
	private Context context;
	
	private FileCacheUtils(Context context) {
		this.context = context;
		rootDir = new File(context.getCacheDir(), HTTP_JSON_CACHE);
		if (!rootDir.exists()) {
			rootDir.mkdir();
		}
	}
	
	/**
	 * Later calls ignore their context argument; the instance keeps the one passed first.
	 */
	public static FileCacheUtils getInstance(Context context){
		if(instance == null)
			instance = new FileCacheUtils(context);
		return instance;
	}
	
	/**
	 * 写Object到文件
	 */
	public void writeObjectToFile(String method, Object object) {
		if (rootDir == null) {
			ToastUtil.showText(context, "缓存目录不存在");
			return;
		} else {
			File file = new File(rootDir, method);
			// The old file is removed first, so a failed write leaves no stale entry, only a
			// missing or partial file.
			if (file.exists()) {
				file.delete();
			}
			ObjectOutputStream objectOutputStream = null;
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(file);
				objectOutputStream = new ObjectOutputStream(out);
				// Every object in the graph must be Serializable. Otherwise
				// NotSerializableException, an IOException, is thrown and the failure toast
				// appears.
				objectOutputStream.writeObject(object);
				objectOutputStream.flush();
				objectOutputStream.close();

			} catch (IOException e) {
				e.printStackTrace();
				ToastUtil.showText(context, "缓存失败");
				return;
			} finally {
				try {
					// Closing out again after the object stream closed it does no harm. This close
					// covers the case where creating the object stream threw.
					if (out != null)
						out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 从文件中读取Object
	 */
	public Object readObjectFromFile(String method) {
		if (rootDir == null) {
			ToastUtil.showText(context, "缓存目录不存在");
			return null;
		} else {
			Object object = null;
			File file = new File(rootDir, method);

			if (file.exists()) {
				ObjectInputStream objectInputStream = null;
				FileInputStream in = null;
				try {
					in = new FileInputStream(file);
					objectInputStream = new ObjectInputStream(in);
					// The stored class must still load and be compatible. Otherwise the exception
					// is printed and null is returned, and callers must cast the result
					// themselves.
					object = objectInputStream.readObject();
					objectInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				} finally {
					try {
						if (in != null)
							in.close();
					} catch (IOException e) {
					}
				}
				return object;
			}
		}
		return null;
	}
	
}
