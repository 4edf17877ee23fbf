package com.qualemex.launcher;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The host's part: on a device, Resources made with the public constructor load framework
 * drawable classes (the platform progress drawable) through the loader that holds the framework.
 * Under Robolectric that is the sandbox's loader, not the system one the constructor takes.
 * Registered for every test in robolectric.properties.
 */
@Implements(Resources.class)
public class HostResources extends ShadowResources {
    @RealObject
    private Resources real;

    @Implementation
    protected void __constructor__(final AssetManager assets, final DisplayMetrics metrics, final Configuration config) {
        Shadow.invokeConstructor(Resources.class, real, ClassParameter.from(AssetManager.class, assets),
                ClassParameter.from(DisplayMetrics.class, metrics), ClassParameter.from(Configuration.class, config));
        ReflectionHelpers.setField(real, "mClassLoader", Resources.class.getClassLoader());
    }
}
