/*
 * Mutable detail row model, where tagRes starts at -1, TagResolver's no-tag value.
 */
package net.elrenix.devutil.apireader

class DetailItem {
  var title: CharSequence = ""
  var summary: CharSequence = ""
  var tagRes = -1
  var tint = ItemTint.NORMAL
}
