package `in`.ralmerio.ebookreader.otherApps

/**
 * Injected lazily by the Other apps screen, which never reads it.
 */
class PurchaseViewModel
