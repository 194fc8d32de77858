/*
 * Checks helpers that map a time in microseconds to byte positions in a media stream. Two seek
 * maps each return a lower and an upper seek point around a time, one built from a sample index
 * and one from parallel position and time tables. The floor search is tested at its edges.
 * BinarySearchSeeker is stepped in a loop against a fake input and a fake reader until no search
 * is pending and the input sits on the frame holding the target.
 */
package app.extractor

import app.util.SearchUtils
import org.junit.Assert.*
import org.junit.Test

/** The kept seekers (J149). */
class SeekersTest {

    @Test // J149 (issue 10 item 4): an exact hit gives the same seek point for both bounds
    fun indexSeekMapReturnsTheInclusiveFloor() {
        // 132300 samples at 44100 make three seconds. Index samples 0, 44100 and 88200 are 0, 1
        // and 2 seconds, at offsets 0, 1000 and 2000.
        val index = StreamMetadata(44100, 132300, StreamMetadata.Index(longArrayOf(0, 44100, 88200), longArrayOf(0, 1000, 2000)))
        // The 100 is added to each offset, which is why offset 1000 appears as byte 1100.
        val map = IndexSeekMap(index, 100)
        assertEquals(SeekPoints(SeekPoint(1_000_000, 1100), SeekPoint(1_000_000, 1100)), map.getSeekPoints(1_000_000))
        // 1.5 s falls between entries, so it gets the 1 s point as its lower bound and the 2 s
        // point as its upper.
        assertEquals(SeekPoints(SeekPoint(1_000_000, 1100), SeekPoint(2_000_000, 2100)), map.getSeekPoints(1_500_000))
        assertEquals(3_000_000, map.getDurationUs())
        // Given only a duration and offset 7, time 123 maps to time zero at byte 7.
        assertEquals(SeekPoints(SeekPoint(0, 7), SeekPoint(0, 7)), IndexSeekMap(5_000_000, 7).getSeekPoints(123))
    }

    @Test // J149
    fun tableSeekMapStartsAtTimeZero() {
        // The first array holds positions and the second holds times: position 100 at 500 µs and
        // position 200 at 900 µs.
        val map = TableSeekMap(longArrayOf(100, 200), longArrayOf(500, 900), 1000)
        // 200 µs lies before the first entry, so the lower bound is SeekPoint.START and the upper
        // bound is that first entry.
        assertEquals(SeekPoints(SeekPoint.START, SeekPoint(500, 100)), map.getSeekPoints(200))
        // 950 µs lies past the last entry, so both bounds are that entry.
        assertEquals(SeekPoints(SeekPoint(900, 200), SeekPoint(900, 200)), map.getSeekPoints(950))
    }

    @Test // J149: the floor search's edges
    fun floorSearchTakesTheFirstOfEqualsAndStaysInBoundsOnRequest() {
        val times = longArrayOf(5, 9, 9, 12)
        // Nine occurs at indexes 1 and 2. An exact match gives the first, 1, while 10 floors to
        // index 2.
        assertEquals(1, SearchUtils.binarySearchFloor(times, 9, false))
        assertEquals(2, SearchUtils.binarySearchFloor(times, 10, false))
        // Below every element the result is -1, or 0 when the flag asks to stay in bounds.
        assertEquals(-1, SearchUtils.binarySearchFloor(times, 1, false))
        assertEquals(0, SearchUtils.binarySearchFloor(times, 1, true))
    }

    @Test // J149
    fun binarySearchSeekerNarrowsToTheTargetFrame() {
        // Frames every 1000 bytes, each 10 000 µs long: the frame of 500 000 µs starts at byte 50 000.
        val input = object : ExtractorInput {
            // The fake tracks only position: skipping advances it, and resetting the peek position
            // does nothing.
            override var position = 0L
            override fun skipFully(length: Int) { position += length }
            override fun resetPeekPosition() {}
        }
        var released = false
        val reader = object : SeekReader {
            override fun search(input: ExtractorInput, target: Long): SeekReader.SearchResult {
                // The frame start is the position rounded down to 1000 bytes. At ten microseconds
                // per byte, byte 50 000 is 500 000 µs.
                val frame = input.position / 1000 * 1000
                val time = frame * 10
                // The result is -1 when this frame starts after the target and -2 when it ends at
                // or before it, pointing on to the next frame. It is 0 when the frame holds the
                // target.
                return when {
                    time > target -> SeekReader.SearchResult(-1, time, frame)
                    time + 10_000 <= target -> SeekReader.SearchResult(-2, time, frame + 1000)
                    else -> SeekReader.SearchResult(0, time, frame)
                }
            }
            // This is set when the seeker releases the reader, which the test expects once the
            // search finishes.
            override fun release() { released = true }
        }
        val seeker = object : BinarySearchSeeker(object : SeekTimestampConverter {
            // The identity conversion keeps targets in microseconds.
            override fun timeUsToTargetTime(timeUs: Long) = timeUs
        }, reader, 0, 0, 1_000_000, 0, 100_000, 100) {}
        seeker.startSearch(500_000)
        val holder = PositionHolder()
        // Only a step returning 1 moves the input to the holder's position. The loop stops once
        // pendingSearch is cleared.
        do {
            if (seeker.searchForTarget(input, holder) == 1) input.position = holder.position
        } while (seeker.pendingSearch != null)
        // The input ends at byte 50 000, the start of the frame covering 500 000 µs.
        assertEquals(50_000, input.position)
        assertEquals(true, released)
    }
}
