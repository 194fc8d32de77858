package settings

/** A page background colour chosen in the reader settings, as "#rrggbb". */
class ThemeColor(@JvmField val hex: String)
