// Stands in for Readium kotlin-toolkit 2.x org.readium.r2.shared.publication.services isRestricted / protectionError (no Readium artifact is served).
package org.readium.r2.shared.publication.services

import org.readium.r2.shared.publication.Publication

/** Whether the publication's resources cannot be read (DRM-protected content). */
val Publication.isRestricted: Boolean get() = protection != null

/** Why the publication is restricted, or null. */
val Publication.protectionError: Throwable? get() = protection
