package com.android.volley.gif.bitmap_recycle;

/**
 * An interface that allows objects to return themselves to a pool for re-use via {@link #offer()}.
 */
interface Poolable {

  /**
   * Return this object to its pool for re-use.
   */
  void offer();
}
