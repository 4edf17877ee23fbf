/*
 * Reads the items a theme package offers for one ThemeType from one of three sources, tried in
 * order: a compiled XML resource named by the type, an XML file in its assets, then a string-array
 * resource. hasItems only checks that a source exists, and for assets it opens the file and parses
 * its first event. loadItems walks the chosen source and adds to the given list an icon entry per
 * resolvable drawable and a section per category. hasAppFilter does a similar existence check for
 * an app filter file.
 */
package app.launcher;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ThemeParser {
    static boolean hasItems(Resources themeRes, String packageName, ThemeType themeType) {
	// A type with no declared name skips the resource lookup; an id of 0 means the package has no
	// such XML resource.
	int declaredResId = themeType.declared != null ? themeRes.getIdentifier(
		themeType.declared, "xml", packageName) : 0;
	if (declaredResId == 0) {
	    if (themeType.assetName != null) {
		    InputStream in = null;
		    try {
			in = themeRes.getAssets().open(themeType.assetName);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(in, "UTF-8");
			// Reading one event proves the asset parses as XML. IO and parse errors are swallowed
			// so the array check below still runs.
			xpp.next();
			in.close();
			return true;
		    } catch (IOException e) {
		    } catch (XmlPullParserException e) {
		    } finally {
			closeQuietly(in);
		    }
	    }

	    if (themeType.arrayName != null) {
		int resId = themeRes.getIdentifier(themeType.arrayName, "array", packageName);
		if (resId != 0) {
		    return true;
		}
	    }
	    return false;
	}
	return true;
    }

    /**
     * Returns true only when at least one item entry was added; section headings alone don't
     * count.
     */
    static boolean loadItems(Resources themeRes, String packageName, ThemeType themeType, ThemePickerFragment.ThemeItemList mThemeItems) {
    	int resId = themeType.declared != null ? themeRes.getIdentifier(themeType.declared, "xml", packageName) : 0;
    	boolean hasItems = false;
    
    
    	XmlPullParser xpp = null;
    	InputStream in = null;
    	// A compiled resource yields an XmlResourceParser, which can read attributes as resource
    	// ids. An asset yields a plain pull parser, so canColor stays false and drawables are
    	// resolved by name.
    	if (resId != 0) {
    	    xpp = themeRes.getXml(resId);
    	} else if (themeType.assetName != null) {
    	    try {
    		in = themeRes.getAssets().open(themeType.assetName);
    		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
    		factory.setNamespaceAware(true);
    		xpp = factory.newPullParser();
    		xpp.setInput(in, "UTF-8");
    	    } catch (IOException e) {
    		// With xpp left null, the string-array branch below becomes the fallback.
    		xpp = null;
    	    } catch (XmlPullParserException e) {
    		xpp = null;
    	    }
    	}
    
    	XmlResourceParser xxpp = xpp instanceof XmlResourceParser ? (XmlResourceParser) xpp
    		: null;
    	if (xpp != null) {
    	    try {
    		// Starts from the parser's current event, so the START_DOCUMENT of a fresh asset
    		// parser is simply stepped over.
    		while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
    		    if (xpp.getEventType() == XmlPullParser.START_TAG) {
    			String tagName = xpp.getName();
    			if ("item".equals(tagName)) {
    			    int drawableId = 0;
        		    boolean canColor = false;
    			    if (xxpp != null) {
                                canColor = xxpp.getAttributeBooleanValue(null, "canColor", false);
        			    drawableId = xxpp.getAttributeResourceValue(null, "drawable", 0);
    			    }
    
    			    // Without a resource-valued drawable attribute, falls back to that attribute's
    			    // text, or to the first attribute when none is named drawable: <item
    			    // icon="ic_mail"/> looks up drawable ic_mail.
    			    if (drawableId == 0) {
        				String drawableName = xpp.getAttributeValue(null, "drawable");
        				if (drawableName == null && xpp.getAttributeCount() >= 1) {
        				    drawableName = xpp.getAttributeValue(0);
        				}
    
        				if (!TextUtils.isEmpty(drawableName)) {
        				    drawableId = themeRes
        					    .getIdentifier(drawableName, "drawable",
        						    packageName);
        				}
    			    }
    
    			    // Names that don't resolve in the package are skipped without notice.
    			    if (drawableId != 0) {
    				ThemePickerFragment.IconEntry e = new ThemePickerFragment.IconEntry(drawableId);
        			    e.isSelectable=canColor;
    				e.iconPackage = themeType.name();
    				// Pattern and wallpaper previews fill their cell by cropping.
    				if (themeType == ThemeType.PATTERN || themeType == ThemeType.WALLPAPER) {
    					e.scaleType = ImageView.ScaleType.CENTER_CROP;
    				}
    				mThemeItems.addItem(e);
    				hasItems = true;
    			    }
    			} else if ("category".equals(tagName)) {
    			    // A title given as a resource is read as a string. If that fails or no
    			    // resource is given, the raw attribute text is used, and an empty title adds
    			    // no section.
    			    int titleResId = xxpp != null ? xxpp.getAttributeResourceValue(null, "title", 0) : 0;
    			    String title = null;
    			    if (titleResId != 0) {
        				try {
        				    title = themeRes.getString(titleResId);
        				} catch (Resources.NotFoundException e) {
        				}
    			    }
                            if (title == null) {
        			    title = xpp.getAttributeValue(null, "title");
                            }
    			    if (!TextUtils.isEmpty(title)) {
    			    	mThemeItems.addSection(title);
    			    }
    			}
    		    } else if (xpp.getEventType() == XmlPullParser.END_TAG) {
    		    	
    		    } else {
    		    	
    		    }
    		    xpp.next();
    		}
    	    } catch (XmlPullParserException e) {
    		// A parse error ends the walk but keeps the items already added.
    		ErrorLogger.log(e);
    	    } catch (IOException e) {
    		ErrorLogger.log(e);
    	    }
        	if (xxpp != null) {
                    xxpp.close();
                }
    	} else if (themeType.arrayName != null) {
    	    resId = themeRes.getIdentifier(themeType.arrayName, "array", packageName);
    	    if (resId != 0) {
        		// An entry such as "CATEGORY/Flat" opens a section named Flat, and the full entry
        		// is then still looked up as a drawable name.
        		String[] drawables = themeRes.getStringArray(resId);
        		for (String drawableName : drawables) {
        		    if (TextUtils.isEmpty(drawableName)) {
        			continue;
        		    }
    
        		    if (drawableName.startsWith("CATEGORY/")) {
        		    	mThemeItems.addSection(drawableName.substring("CATEGORY/".length()));
        		    }
    
        		    int drawableId = themeRes.getIdentifier(drawableName,
        			    "drawable", packageName);
    
				// Unlike items from XML, array entries must also pass BitmapUtils.isUsable, and
				// isSelectable is never set on them.
				if (drawableId != 0
					&& BitmapUtils.isUsable(themeRes, drawableId)) {
					ThemePickerFragment.IconEntry e = new ThemePickerFragment.IconEntry(drawableId);
					e.iconPackage = themeType.name();
					if (themeType == ThemeType.PATTERN || themeType == ThemeType.WALLPAPER) {
						e.scaleType = ImageView.ScaleType.CENTER_CROP;
					}
					mThemeItems.addItem(e);
					hasItems = true;
				}
        		}
    	    }
    	}
    	// Closes the asset stream, if one was opened, whichever branch ran; closeQuietly ignores
    	// null and close errors.
    	closeQuietly(in);
    	return hasItems;
        }

    /**
     * True when the package has an appfilter XML resource, or an appfilter.xml asset whose first
     * event parses; a missing or unparsable asset gives false.
     */
    public static boolean hasAppFilter(Resources res, String packageName) {
	XmlPullParser xpp = null;
	boolean hasappfilters = true;

	int resId = res.getIdentifier("appfilter", "xml", packageName);
	if (resId == 0) {
	    InputStream in = null;
	    try {
		in = res.getAssets().open("appfilter.xml");
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		xpp = factory.newPullParser();
		xpp.setInput(in, "UTF-8");
		xpp.next();
		in.close();
	    } catch (IOException e) {
		hasappfilters = false;
	    } catch (XmlPullParserException e) {
		hasappfilters = false;
	    } finally {
		closeQuietly(in);
	    }
	}
	return hasappfilters;
    }

    private static void closeQuietly(InputStream in) {
	if (in != null) {
	    try {
		in.close();
	    } catch (IOException e) {
	    }
	}
    }
}
