/*
 * Four row tint choices, with NORMAL being DetailItem's default tint.
 */
package net.elrenix.devutil.apireader

enum class ItemTint {
  NORMAL,

  RED,

  YELLOW,

  DARK,
  ;
}
