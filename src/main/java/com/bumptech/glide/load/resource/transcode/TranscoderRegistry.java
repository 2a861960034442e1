/*
 * Keeps an ordered list of transcoders, each tied to a source class and a target class, and
 * answers lookups against that list. get returns the unit transcoder when the resource class is
 * already a subtype of the target. Otherwise it returns the first registered entry whose source
 * accepts the resource and whose target fits the requested class. getTranscodeClasses uses the
 * same two tests. Every public method is synchronized on the registry, so a registration never
 * interleaves with a lookup.
 */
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
        @NonNull Class<Z> resourceClass, @NonNull Class<R> transcodeClass) {
      List<Class<R>> transcodeClasses = new ArrayList<>();
      // When the resource already is a subtype of the target, no conversion is needed, so the
      // target alone is returned without scanning entries.
      if (transcodeClass.isAssignableFrom(resourceClass)) {
        transcodeClasses.add(transcodeClass);
        return transcodeClasses;
      }
      for (Entry<?, ?> entry : entries) {
        if (entry.handles(resourceClass, transcodeClass)) {
          // The requested class is added, not the entry's own target, once for each matching
          // entry. Two matching entries give a two-element list of the same class, and no match
          // gives an empty list.
          transcodeClasses.add(transcodeClass);
        }
      }
      return transcodeClasses;
    }

    @NonNull
    public synchronized <Z, R> ResourceTranscoder<Z, R> get(
        @NonNull Class<Z> resourceClass, @NonNull Class<R> transcodeClass) {
      if (transcodeClass.isAssignableFrom(resourceClass)) {
        return (ResourceTranscoder<Z, R>) UnitTranscoder.get();
      }
      // Entries are scanned in registration order, so an earlier registration wins over a later
      // one that covers the same pair.
      for (Entry<?, ?> entry : entries) {
        //noinspection unchecked
        if (entry.handles(resourceClass, transcodeClass)) {
          return (ResourceTranscoder<Z, R>) entry.transcoder;
        }
      }
      // Reached only when the unit case does not apply and no entry matches.
      throw new IllegalArgumentException(
          "No transcoder registered to transcode from " + resourceClass + " to " + transcodeClass);
    }

    private static final class Entry<Z, R> {
      private final Class<Z> fromClass;
      private final Class<R> toClass;
      final ResourceTranscoder<Z, R> transcoder;

      Entry(
          @NonNull Class<Z> fromClass,
          @NonNull Class<R> toClass,
          @NonNull ResourceTranscoder<Z, R> transcoder) {
        this.fromClass = fromClass;
        this.toClass = toClass;
        this.transcoder = transcoder;
      }

      public boolean handles(@NonNull Class<?> fromClass, @NonNull Class<?> toClass) {
        // The source test and the target test run in opposite directions. For example, an entry
        // from Object to String handles a request from Integer to CharSequence.
        return this.fromClass.isAssignableFrom(fromClass) && toClass
            .isAssignableFrom(this.toClass);
      }
    }
}
