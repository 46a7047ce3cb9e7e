package net.elrenix.devutil.apireader

/**
 * Filters shared by the class list.
 */
object ClassFilters {
  val defaultFilter = object : ClassFilter {
    override fun matches(clazz: Class<*>): Boolean {
      // Rejects R classes and their nested resource classes (".R", ".R$string", "R$id").
      val name = clazz.name
      return !(name.endsWith(".R") || name.contains(".R$") || name.startsWith("R$"))
    }
  }
}
