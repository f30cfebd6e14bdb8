/*
 * An Application subclass that, on creation, stores itself for static access and applies server
 * settings. It then loads a JSON menu definition from assets and builds a Volley request queue
 * plus an image loader backed by an in-memory bitmap cache. When external storage is mounted it
 * also prepares a cache folder there, which getCacheDir returns in place of the platform cache. A
 * static foreground flag is set through markForeground and markBackground and read through
 * isForeground.
 */
package com.norbetix.xmw.app;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.LruCache;

import app.dratetor.draw.MenuItem2;
import app.dratetor.net.CustomSSLSocketFactory;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class AppController extends Application
{
	public static final String TAG = AppController.class.getSimpleName();
	public static File cacheDir;
	public static File imageDir;
	private static AppController instance;
	private static boolean foreground = false;
	private static JSONObject menuConfig;
	private RequestQueue requestQueue;
	private ImageLoader imageLoader;
	private AppObservable observable;

	public static void markBackground()
	{
		foreground = false;
	}

	public static void markForeground()
	{
		foreground = true;
	}

	public static synchronized Context getAppContext()
	{
		// Valid only after onCreate has set instance; called earlier, it throws
		// NullPointerException.
		return instance.getApplicationContext();
	}

	public static synchronized AppController getInstance()
	{
		return instance;
	}

	public static boolean isForeground()
	{
		return foreground;
	}

	public RequestQueue getRequestQueue()
	{

		// Created lazily on first use; onCreate triggers this when it builds the image loader.
		if (requestQueue == null)
		{
			requestQueue = Volley.newRequestQueue(getApplicationContext());
		}

		return requestQueue;
	}

	public String readAssetFile(String fileName)
	{
		BufferedReader reader = null;
		StringBuffer sb = new StringBuffer();
		InputStream is = null;
		try
		{
			is = getAssets().open(fileName);
			reader = new BufferedReader(new InputStreamReader(is));
			String mLine;
			while ((mLine = reader.readLine()) != null)
			{
				// readLine drops line endings, so a file holding "a", a newline and "b" yields
				// "ab".
				sb.append(mLine);
			}
		} catch (IOException e)
		{
			// On a read error the text gathered so far is returned, which may be empty.
			e.printStackTrace();
		} finally
		{
			if (reader != null)
			{
				try
				{
					reader.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}

			if (is != null)
			{
				try
				{
					is.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return sb.toString();
	}

	@Override
	public File getCacheDir()
	{
		// Falls back to the platform cache when no external cache folder was set up or its
		// creation failed.
		if (cacheDir != null)
			return cacheDir;
		else
			return super.getCacheDir();
	}

	public void registerObservable(MenuItem2 item) {
		if (observable != null)
			throw null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		instance = this;
		com.norbetix.xmw.constants.XmwcsConstant.applyServerSetting(this);

		try
		{
			// Any read or parse error is swallowed, leaving menuConfig unchanged.
			menuConfig = new JSONObject(readAssetFile("menu.txt"));
		} catch (Exception e)
		{
		}
		try
		{
			HttpsURLConnection.setDefaultSSLSocketFactory(new CustomSSLSocketFactory());
		} catch (Exception e)
		{
		}
		imageLoader = new ImageLoader(getRequestQueue(),
				new ImageLoader.ImageCache()
				{
					// With LruCache's default size of 1 per entry, this holds at most 20 bitmaps
					// and evicts the least recently used.
					private final LruCache<String, Bitmap>
							bitmapCache
							=
							new LruCache<String, Bitmap>(
									20);

					@Override
					public Bitmap getBitmap(String url)
					{
						return bitmapCache.get(url);
					}

					@Override
					public void putBitmap(String url, Bitmap bmp)
					{
						bitmapCache.put(url, bmp);
					}
				}
		);

		//initialize cache directory
		if (Environment.MEDIA_MOUNTED.equals(
				Environment.getExternalStorageState()))
		{
			File rootDir = Environment.getExternalStorageDirectory();
			if (rootDir != null)
				imageDir = new File(rootDir.getAbsolutePath() + File
						.separator +
						"Android" + File.separator + "data" + File
						.separator + getPackageName() + File.separator +
						"urendImages");
			if (imageDir != null)
			{
				cacheDir =
						new File(imageDir.getAbsolutePath()
								+ File.separator + "cache");
				// If the folder is missing and cannot be created, cacheDir is reset to null so
				// getCacheDir uses the platform cache.
				if (!cacheDir.exists())
					if (!cacheDir.mkdirs())
						cacheDir = null;
			}
		}
	}
}
