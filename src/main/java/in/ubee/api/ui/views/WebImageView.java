package in.ubee.api.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import in.ubee.api.UbeeClient;
import in.ubee.api.private_.ErrorReporter;
import in.ubee.api.private_.MemoryCache;
import in.ubee.api.private_.NamedThreadFactory;
import in.ubee.resources.exception.UbeeException;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Subclass of {@link ImageView} that loads images in background
 * 
 * @see UbeeClient#requestBitmap(String, String)
 * 
 */
public class WebImageView extends ImageView {

	/**
	 * Loads images on a background pool and caches them in memory. Each view shows only the result
	 * for its latest URL.
	 */
	@SuppressWarnings("unused")
	private static final String TAG = "WebImageView";

	/**
	 * Shared by all instances. The queue is unbounded, so the pool never grows past its single
	 * core thread and requests run one at a time.
	 */
	private static final ThreadPoolExecutor THREAD_POOL;

	private boolean isAttachedToWindow;
	
	private MemoryCache mMemoryCache;

	private Runnable mLoadTask,mPendingAction;

	private String mImageUrl;

	private Drawable mPlaceHolder;

	static {
		THREAD_POOL = new ThreadPoolExecutor(1, 4, 0L,
				TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(),
				new NamedThreadFactory("Ubee ImageLoader Thread"));
	}

	public WebImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public WebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WebImageView(Context context) {
		super(context);
		init();
	}

	private void init() {
		setAdjustViewBounds(true);
		mMemoryCache = MemoryCache.getInstance();
		// The placeholder is whatever drawable was set at construction, for example from the
		// layout, and is null if none was set.
		mPlaceHolder = getDrawable();
	}

	
	/**
	 * Calls
	 * {@link #setImageUrl(String, String, boolean)}
	 * with the url as <b>storeName</b>
	 * 
	 * @param url
	 * @param showPlaceHolder
	 */
	public void setImageUrl(String url, boolean showPlaceHolder) {
		setImageUrl(url, url, showPlaceHolder);
	}

	/**
	 * Calls
	 * {@link #setImageUrl(String, String, boolean)}
	 * with the url as <b>storeName</b> and <b>showPlaceHolder = </b> true
	 * 
	 * @param url
	 */
	public void setImageUrl(String url) {
		setImageUrl(url, url, true);
	}

	/**
	 * Update the {@link WebImageView} with the image of the given url,
	 * taken from the memory cache or requested in background.
	 * 
	 * @param url - URL of the image
	 * @param storeName - name passed along with the request
	 * @param showPlaceHolder - if true shows a place holder while it downloads 
	 * actual image, hides the imageview otherwise
	 */
	public void setImageUrl(final String url, final String storeName, boolean showPlaceHolder) {

		// Set before anything else so that callbacks for older URLs see the mismatch and drop
		// their bitmap.
		mImageUrl = url;

		// Drops the previous pending request before queuing a new one
		THREAD_POOL.remove(mLoadTask);
		
		Bitmap bitmap = mMemoryCache.get(url);
		
		if(bitmap != null){
			setImageBitmap(bitmap);
			// An earlier URL may have hidden the view.
			setVisibility(View.VISIBLE);
		}else{
			if (mPlaceHolder != null && showPlaceHolder) {
				setImageDrawable(mPlaceHolder);
				setVisibility(View.VISIBLE);
			} else {
				// The view stays hidden until a bitmap arrives. A null or failed download leaves
				// it hidden.
				setVisibility(View.INVISIBLE);
			}
		
			mLoadTask = new Runnable() {
				
				public void run() {
	
					try {
						final Bitmap bitmap = UbeeClient.getInstance(getContext()).requestBitmap(url, storeName);
						if (bitmap != null) {
							post(new Runnable() {
		
								public void run() {
									if (url.equals(mImageUrl)) {
										// The cache returns the bitmap to display, which may be a
										// resized copy.
										Bitmap resizedBitmap = mMemoryCache.put(url, bitmap,WebImageView.this);
										setImageBitmap(resizedBitmap);
										setVisibility(View.VISIBLE);
									}
								}
							});
						}
					}catch(UbeeException e){
						ErrorReporter.report(e);
					} catch (Throwable e) {
						ErrorReporter.report(getContext(), "WebImageView",e);
					}
				}
			};
			THREAD_POOL.submit(mLoadTask);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		isAttachedToWindow = true;
		// Runs the one action saved while the view was detached.
		if (mPendingAction != null) {
			super.post(mPendingAction);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		isAttachedToWindow = false;
		super.onDetachedFromWindow();
	}

	@Override
	public boolean post(Runnable action) {
		boolean result;
		if (isAttachedToWindow) {
			result = super.post(action);
		} else {
			// Only the latest action is kept while detached, and earlier ones are dropped. The
			// call still reports true.
			mPendingAction = action;
			result = true;
		}
		return result;
	}
}
