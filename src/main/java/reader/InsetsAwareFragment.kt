package reader

/** A reader fragment whose container follows the window insets while it is hidden. */
interface InsetsAwareFragment
