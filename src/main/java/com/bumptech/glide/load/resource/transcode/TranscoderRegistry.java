package com.bumptech.glide.load.resource.transcode;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/** 转码管理类。 */
public class TranscoderRegistry {
    private final List<Entry<?, ?>> entries = new ArrayList<>();

    public synchronized <Z, R> void register(
        @NonNull Class<Z> fromClass, @NonNull Class<R> toClass, @NonNull ResourceTranscoder<Z, R> transcoder) {
      entries.add(new Entry<Z, R>(fromClass, toClass, transcoder));
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public synchronized <Z, R> List<Class<R>> getTranscodeClasses(
        @NonNull Class<Z> dataClass, @NonNull Class<R> resourceClass) {
      List<Class<R>> transcodeClasses = new ArrayList<>();
      if (resourceClass.isAssignableFrom(dataClass)) {
        transcodeClasses.add(resourceClass);
        return transcodeClasses;
      }
      for (Entry<?, ?> entry : entries) {
        if (entry.handles(dataClass, resourceClass)) {
          transcodeClasses.add(resourceClass);
        }
      }
      return transcodeClasses;
    }

    @NonNull
    public synchronized <Z, R> ResourceTranscoder<Z, R> get(
        @NonNull Class<Z> dataClass, @NonNull Class<R> resourceClass) {
      if (resourceClass.isAssignableFrom(dataClass)) {
        return (ResourceTranscoder<Z, R>) UnitTranscoder.get();
      }
      for (Entry<?, ?> entry : entries) {
        //noinspection unchecked
        if (entry.handles(dataClass, resourceClass)) {
          return (ResourceTranscoder<Z, R>) entry.transcoder;
        }
      }
      throw new IllegalArgumentException(
          "No transcoder registered to transcode from " + dataClass + " to " + resourceClass);
    }

    private static final class Entry<Z, R> {
      private final Class<Z> dataClass;
      private final Class<R> resourceClass;
      final ResourceTranscoder<Z, R> transcoder;

      Entry(
          @NonNull Class<Z> dataClass,
          @NonNull Class<R> resourceClass,
          @NonNull ResourceTranscoder<Z, R> transcoder) {
        this.dataClass = dataClass;
        this.resourceClass = resourceClass;
        this.transcoder = transcoder;
      }

      public boolean handles(@NonNull Class<?> dataClass, @NonNull Class<?> resourceClass) {
        return this.dataClass.isAssignableFrom(dataClass) && resourceClass
            .isAssignableFrom(this.resourceClass);
      }
    }
}
