/*
 * Maps colour indices to opaque ARGB presets.
 */
package com.pririvex.core.model;

/**
 * The colour index space shared by the spec, its outline and its line groups: 0..7 are the eight
 * opaque presets below, 8 is the owner's custom colour and -1 (where offered) inherits.
 */
public final class ColorSpec {
    /** White, green, yellow-green, green-yellow, yellow, cyan, pink, red. */
    private static final int[] PRESETS = { 0xFFFFFFFF, 0xFF00FF00, 0xFF7FFF00, 0xFFDFFF00,
            0xFFFFFF00, 0xFF00FFFF, 0xFFFF00FF, 0xFFFF0000 };

    private ColorSpec() {}

    /** ARGB of preset 0..7; any other index reads as preset 0. */
    public static int presetArgb(int index) {
        // Index 8 and index -1 also give white here; resolvedColor checks useCustomColor before it
        // reaches this.
        return index >= 0 && index < PRESETS.length ? PRESETS[index] : PRESETS[0];
    }
}
