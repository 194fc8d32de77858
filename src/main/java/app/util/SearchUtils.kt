package app.util

/**
 * Value helpers used by the seek maps.
 */
object SearchUtils {

  /** Clamps [value] into [min]..[max]. */
  @JvmStatic
  fun constrainValue(value: Long, min: Long, max: Long): Long = Math.max(min, Math.min(value, max))

  /**
   * Index of the last element of the sorted [array] at or below [value]; with equal elements, the
   * first of them. Below the first element: -1, or 0 when [stayInBounds].
   */
  @JvmStatic
  fun binarySearchFloor(array: LongArray, value: Long, stayInBounds: Boolean): Int {
    var index = java.util.Arrays.binarySearch(array, value)
    if (index < 0) {
      index = -(index + 2)
    } else {
      while (--index >= 0 && array[index] == value) {
      }
      index++
    }
    return if (stayInBounds) Math.max(0, index) else index
  }
}
