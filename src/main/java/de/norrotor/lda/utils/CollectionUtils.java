package de.norrotor.lda.utils;

import java.util.Collection;

/**
 * General Collection utilities.
 */
public abstract class CollectionUtils
  {
  /**
   * Determine whether the given collection is empty (i.e. null or does not contain elements).
   * @param  _collection  the input collection
   * @return true if the input collection is empty
   */
  public static boolean isEmptyCollection(Collection<?> _collection)
    {
    // A null collection and an empty collection both count as empty.
    if(_collection == null || _collection.isEmpty())
      return true;

    return false;
    }
  }
