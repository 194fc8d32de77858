package app.extractor

/** Receives the position a seek should go to. */
class PositionHolder {
  var position: Long = 0L
}
