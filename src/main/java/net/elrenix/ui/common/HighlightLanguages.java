package net.elrenix.ui.common;

import io.noties.prism4j.annotations.PrismBundle;

/** The languages Markdown code blocks are highlighted in: prism4j-bundler generates the GrammarLocator MarkdownGrammarLocator from this. */
@PrismBundle(include = {"clike", "java", "kotlin", "json", "markup", "css", "javascript", "groovy"}, grammarLocatorClassName = ".MarkdownGrammarLocator")
class HighlightLanguages {
}
