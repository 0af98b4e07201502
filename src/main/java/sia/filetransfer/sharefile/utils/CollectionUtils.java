/*
 * Appends every element of an array to a target list. It does nothing when the array is empty.
 */
package sia.filetransfer.sharefile.utils;

import java.util.Arrays;
import java.util.List;

public final class CollectionUtils
{
  private static <T> void addAllIfNotEmpty(List<T> list, List<T> target) {
    if (list.size() != 0) {
      target.addAll(list);
    }
  }

  public static <T> void addArrayItems(T[] items, List<T> target) {
    addAllIfNotEmpty(Arrays.asList(items), target);
  }
}
