package app.media

import extractor.ExtractorInput
import extractor.SearchResult
import extractor.TimestampSeeker
import helpers.SharedUtils
import media.ByteArrays
import media.ParsableBuffer
import media.TimestampAdjuster
import queue.QueueEntry
import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.util.Arrays

/**
 * The meaning of each field depends on the constructor used.
 */
class SampleQueue : TimestampSeeker {


    var timestamps: Any? = null
    var size: Int = 0
    var head: Int = 0
    var values: Any? = null

    constructor() : this(10, 3)

    constructor(capacity: Int, mode: Int) {
        // Mode 3 makes a ring buffer of LongArray timestamps and values. Mode 7 uses one array of
        // capacity+1 for both. Any other mode makes a QueueEntry array.
        if (mode != 3) {
            if (mode != 7) {
            
            timestamps = arrayOfNulls<QueueEntry>(capacity)
            size = 0} else {
        head = capacity

        values = arrayOfNulls<Any>(capacity + 1)
        timestamps = values}
        } else {
                timestamps = LongArray(capacity)
                values = arrayOfNulls<Any>(capacity)}
    }

    constructor(flag: Int)

    override fun onSeekFinished() {
        (values as ParsableBuffer).reset(ByteArrays.EMPTY.size, ByteArrays.EMPTY)
    }
    constructor(
        coordinateSystem: Int,
        vertices: FloatArray,
        textureCoords: FloatArray,
        numVertices: Int
    ) {
        this.head = coordinateSystem

        // The float counts must keep a 3:2 ratio, for example 12 vertex floats need 8 texture
        // floats.
        kotlin.jvm.internal.l_2.d(vertices.size * 2L == textureCoords.size * 3L)
        this.timestamps = vertices
        this.values = textureCoords
        this.size = numVertices
    }

    constructor(
        other: SampleQueue
    ) {
        val e = other.timestamps as FloatArray
        // One vertex per three floats.
        head = e.size / 3
        // A direct native-order buffer holds 4 bytes per float. flip() leaves position 0 and limit
        // at the float count.
        timestamps = (ByteBuffer.allocateDirect(4 * e.size)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer()
            .put(e) as Buffer)
            .flip() as FloatBuffer
        val f = other.values as FloatArray
        values = (ByteBuffer.allocateDirect(4 * f.size)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer()
            .put(f) as Buffer)
            .flip() as FloatBuffer
        val d = other.size
        // 1 maps to 5, 2 maps to 6, anything else to 4.
        size = (when (d) {
            1 -> 5
            2 -> 6
            else -> 4
        })
    }

    
    @Synchronized
    fun put2(timestamp: Long, value: Any?) {
        // A timestamp not after the newest one drops everything, so stored timestamps stay
        // strictly increasing.
        if (size > 0) {
            // Newest slot. For example head 8, size 3, capacity 10 gives index 0.
            val previousFrameIndex = (head + size - 1) % (values as Array<*>).size
            if (timestamp <= (timestamps as LongArray)[previousFrameIndex]) {
                clear()
            }
        }
        // Runs before the index is computed because growing moves head to 0.
        grow()
        val frameIndex = (head + size) % (values as Array<Any?>).size
        (timestamps as LongArray)[frameIndex] = timestamp
        (values as Array<Any?>)[frameIndex] = value
        size++
    }

    @Synchronized
    fun clear() {
        head = 0
        size = 0
        Arrays.fill(values as Array<Any?>, null)
    }

    /**
     * Doubles only when full and unwraps the ring. For example capacity 4, head 3 copies slot 3,
     * then slots 0 to 2.
     */
    fun grow() {
        val capacity = (values as Array<*>).size
        if (size < capacity) {
            return
        }
        val newCapacity: Int = capacity * 2
        val newTimestamps = LongArray(newCapacity)
        val newValues = arrayOfNulls<Any>(newCapacity)
        val headToEndSize = capacity - head
        System.arraycopy(
            timestamps as LongArray,
            head,
            newTimestamps,
            0,
            headToEndSize
        )
        System.arraycopy(values as Array<*>, head, newValues, 0, headToEndSize)
        if (head > 0) {
            System.arraycopy(
                timestamps as LongArray,
                0,
                newTimestamps,
                headToEndSize,
                head
            )
            System.arraycopy(values as Array<*>, 0, newValues, headToEndSize, head)
        }
        timestamps = newTimestamps
        values = newValues
        head = 0
    }

   override fun searchForTimestamp(input: ExtractorInput, targetTimestamp: Long): SearchResult {
        val initialPosition = input.getPosition()
        // The window is the smaller of size and the bytes left in the input.
        val bytesToSearch = size.toLong().coerceAtMost(input.getLength() - initialPosition).toInt()
        (this.values as ParsableBuffer).resize(bytesToSearch)
        input.peekFully(
            0,
            (this.values as ParsableBuffer).data,
            bytesToSearch
        )
        val buffer = this.values as ParsableBuffer
        val searchLimit = buffer.limit
        var syncBytePosition: Long = -1
        var candidateSyncBytePosition: Long = -1
        var candidateTimeUs: Long = -9223372036854775807
        // Only whole 188-byte packets are examined.
        while (buffer.bytesLeft() >= 188) {
            val data = buffer.data
            // Skip ahead to the next sync byte (0x47)
            var packetStart = buffer.position
            while (packetStart < searchLimit && data[packetStart] != 71.toByte()) {
                packetStart++
            }
            val packetEnd = packetStart + 188
            if (packetEnd > searchLimit) {
                break
            }
            val pcrValue = SharedUtils.readPcr(buffer, packetStart, this.head)
            // This sentinel means no timestamp was read from the packet.
            if (pcrValue != -9223372036854775807L) {
                val timeUs = (this.timestamps as TimestampAdjuster).adjust(pcrValue)
                // If the first timestamp found is already past the target, the result is -1 with
                // that time. Otherwise the last earlier packet is returned.
                if (timeUs > targetTimestamp) {
                    return if (candidateTimeUs == -9223372036854775807L) {
                        SearchResult(
                            -1,
                            timeUs,
                            initialPosition
                        )
                    } else {
                        SearchResult(
                            0,
                            -9223372036854775807,
                            initialPosition + candidateSyncBytePosition
                        )
                    }
                }

                // Within 100000 of the target is close enough. For example, with target 5000000,
                // time 4950000 returns this packet.
                if (100000L + timeUs > targetTimestamp) {
                    return SearchResult(
                        0,
                        -9223372036854775807L,
                        initialPosition + packetStart
                    )
                }
                candidateTimeUs = timeUs
                candidateSyncBytePosition = packetStart.toLong()
            }
            buffer.setPosition(packetEnd)
            syncBytePosition = packetEnd.toLong()
        }
        // Data ran out before passing the target: -2 with the latest time seen, positioned after
        // the last packet scanned.
        return if (candidateTimeUs != -9223372036854775807) {
            SearchResult(
                -2,
                candidateTimeUs,
                initialPosition + syncBytePosition
            )
        } else {
            SearchResult.NO_RESULT
        }
    }

    
    /**
     * Pops entries up to timestamp. Unless only is set, one later entry is also taken when it is
     * nearer. For example, with entries 10 and 20, target 14 returns 10 and target 16 returns 20.
     */
    fun pollTo(timestamp: Long, only: Boolean): Any? {
        var previous: Any? = null
        var previousTimestampDelta = Long.MAX_VALUE
        while (size > 0) {
            val timestampDelta = timestamp - (timestamps as LongArray)[head]
            if (timestampDelta < 0 && (only || -timestampDelta >= previousTimestampDelta)) {
                break
            }
            previous = pop()
            previousTimestampDelta = timestampDelta
        }
        return previous
    }

    fun pop(): Any? {
        // Requires a non-empty queue. The slot is nulled so the popped value is not retained.
        kotlin.jvm.internal.l_2.h(size > 0)
        val result = (values as Array<Any?>)[head]
        (values as Array<Any?>)[head] = null
        head = (head + 1) % (values as Array<Any?>).size
        size--
        return result
    }
}
