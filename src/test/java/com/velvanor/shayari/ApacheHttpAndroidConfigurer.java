/*
 * Extends Robolectric's default instrumentation setup with one more package exclusion.
 */
package com.velvanor.shayari;

import org.robolectric.config.AndroidConfigurer;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptors;
import org.robolectric.internal.bytecode.ShadowProviders;

/**
 * Lets Unirest's HttpClient load its own org.apache.http classes rather than the few that the
 * Android framework jar holds.
 */
public class ApacheHttpAndroidConfigurer extends AndroidConfigurer {

    public ApacheHttpAndroidConfigurer(ShadowProviders shadowProviders) {
        super(shadowProviders);
    }

    @Override
    public void configure(InstrumentationConfiguration.Builder builder, Interceptors interceptors) {
        // The default rules are applied first, so this line only adds to them.
        super.configure(builder, interceptors);
        // Classes under this prefix are then loaded by the normal test class loader instead of
        // Robolectric's instrumenting loader; the trailing dot limits the match to that package
        // tree.
        builder.doNotAcquirePackage("org.apache.http.");
    }
}
