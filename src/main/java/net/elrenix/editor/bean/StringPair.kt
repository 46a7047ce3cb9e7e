/*
 * Holds two mutable strings, each starting empty instead of null.
 */
package net.elrenix.editor.bean

/**
 * 一对字符串
 */
class StringPair {
    var first: String = ""
    var second: String = ""
}
