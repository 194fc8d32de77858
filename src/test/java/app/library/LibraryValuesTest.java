/*
 * Checks duration text and reading-goal arithmetic against literal results.
 */
package app.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import in.ralmerio.ebookreader.more.models.GoalInfo;
import java.util.Date;
import org.junit.Test;

public class LibraryValuesTest {
  @Test // J58
  public void durationsAndGoalProgressReadAsWritten() {
    // 3725 seconds shows as 1 hours 2 minutes: leftover seconds are dropped and the units stay
    // plural.
    assertEquals("1 hours 2 minutes ", DurationFormatter.formatDuration(3725));
    assertEquals("<1 minute ", DurationFormatter.formatDuration(59));

    GoalInfo goal = new GoalInfo("", new Date(), 30, 120);
    assertFalse(goal.isGoalCompleted());
    // 30 seconds of a 120-second goal is 25 percent. The 90 seconds left show as 1 minutes.
    assertEquals(25, goal.progressPercentage());
    assertEquals("1 minutes left", goal.humanReadableTimeLeft());
    goal.addTime(120);
    assertTrue(goal.isGoalCompleted());
    // Progress is not capped, so 150 of 120 reads 125.
    assertEquals(125, goal.progressPercentage());
    assertEquals("", goal.humanReadableTimeLeft());
    // A zero goal yields 0 percent.
    assertEquals(0, new GoalInfo("", new Date(), 30, 0).progressPercentage());
  }
}
