package com.bumptech.glide;

import android.content.Context;
import java.util.Collections;
import java.util.Set;
import tr.gov.elbedor.namazvaktim.utils.GlideUtil;

/**
 * What Glide's annotation processor generates for the app's @GlideModule: Glide looks this class up
 * by name on its first use and applies GlideUtil's options and components through it.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
  private final GlideUtil appGlideModule = new GlideUtil();

  public GeneratedAppGlideModuleImpl(Context context) {}

  @Override
  public void applyOptions(Context context, GlideBuilder builder) {
    appGlideModule.applyOptions(context, builder);
  }

  @Override
  public void registerComponents(Context context, Glide glide, Registry registry) {
    appGlideModule.registerComponents(context, glide, registry);
  }

  @Override
  public boolean isManifestParsingEnabled() {
    return appGlideModule.isManifestParsingEnabled();
  }

  @Override
  Set<Class<?>> getExcludedModuleClasses() {
    return Collections.emptySet();
  }
}
