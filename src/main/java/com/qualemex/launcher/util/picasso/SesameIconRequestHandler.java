package com.qualemex.launcher.util.picasso;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;
import java.io.InputStream;

/**
 * Lets the drawer search's Picasso load the icons the Sesame provider names. uri(Uri) wraps a
 * local icon URI (content, android.resource or file) in this handler's own scheme, and the
 * handler reads it through the ContentResolver, which serves all three. Web URIs are left to
 * Picasso's network handler.
 */
public final class SesameIconRequestHandler extends RequestHandler {
    private static final String SCHEME = "searchicon";
    private static final String PARAM_SOURCE = "source";

    private final Context context;

    public SesameIconRequestHandler(final Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The URI to hand Picasso for an icon URI of the provider; http and https come back as
     * they are.
     */
    public static Uri uri(final Uri source) {
        final String scheme = source.getScheme();
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)
                || ContentResolver.SCHEME_ANDROID_RESOURCE.equals(scheme)
                || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return new Uri.Builder().scheme(SCHEME).authority("icon")
                    .appendQueryParameter(PARAM_SOURCE, source.toString()).build();
        }
        return source;
    }

    @Override
    public boolean canHandleRequest(final Request data) {
        return data.uri != null && SCHEME.equals(data.uri.getScheme());
    }

    @Override
    public Result load(final Request request, final int networkPolicy) throws IOException {
        final String source = request.uri.getQueryParameter(PARAM_SOURCE);
        if (source == null) {
            throw new IOException("No icon source in " + request.uri);
        }
        final InputStream stream = context.getContentResolver().openInputStream(Uri.parse(source));
        if (stream == null) {
            throw new IOException("Cannot open " + source);
        }
        return new Result(stream, Picasso.LoadedFrom.DISK);
    }
}
