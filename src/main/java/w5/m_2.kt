package w5

/**
 * The "contains" check AdManager's brand lookups call under this name.
 */
object m_2 {
    fun m(text: String, other: String, ignoreCase: Boolean) = text.contains(other, ignoreCase)
}
