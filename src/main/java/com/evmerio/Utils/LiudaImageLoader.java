/*
 * Each display call first goes through loader, which initialises the shared ImageLoader with a
 * default configuration the first time any view is shown, then passes the URI and one of three
 * option sets. All sets come from builder, so they share memory and disk caching, EXIF rotation
 * and ARGB_8888 bitmaps; they differ only in their displayer: plain, darkened or rounded.
 * roundOptions is the only set that changes, and getDisplayImageOptions replaces it for every
 * later setImageRound call on this instance.
 */
package com.evmerio.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Shows images through Universal Image Loader, which it initialises on first use (the app has no
 * Application class). URIs may be http(s)://, file://, or drawable://<resource id>.
 */
public class LiudaImageLoader {
	/** Corner radius of round images until getDisplayImageOptions sets another. */
	private static final int DEFAULT_RADIUS = 300;
	private static LiudaImageLoader instance;

	private final DisplayImageOptions options = builder().build();
	private final DisplayImageOptions dimOptions = builder().displayer(new DimDisplayer()).build();
	private DisplayImageOptions roundOptions;

	public static synchronized LiudaImageLoader getInstance() {
		if (instance == null)
			instance = new LiudaImageLoader();
		return instance;
	}

	public LiudaImageLoader() {
		// Fills roundOptions so that setImageRound works before any radius has been chosen.
		getDisplayImageOptions(DEFAULT_RADIUS);
	}

	/** Sets (and returns) the options used by setImageRound: corners rounded by radius pixels. */
	public DisplayImageOptions getDisplayImageOptions(int radius) {
		roundOptions = builder().displayer(new RoundedBitmapDisplayer(radius)).build();
		return roundOptions;
	}

	public void setImage(String uri, ImageView view) {
		if (view != null)
			loader(view).displayImage(uri, view, options);
	}

	public void setImageRound(String uri, ImageView view) {
		if (view != null)
			loader(view).displayImage(uri, view, roundOptions);
	}

	/** Shows the image darkened, as a background for text laid over it. */
	public void setImage_Dim(ImageView view, String uri) {
		if (view != null)
			loader(view).displayImage(uri, view, dimOptions);
	}

	/** Shows the progress bar while the image loads and hides it once loading ends. */
	public void setImagePressBar(ImageView view, String uri, final ProgressBar bar) {
		if (view == null)
			return;
		// Each way loading can end (failed, complete, cancelled) hides the bar, so it does not
		// stay visible after loading stops.
		loader(view).displayImage(uri, view, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View v) {
				show(bar, View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View v, FailReason reason) {
				show(bar, View.GONE);
			}

			@Override
			public void onLoadingComplete(String imageUri, View v, Bitmap image) {
				show(bar, View.GONE);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View v) {
				show(bar, View.GONE);
			}
		});
	}

	private static void show(ProgressBar bar, int visibility) {
		if (bar != null)
			bar.setVisibility(visibility);
	}

	private static DisplayImageOptions.Builder builder() {
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.ARGB_8888);
	}

	private static ImageLoader loader(View view) {
		ImageLoader loader = ImageLoader.getInstance();
		// The class lock keeps two threads from both finding the loader uninitialised and both
		// calling init.
		synchronized (LiudaImageLoader.class) {
			if (!loader.isInited()) {
				// The application context keeps the long-lived loader from holding a screen; the
				// view's own context is used when getApplicationContext returns null.
				Context app = view.getContext().getApplicationContext();
				loader.init(ImageLoaderConfiguration.createDefault(app != null ? app : view.getContext()));
			}
		}
		return loader;
	}

	private static class DimDisplayer implements BitmapDisplayer {
		@Override
		public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
			// The bitmap is set first, so the image appears whatever kind of view is wrapped.
			imageAware.setImageBitmap(bitmap);
			View view = imageAware.getWrappedView();
			// Only an ImageView can take the colour filter; other wrapped views show the image
			// without darkening. The filter draws a translucent black over the image's opaque
			// pixels (SRC_ATOP).
			if (view instanceof ImageView)
				((ImageView) view).setColorFilter(0x66000000, PorterDuff.Mode.SRC_ATOP);
		}
	}
}
