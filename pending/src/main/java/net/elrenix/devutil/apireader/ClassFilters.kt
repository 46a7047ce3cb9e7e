package net.elrenix.devutil.apireader

/**
 * Filters shared by the class list.
 */
object ClassFilters {
  val defaultFilter = object : ClassFilter {
    override fun matches(clazz: Class<*>): Boolean {
      // Rejects any class whose name contains ".R" or starts with "R$".
      return !clazz.name.contains(".R") && !clazz.name.startsWith("R$", false)
    }
  }
}
