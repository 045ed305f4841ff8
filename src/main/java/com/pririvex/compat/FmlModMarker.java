/*
 * Empty final class with no members; it holds no code that runs.
 */
package com.pririvex.compat;

public final class FmlModMarker {}
