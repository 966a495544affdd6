/*
 * Static helpers that normalize collections. A null or empty input gives an empty list or set;
 * otherwise zzc returns a new mutable ArrayList copy and zzl returns an unmodifiable set.
 */
package com.google.android.gms.location.places;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class zza {
  static <E> List<E> zzc(Collection<E> collection)
  {
    if ((collection == null) || (collection.isEmpty())) {
      return Collections.emptyList();
    }
    return new ArrayList<E>(collection);
  }
  
  static <E> Set<E> zzl(List<E> list)
  {
    if ((list == null) || (list.isEmpty())) {
      return Collections.emptySet();
    }
    // Duplicates collapse here, so a list [a, a, b] yields a two-element set.
    return Collections.unmodifiableSet(new HashSet<E>(list));
  }
}
