// Stands in for a shrunk class of the AppLovin SDK's bundled media player (com.applovin.exoplayer2.l.b0),
// which the served applovin-sdk does not contain; the app names it only as a constructor parameter type
// (links/ModeHandler).
package com.applovin.exoplayer2.l;

public final class b0_2 {
}
