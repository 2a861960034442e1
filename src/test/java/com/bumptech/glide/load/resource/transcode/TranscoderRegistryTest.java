/*
 * Checks how TranscoderRegistry picks a transcoder and the list of transcode classes for a
 * resource class and a transcode class, both for a registered pair and when no registration
 * matches.
 */
package com.bumptech.glide.load.resource.transcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Collections;

/** Finding the transcoder, or the classes, of a resource and transcode class pair. */
public class TranscoderRegistryTest {
    private final TranscoderRegistry registry = new TranscoderRegistry();
    private final ResourceTranscoder<Number, String> toText = (resource, options) -> null;

    @Test
    public void registeredTranscoderServesItsPairAndSubclassesOfItsData() {
        registry.register(Number.class, String.class, toText);
        // Integer was never registered. The Number registration answers because Integer is a
        // subclass of Number.
        assertSame(toText, registry.get(Integer.class, String.class));
        assertEquals(Collections.singletonList(CharSequence.class), registry.getTranscodeClasses(Integer.class, CharSequence.class));
    }

    @Test
    public void assignableClassesGetTheUnitTranscoder() {
        // Nothing is registered here, but Integer is already a Number, so the unit transcoder
        // comes back.
        assertSame(UnitTranscoder.get(), registry.get(Integer.class, Number.class));
        assertEquals(Collections.singletonList(Number.class), registry.getTranscodeClasses(Integer.class, Number.class));
    }

    @Test
    public void unknownPairIsAnError() {
        registry.register(Number.class, String.class, toText);
        // String is not a Number, so the one registration does not match: get throws, while
        // getTranscodeClasses gives an empty list.
        assertThrows(IllegalArgumentException.class, () -> registry.get(String.class, Integer.class));
        assertTrue(registry.getTranscodeClasses(String.class, Integer.class).isEmpty());
    }
}
