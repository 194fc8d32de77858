package ha

import timber.log.Timber

/**
 * The debug tree Application plants at start: Timber's debug tree, which tags each line with the
 * calling class and writes it to logcat. The kind is always 0 and selects nothing.
 */
class Logger2(kind: Int) : Timber.DebugTree()
