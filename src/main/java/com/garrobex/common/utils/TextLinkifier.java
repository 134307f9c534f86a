package com.garrobex.common.utils;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the email addresses, web addresses and phone numbers in the text of an HTML document into
 * links. Text that is already inside a link, or inside head, script or style, is left alone.
 */
public final class TextLinkifier {

    /**
     * Finds one kind of link in plain text.
     */
    public interface Linker {
        /**
         * @return the pattern of the text this linker turns into links
         */
        Pattern getPattern();

        /**
         * @param match text matched by the pattern
         * @return the link target for the match, or null to leave the match as text
         */
        String getHref(String match);
    }

    private TextLinkifier() {
    }

    /**
     * The linkers run in the given order, each on the text the earlier ones left unlinked. The
     * document is returned unchanged when nothing was linked.
     *
     * @param html    an HTML document or fragment
     * @param linkers the kinds of links to make
     * @return the HTML with the links added
     */
    public static String linkify(final String html, final List<Linker> linkers) {
        final Document document = Jsoup.parse(html);
        document.outputSettings().prettyPrint(false);
        final List<TextNode> textNodes = new ArrayList<>();
        collectTextNodes(document.body(), textNodes);

        boolean linked = false;
        for (final TextNode textNode : textNodes) {
            final List<Node> parts = new ArrayList<>();
            parts.add(new TextNode(textNode.getWholeText()));
            for (final Linker linker : linkers) {
                final List<Node> next = new ArrayList<>();
                for (final Node part : parts) {
                    if (part instanceof TextNode) {
                        split(((TextNode) part).getWholeText(), linker, next);
                    } else {
                        next.add(part);
                    }
                }
                parts.clear();
                parts.addAll(next);
            }
            if (parts.size() > 1 || !(parts.get(0) instanceof TextNode)) {
                for (final Node part : parts) {
                    textNode.before(part);
                }
                textNode.remove();
                linked = true;
            }
        }
        return linked ? document.outerHtml() : html;
    }

    private static void collectTextNodes(final Element element, final List<TextNode> textNodes) {
        for (final Node child : element.childNodes()) {
            if (child instanceof TextNode) {
                textNodes.add((TextNode) child);
            } else if (child instanceof Element) {
                final String tag = ((Element) child).tagName();
                if (!tag.equals("a") && !tag.equals("script") && !tag.equals("style")) {
                    collectTextNodes((Element) child, textNodes);
                }
            }
        }
    }

    /**
     * Splits the text into text nodes and links by the linker's matches.
     */
    private static void split(final String text, final Linker linker, final List<Node> out) {
        final Matcher matcher = linker.getPattern().matcher(text);
        int start = 0;
        while (matcher.find()) {
            final String href = linker.getHref(matcher.group());
            if (href == null) {
                continue;
            }
            if (matcher.start() > start) {
                out.add(new TextNode(text.substring(start, matcher.start())));
            }
            final Element link = new Element("a").attr("href", href);
            link.appendText(matcher.group());
            out.add(link);
            start = matcher.end();
        }
        if (start < text.length()) {
            out.add(new TextNode(text.substring(start)));
        }
    }
}
