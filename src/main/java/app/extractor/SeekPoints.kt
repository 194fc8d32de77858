package app.extractor

/** The seek points around a seek time; both are the same point for an exact hit. */
data class SeekPoints(val first: SeekPoint, val second: SeekPoint)
