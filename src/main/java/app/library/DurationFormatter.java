/*
 * Turns a count of seconds into readable text, keeping whole hours and minutes, dropping leftover
 * seconds and any zero part.
 */
package app.library;

import kotlin.jvm.internal.Intrinsics;

public final class DurationFormatter {
  public static String formatDuration(long totalSeconds) {
    // Example: 3725 s gives 1 hour, and 3725 % 3600 = 125, 125 / 60 = 2 minutes, so the result is
    // "1 hours 2 minutes ".
    long hours = totalSeconds / (long)3600;
    long minutes = totalSeconds % (long)3600 / (long)60;
    StringBuffer stringBuffer = new StringBuffer();
    if (hours > 0L) {
      String hoursText = String.valueOf(hours);
      stringBuffer.append(hoursText + " hours ");
    }

    if (minutes > 0L) {
      String minutesText = String.valueOf(minutes);
      stringBuffer.append(minutesText + " minutes ");
    }

    // Under 60 seconds both parts are zero, and this fallback keeps the text from being empty.
    if (hours == 0L && minutes == 0L) {
      stringBuffer.append("<1 minute ");
    }

    String durationStr = stringBuffer.toString();
    Intrinsics.checkNotNullExpressionValue(durationStr, "stringBuffer.toString()");
    return durationStr;
  }
}
