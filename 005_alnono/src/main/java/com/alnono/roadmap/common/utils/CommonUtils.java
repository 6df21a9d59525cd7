/*
 * Static helpers that build id-keyed lookup maps from identifiable entities and merge two
 * possibly-null collections into one set. Each call returns a new HashMap or HashSet, and the
 * class holds no state between calls.
 */
package com.alnono.roadmap.common.utils;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.entities.common.IIdentifiable;
import com.alnono.roadmap.common.data.entities.releases.IRelease;
import com.alnono.roadmap.common.data.entities.releases.IStream;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

@Immutable
public class CommonUtils {
  private CommonUtils() {
    // util class; not instantiable
  }

  /**
   * Each element's getId() becomes its key, so when two elements share an id the later one in
   * iteration order wins and the map holds fewer entries than the input.
   */
  public static <T extends IIdentifiable> Map<String, T> createIdMap(Collection<T> identifiables) {
    Preconditions.checkNotNull(identifiables, "set of identifiables must not be null");

    Map<String, T> map = Maps.newHashMapWithExpectedSize(identifiables.size());
    for (T identifiable : identifiables) {
      String id = identifiable.getId();
      map.put(id, identifiable);
    }
    return map;
  }

  /**
   * Collects every release of each stream plus that stream's later release; a later release also
   * present in the list just overwrites its own key.
   */
  public static Map<String, IRelease> createReleaseMap(Collection<IStream> streams) {
    Map<String, IRelease> releasesMap = Maps.newHashMap();
    for (IStream stream : streams) {
      for (IRelease release : stream.getReleases()) {
        releasesMap.put(release.getId(), release);
      }
      releasesMap.put(stream.getLaterRelease().getId(), stream.getLaterRelease());
    }
    return releasesMap;
  }

  /**
   * A null argument counts as empty, and items present in both collections appear once in the
   * fresh set.
   */
  public static <T> Set<T> safeMerge(@Nullable Collection<T> teamStoryIds, @Nullable Collection<T> teamEpicIds) {
    Set<T> merged = Sets.newHashSet();
    if (teamEpicIds != null) {
      merged.addAll(teamEpicIds);
    }
    if (teamStoryIds != null) {
      merged.addAll(teamStoryIds);
    }
    return merged;
  }

}
