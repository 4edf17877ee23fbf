/*
 * Declares the sign-in Api objects that a GoogleApiClient can be set up with. Each Api pairs a
 * name with the builder that creates its client and the key under which that client is found. API
 * uses SignInClientBuilder with SignInOptions. INTERNAL_API takes no options, and its
 * SignInInternalClientBuilder throws when asked to build.
 */
package app.launcher;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.signin.internal.SignInClientImpl;

public final class SignInApi {
    private static Api.ClientKey<SignInClientImpl> CLIENT_KEY = new Api.ClientKey<>();
    private static Api.ClientKey<SignInClientImpl> INTERNAL_CLIENT_KEY = new Api.ClientKey<>();
    public static final Api.AbstractClientBuilder<SignInClientImpl, SignInOptions> CLIENT_BUILDER = new SignInClientBuilder();
    private static Api.AbstractClientBuilder<SignInClientImpl, Api.ApiOptions.NoOptions> INTERNAL_CLIENT_BUILDER = new SignInInternalClientBuilder();
    private static Scope PROFILE_SCOPE = new Scope("profile");
    private static Scope EMAIL_SCOPE = new Scope("email");
    public static final Api<SignInOptions> API = new Api<>("SignIn.API", CLIENT_BUILDER, CLIENT_KEY);
    private static Api<Api.ApiOptions.NoOptions> INTERNAL_API = new Api<>("SignIn.INTERNAL_API", INTERNAL_CLIENT_BUILDER, INTERNAL_CLIENT_KEY);
}
