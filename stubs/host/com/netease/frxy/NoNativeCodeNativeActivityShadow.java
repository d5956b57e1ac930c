/*
 * The host's (Robolectric's) adaptation for the game activity, test class path only: the engine's
 * native code is not here and Robolectric has no shadow for NativeActivity. Registered for all
 * tests in src/test/resources/robolectric.properties.
 */
package com.netease.frxy;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.NativeActivity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Test-only shadow: NativeActivity.onCreate without the native part (no BaseDexClassLoader
 * cast, no findLibrary/loadNativeCode); it just runs Activity.onCreate.
 */
@Implements(NativeActivity.class)
public class NoNativeCodeNativeActivityShadow extends ShadowActivity {
    @RealObject private NativeActivity realNativeActivity;

    @Implementation
    protected void onCreate(Bundle savedInstanceState) {
        reflector(ActivityReflector.class, realNativeActivity).onCreate(savedInstanceState);
    }

    @ForType(Activity.class)
    interface ActivityReflector {
        @Direct
        void onCreate(Bundle savedInstanceState);
    }
}
