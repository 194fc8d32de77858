package app.result

import org.readium.r2.shared.publication.Locator

/** A position handed back by a reader screen. */
class LocatorResult(val locator: Locator)
