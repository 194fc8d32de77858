package outline

import androidx.fragment.app.Fragment

/**
 * A screen whose child pages send fragment results: it re-sends them to its own parent
 * (app.callbacks.CallbackDispatcher kind 10 does the re-sending).
 */
abstract class ResultRelayFragment : Fragment()
