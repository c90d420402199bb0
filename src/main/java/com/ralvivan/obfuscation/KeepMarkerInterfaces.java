/*
 * Holder of empty marker interfaces: a class opts in by implementing one, and the private
 * constructor prevents instances.
 */
package com.ralvivan.obfuscation;

/**
 * Marker interfaces that tell the shrinker which classes keep their names.
 */
public final class KeepMarkerInterfaces {
    private KeepMarkerInterfaces() {
    }

    /** Keeps the implementing class itself (e.g. a bean serialized to JSON). */
    public interface KeepJustThisClass {
    }
}
