/*
 * Shows Markdown in a single TextView below the activity toolbar, taking the title, the content
 * and a syntax-highlighting flag from its arguments. onViewCreated uses arg_text when it is
 * present, otherwise it reads the file named by arg_file. It then renders the text through Markwon
 * with HTML support and, when asked, Prism4j highlighting. Links in the result are made tappable.
 */
package net.elrenix.ui

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import io.noties.markwon.Markwon
import io.noties.markwon.html.HtmlPlugin
import io.noties.markwon.syntax.SyntaxHighlightPlugin
import io.noties.markwon.syntax.Prism4jThemeDefault
import io.noties.prism4j.Prism4j

import net.elrenix.R
import net.elrenix.common.util.FileUtils
import net.elrenix.core.util.JsonUtil
import net.elrenix.ui.common.MarkdownGrammarLocator

open class ReaderFragment: ToolbarFragment() {

    private lateinit var text: TextView

    /**
     * Markdown is rendered only when there is content; otherwise the view keeps its previous
     * text.
     */
    fun renderMarkdown(contentText: String, languageSupport: Boolean) {
        if (JsonUtil.isNotEmpty(contentText)) {
            // A new Markwon instance is built on every call, so the plugins always follow the
            // languageSupport value passed to that call.
            val builder = Markwon.builder(requireActivity())
            builder.usePlugin(HtmlPlugin.create())
            if (languageSupport) {
                builder.usePlugin(SyntaxHighlightPlugin.create(Prism4j(MarkdownGrammarLocator()), Prism4jThemeDefault.create()))
            }
            val markdown = builder.build()
            markdown.setMarkdown(text, contentText)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_reader, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Assigned before any rendering, because renderMarkdown writes into this view.
        text = requireView().findViewById(R.id.text)

        val args = arguments
        if (args != null) {
            args.getString("arg_title")?.also {
                setTitle(it)
            }

            // Inside this block the local string shadows the text view field. The field is used
            // again only after the block ends.
            var text = ""
            // arg_text wins when both keys are set. With neither key, the string stays empty and
            // renderMarkdown leaves the view as it was.
            if (args.containsKey("arg_text")) {
                text = args.getString("arg_text") ?: ""
            } else if (args.containsKey("arg_file")) {
                val file = args.getString("arg_file") ?: ""
                val stream = FileUtils.toFile(file)
                text = stream.readText()
            }

            val languageSupport = args.getBoolean("arg_language_support", false)
            renderMarkdown(text, languageSupport)
        }

        // Required so that link spans in the rendered Markdown respond to taps.
        text.movementMethod = LinkMovementMethod.getInstance()
    }

    companion object {
        fun newInstance(): ReaderFragment {
            return ReaderFragment()
        }
    }
}
