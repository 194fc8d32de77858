package app.util

/**
 * Value helpers used by the seek maps.
 */
object SearchUtils {

  /** Clamps [value] into [min]..[max]. */
  @JvmStatic
  fun constrainValue(value: Long, min: Long, max: Long): Long = Math.max(min, Math.min(value, max))

  /**
   * Index of the last element of the sorted [array] that is below [value] (or equal to it when
   * [inclusive]); with equal elements, the first of them when [inclusive]. -1 when there is none.
   */
  @JvmStatic
  fun binarySearchFloor(array: LongArray, value: Long, inclusive: Boolean): Int {
    var index = java.util.Arrays.binarySearch(array, value)
    if (index < 0) {
      index = -(index + 2)
    } else {
      while (--index >= 0 && array[index] == value) {
      }
      if (inclusive) {
        index++
      }
    }
    return index
  }
}
