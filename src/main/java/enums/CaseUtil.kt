package enums

/** Compares a payload case with a case number. */
object CaseUtil {
    @JvmStatic
    fun matches(case: Any?, number: Int): Boolean = (case as? Int) == number
}
