package app.launcher;

/**
 * Something bound to one API, whose key identifies its connection result.
 */
public interface HasApiKey<O extends com.google.android.gms.common.api.Api.ApiOptions> {
    ApiKey<O> getApiKey();
}
