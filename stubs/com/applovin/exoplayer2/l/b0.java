// Stands in for com.applovin.exoplayer2.l.b0, a class of the AppLovin SDK's bundled media player,
// which the served applovin-sdk does not contain; the app names it only as a constructor parameter type
// (links/ModeHandler).
package com.applovin.exoplayer2.l;

public final class b0 {
}
