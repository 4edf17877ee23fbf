/*
 * Image view that loads URI images for widget remote views, with caching and optional background
 * loading. setImageURI skips repeated URIs and cancels any earlier load. It also flags the widget
 * host when a file URI can't be read without storage permission. setImageUriImpl then tries the
 * static caches, loads synchronously through ImageView, or starts a UriLoadTask for content, file
 * and scheme-less URIs. Resource URIs go into a permanent cache and other URIs into a one-minute
 * cache, whose entries are checked against the file's last-modified time. Each load task holds the
 * view weakly and delivers only if it is still the view's pendingLoad, so the newest request wins.
 */
package app.launcher;

import android.Manifest;
import android.annotation.SuppressLint;
import android.appwidget.AppWidgetHostView;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.RemotableViewMethod;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

public class UriImageView extends ImageView {
	
	/**
	 * Cache for drawables that don't come from resources, stored as ConstantState with soft values
	 * and set to expire after one minute. One ConstantState can hand out a separate drawable to
	 * each view that shows the same URI.
	 */
	private static MemoryCache<Uri, Drawable.ConstantState> cache = MemoryCacheBuilder.newBuilder()
			.softValues()
			.expireAfter(1, TimeUnit.MINUTES)
			.build();
	/**
	 * Holds only android.resource drawables and has no time expiry. It is emptied by clearCache,
	 * or for one host by clearCacheForHost.
	 */
	private static MemoryCache<Uri, Drawable.ConstantState> permanentCache = MemoryCacheBuilder.newBuilder()
			.softValues()
			.build();

	/**
	 * Maps a cached ConstantState to its source file's last-modified time. The weak keys let an
	 * entry go once its state is collected. The map is used from load tasks' background threads,
	 * so every access here synchronizes on it.
	 */
	private static WeakHashMap<Drawable.ConstantState, Long> lastModifiedMap = new WeakHashMap<Drawable.ConstantState, Long>();

	/**
	 * The one load whose result this view will accept. deliverResult compares it by identity, and
	 * cancelPendingLoad clears it.
	 */
	UriLoadTask pendingLoad = null;
	/**
	 * The parent chain is walked only on the first attach. Later attaches keep the earlier answer,
	 * even if the view has been moved.
	 */
	boolean firstAttach = true;
	boolean insideListParent = false;
	private Uri currentUri = null;
	/**
	 * Copied into each task when the task is created, so changing it only affects later loads.
	 */
	public boolean keepPlaceholder = false;
	
	public static void clearCache() {
		permanentCache.clear();
	}
	
	public static void clearCacheForHost(String host) {
		// Removes permanent entries whose URI host equals host; for android.resource URIs, that
		// host is the package. A null or empty host does nothing.
		if (TextUtils.isEmpty(host)) return;
		for (Iterator<Uri> iterator = permanentCache.asMap().keySet().iterator(); iterator.hasNext(); ) {
			if (host.equals(iterator.next().getHost())) {
				iterator.remove();
			}
		}
	}

	public UriImageView(Context context, AttributeSet attrs, boolean insideListParent) {
		super(context, attrs);
		
		this.insideListParent = insideListParent;
	}

	@Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        
        if(firstAttach) {
	        firstAttach = false;
	        ViewParent parent = getParent();
	        // Walks up the parents until it finds a list-like one: an AbsListView, or a
	        // remote-views frame layout or adapter as detected through ReflectionHelpers. An
	        // AppWidgetHostView ends the search first and leaves the constructor's value.
	        while(parent instanceof ViewGroup) {
	        	if(
	        			parent instanceof AbsListView || 
	        			ReflectionHelpers.RemoteViewsFrameLayoutAccessor.isRemoteViewsFrameLayout(parent) ||
            			ReflectionHelpers.RemoteViewsAdapterAccessor.isRemoteViewsAdapter(parent)) {
	        		this.insideListParent = true;
	        		break;
	        	} else if(parent instanceof AppWidgetHostView) {
	        		break;
	        	} else
	        		parent = parent.getParent();
	        }
        }
    }
	
	private void cancelPendingLoad() {
		// Clearing currentUri means the next setImageURI call will load again, even with the same
		// URI.
		currentUri = null;
		if(pendingLoad != null) {
			pendingLoad.cancel(true);
			pendingLoad = null;
		}
	}

	private void setImageUriAndCacheResult(Uri uri) {
		// Synchronous path: ImageView resolves the URI on the calling thread. Afterwards, a
		// resource drawable is cached permanently when caching is on.
		super.setImageURI(uri);
		
		if (BadgePrefs.DEFAULT.cacheWidgetDrawables && uri != null && ContentResolver.SCHEME_ANDROID_RESOURCE.equals(uri.getScheme())) {
			Drawable drawable = getDrawable();
			if(drawable != null)
				cacheDrawable(uri, drawable, 0);
		}
		
		onDrawableChanged(getDrawable());
	}
	
	private static void cacheDrawable(Uri uri, Drawable drawable, long lastModified) {
	    if(uri == null || drawable == null) return;
	    String uriScheme = uri.getScheme();
	    String uriPath = uri.getPath();
	    // No caching for a file or scheme-less URI whose path contains one particular package
	    // name. Anything else goes to the permanent cache if it is an android.resource URI, and to
	    // the expiring cache otherwise. A drawable without a ConstantState isn't cached.
	    if((uriScheme != null && !"file".equals(uriScheme)) || (uriPath == null) || (!uriPath.contains("com.Elecont.WeatherClock"))) {
		    if(ContentResolver.SCHEME_ANDROID_RESOURCE.equals(uri.getScheme())) {
		        Drawable.ConstantState cs = drawable.getConstantState();
		        if(cs != null) permanentCache.put(uri, cs);
		    } else {
		        Drawable.ConstantState cs = drawable.getConstantState();
		        if(cs != null) {
		            cache.put(uri, cs);
		            // A lastModified of 0 stores no timestamp, so such entries are never checked
		            // for staleness; the resource path always passes 0.
		            if(lastModified != 0) {
		                synchronized(lastModifiedMap) {
		                    lastModifiedMap.put(cs, lastModified);
		                }
		            }
		        }
		    }
	    }
	}
	
	@Override
	@RemotableViewMethod
	public void setImageURI(Uri uri) {
		// The same reference or an equal URI returns at once, keeping the current image and any
		// running load. Two nulls also match.
		if(currentUri == uri || (uri != null && currentUri != null && uri.equals(currentUri)))
			return;
		
		cancelPendingLoad();
		currentUri = uri;
		
		// On Marshmallow and later, if READ_EXTERNAL_STORAGE isn't granted and a file URI can't be
		// read, the enclosing widget host is told it needs storage permission. Loading still goes
		// on afterwards.
		if(BuildVersionFlags.isMarshmallow) {
			if(uri != null && ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
				if(android.support.v4.content.ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					File file = new File(uri.getPath());
					if(!file.canRead()) {
						IntentLogger.verbose("Nova.AppWidget", "can't read for widget " + LauncherWidgetHostView.findHostView(getParent()));
						LauncherWidgetHostView host = LauncherWidgetHostView.findHostView(getParent());
						if(host != null) {
							host.setNeedStoragePermission(true);
						}
					}
				}
			}
		}
		
		setImageUriImpl(uri);
	}
	
	private void setImageUriImpl(Uri uri) {
		if(BadgePrefs.DEFAULT.cacheWidgetDrawables && uri != null) {
			Drawable.ConstantState cs = null;
			// Resource URIs are looked up only in the permanent cache, and all others only in the
			// expiring cache.
			if(ContentResolver.SCHEME_ANDROID_RESOURCE.equals(uri.getScheme())) {
				cs = permanentCache.get(uri);
			} else {
				cs = cache.get(uri);
				Long lastModified;
				synchronized(lastModifiedMap) {
					lastModified = lastModifiedMap.get(cs);
				}
				// If the stored timestamp differs from the file's current one, the file has
				// changed since it was cached, so the cached state is dropped. Example: cached
				// with time t1 and rewritten at t2, so t1 != t2, cs becomes null and the image
				// loads again.
				if(lastModified != null) {
					File f = new File(uri.getPath());
					if(lastModified != f.lastModified()) {
						IntentLogger.verbose("Nova.AppWidget", "Ignoring cache for outdated reference");
						cs = null;
					}
				}
			}
			// Each view gets its own drawable made from the shared state.
			Drawable d = cs != null ? cs.newDrawable() : null;
			if(d != null) {
				setImageDrawable(d);
				return;
			}
		}

		// Background loading is controlled by asyncListImageLoading for list children and by
		// asyncWidgetImageLoading for other views.
		boolean instantModeEnabled = this.insideListParent
				? BadgePrefs.DEFAULT.asyncListImageLoading
				: BadgePrefs.DEFAULT.asyncWidgetImageLoading;

		// These always load synchronously: a null URI, a URI with no path, and paths containing
		// either of two particular package names. The null check comes first, so getPath is never
		// called on null.
		boolean instantModeDisabled =
				(uri == null) ||
				(uri.getPath() == null) ||
				uri.getPath().contains("com.anddoes.fancywidgets") || uri.getPath().contains("com.marooned.mclock");
		
		if((!instantModeEnabled) || instantModeDisabled) {
			setImageUriAndCacheResult(uri);
			return;
		}
		
		// Resource URIs load synchronously, so their drawable can go into the permanent cache.
		if(ContentResolver.SCHEME_ANDROID_RESOURCE.equals(uri.getScheme())) {
			setImageUriAndCacheResult(uri);
			return;
		}

		String scheme = uri.getScheme();
		if("content".equals(scheme) || "file".equals(scheme) || TextUtils.isEmpty(scheme)) {
			if(insideListParent) {
				// Inside a list the old image is cleared while the new one loads. Outside a list
				// the old image stays until the result arrives.
				setImageDrawable(null);
			}
			
			pendingLoad = new UriLoadTask(this, uri);
			pendingLoad.execute();
		} else {
			// Any other scheme is handed to ImageView's own handling, on this thread.
			super.setImageURI(uri);
		}
	}
	
	@Override
	@RemotableViewMethod
	public void setImageResource(int resId) {
		// Setting a resource or bitmap directly replaces any URI load. Cancelling drops both
		// currentUri and the pending task.
		cancelPendingLoad();
		
		super.setImageResource(resId);
		
		onDrawableChanged(getDrawable());
	}
	
	@Override
	public void setImageDrawable(Drawable drawable) {
		// Doesn't cancel pendingLoad, because both deliverResult and the cache path come through
		// here. A direct call can therefore be overwritten later by a load that is still running.
		super.setImageDrawable(drawable);
		onDrawableChanged(drawable);
	}
	
	@Override
	@RemotableViewMethod
	public void setImageBitmap(Bitmap bm) {
		cancelPendingLoad();
		
		super.setImageBitmap(bm);
		
		onDrawableChanged(getDrawable());
	}

	@Override
	@RemotableViewMethod
	public void setBackgroundResource(int resid) {
		super.setBackgroundResource(resid);
	}

	@SuppressLint("SdCardPath")
	public void onDrawableChanged(Drawable drawable) {
	}
	
	static final class UriLoadTask extends AsyncTask<Void, Void, Drawable> {
		WeakReference<UriImageView> viewRef;
		final Uri uri;
		final boolean listChild;
		final boolean keepPlaceholder;
		
		/**
		 * Returned when decoding fails. It draws nothing and is only compared by identity in
		 * onPostExecute, so it is never set on the view.
		 */
		static final Drawable placeholder = new Drawable() {

			@Override
			public void draw(Canvas canvas) {
			}

			@Override
			public void setAlpha(int alpha) {
			}

			@Override
			public void setColorFilter(ColorFilter cf) {
			}

			@Override
			public int getOpacity() {
				return 0;
			}
			
		};
		
		/**
		 * insideListParent and keepPlaceholder are read here at creation, so later changes to the
		 * view don't affect this task.
		 */
		UriLoadTask(UriImageView view, Uri uri) {
			this.viewRef = new WeakReference<UriImageView>(view);
			this.uri = uri;
			this.listChild = view.insideListParent;
			this.keepPlaceholder = view.keepPlaceholder;
		}
		
		private final Context getContext() {
		    if(viewRef == null) return null;
		    UriImageView view = viewRef.get();
		    if(view == null) return null;
		    return view.getContext();
		}
		
		private final void deliverResult(Drawable drawable) {
			// Cancelled tasks deliver nothing.
			if(isCancelled()) return;
			if(viewRef != null) {
			    UriImageView view = viewRef.get();
			    // The identity check drops results from a task that has since been replaced, or
			    // cleared by cancelPendingLoad.
			    if(view != null && view.pendingLoad == UriLoadTask.this) {
			    	view.setImageDrawable(drawable);
			    }
			}
		}

        @Override
        public Drawable doInBackground(Void... unused) {

            Uri finalUri = uri;
            if(isCancelled()) return null;
            Drawable drawable = null;

            try {
                // Waits until UiLock reports idle. If the thread is interrupted, for example by
                // cancel(true), the task ends with null.
                UiLock.waitForIdle("ProxyImageView doInBackground");
            } catch (InterruptedException ex) {
                return null;
            }

            if(isCancelled()) return null;

            long lastModifiedTime = 0;
			String scheme = finalUri.getScheme();
			
            // Content and file URIs open through the ContentResolver. Only a scheme-less URI can
            // reach the else branch, because setImageUriImpl starts tasks for content, file and
            // empty schemes only.
            if("content".equals(scheme) || ContentResolver.SCHEME_FILE.equals(scheme)) {
            	if(getContext() == null || isCancelled()) return null;
            	BufferedInput input = null;
                
                if(ContentResolver.SCHEME_FILE.equals(scheme)) {
            		File file = new File(finalUri.getPath());
            		// Only file URIs record a timestamp. Content URIs keep 0, so their cache
            		// entries are never checked for staleness.
            		lastModifiedTime = file.lastModified();
            	}
                
                BitmapFactory.Options opts = null;
                try {
                    ContentResolver cr = getContext().getContentResolver();
                    input = new BufferedInput(cr.openInputStream(finalUri));
                    opts = new BitmapFactory.Options();
                    // read the bounds first so a pooled bitmap of the same size can be reused
                    opts.inJustDecodeBounds = true;
                    // mark lets reset return to the start after the bounds pass. That pass must
                    // read no more than 32 * 1024 = 32768 bytes, otherwise the failure is caught
                    // and logged below.
                    input.mark(32 * 1024);
                    BitmapFactory.decodeResourceStream(null, null, input, null, opts);
                    opts.inJustDecodeBounds = false;
                    input.reset();
					// The scratch buffer comes from a pool, and the finally block returns it even
					// when decoding throws.
					opts.inTempStorage = ByteArrayPool.obtain();
					
	                opts.inBitmap = BitmapPool.obtain(opts.outWidth, opts.outHeight);
                    
                    drawable = Drawable.createFromResourceStream(null, null, input, null, opts);
                } catch(Throwable t) {
					IntentLogger.warnThrowable("Nova.AppWidget", "Unable to open content: " + finalUri, t);
                } finally {
                    if(input != null) {
                        try {
                            input.close();
                        } catch(IOException ex) {
                            ErrorLogger.log(ex);
                        }
                    }
                    if(opts != null && opts.inTempStorage != null) {
                        ByteArrayPool.release(opts.inTempStorage);
                        opts.inTempStorage = null;
                    }
                }
            } else {
            	if(isCancelled()) return null;
				// The whole URI string is used as a path. For a scheme-less URI, that string is
				// just the path.
				String filePath = finalUri.toString();
				try{
					lastModifiedTime = new File(filePath).lastModified();
					drawable = Drawable.createFromPath(filePath);
				} catch(Throwable t){
					IntentLogger.warnThrowable("Nova.AppWidget", "Unable to open content: " + finalUri, t);
				}
            }
            
            // A failure becomes the placeholder and isn't cached. A successful decode is cached
            // together with its timestamp when caching is on.
            if(drawable == null) {
                System.out.println("resolveUri failed on bad bitmap uri: " + finalUri);
                drawable = placeholder;
            } else {
            	if(BadgePrefs.DEFAULT.cacheWidgetDrawables)
            		cacheDrawable(finalUri, drawable, lastModifiedTime);
            }
            return drawable;
        }

        @Override
        public void onPostExecute(Drawable drawable) {
            // A failed load clears the image of a standalone view. List children stay as they are,
            // because setImageUriImpl already blanked them.
            if(drawable == placeholder) {
                if(!listChild) {
                    deliverResult(null);
                }
            } else {
                deliverResult(drawable);
            }
        }
	}
}
