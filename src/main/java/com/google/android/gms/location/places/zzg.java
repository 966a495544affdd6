/*
 * Declares a marker interface with no methods or constants.
 */
package com.google.android.gms.location.places;

public interface zzg {}
