package com.garrobex.tasksnotes.ui.accounts2;

import com.garrobex.common.log.Logger;
import com.garrobex.common.ui.check.Preconditions;

import java.util.Stack;

import org.apache.commons.lang.StringEscapeUtils;
import org.jsoup.Jsoup;
import org.jsoup.internal.StringUtil;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.NodeTraversor;
import org.jsoup.select.NodeVisitor;

/**
 * A collection of utility methods for manipulating HTML.
 */
public final class HtmlUtils {

    /**
     * Replaces line breaks (i.e. <code>\n</code>s) with HTML linebreak tags. The result is not wrapped in an HTML body.
     * To wrap text in actual HTML tags, call {@link #toHtml(String)}.
     *
     * @param text the text to parse
     * @return a string representing the text with breaks turned into HTML breaks.
     */
    public static String toHtmlWithBreaks(final String text) {
        // Only "\n" is replaced, so "a\nb" yields "a<br>b". The result is not wrapped in html or
        // body tags.
        return StringEscapeUtils.escapeHtml(text).replaceAll("\n", "<br>");
    }

    /**
     * Wraps the given text in HTML body tags and converts line breaks to HTML breaks. Use {@link #toHtmlWithBreaks(String)}
     * if you do not wish to wrap the text in a formal HTML body.
     *
     * @param text the text to parse
     * @return an HTML representation of the text.
     */
    public static String toHtml(String text) {
        Preconditions.checkNotNull(text);
        // The text is not escaped, so any "<" or "&" in it is kept as markup. Only "\n" is
        // replaced; a "\r\n" pair keeps its "\r" ahead of the "<br>". For example, "a\nb" becomes
        // "<html><body>a<br>b</body></html>".
        return "<html><body>" + text.replaceAll("\n", "<br>") + "</body></html>";
    }

    /**
     * Converts HTML to ugly plain text.
     *
     * @param html HTML to convert to plaintext
     * @return a rough representation of <code>html</code> in plain text, or <code>html</code> itself if the conversion fails.
     */
    public static String htmlToPlainText(final String html) {
        Preconditions.checkNotNull(html);
        // Starts as the input, so if parsing or traversal throws, the caller gets the original
        // HTML back and the exception is only logged.
        String result = html;

        try {
            // Create a new HTML document.
            Document doc = Jsoup.parse(html);

            // Create a visitor to traverse the document and generate plain text.
            PlainTextVisitor visitor = new PlainTextVisitor();
            // Use a fresh visitor for each call. Its buffer and list stack describe one traversal
            // only, so sharing it would mix documents.
            NodeTraversor.traverse(visitor, doc);

            // Collect the result
            result = visitor.toString();
        } catch (Exception e) {
            Logger.exception("HtmlUtilities", e, "Error occured while converting html to plaintext");
        }

        return result;
    }

    /**
     * Extracts text from HTML, removing all HTML tags.
     *
     * @param html the HTML from which to remove tags
     * @return plain text, with all HTML tags removed
     */
    public static String htmlToText(final String html) {
        Preconditions.checkNotNull(html);
        // Takes only the body. Whitespace runs collapse to single spaces, so unlike
        // htmlToPlainText no line breaks survive.
        return Jsoup.parse(html).body().text();
    }

    /**
     * This is a stab at producing plain text that is minimally usable. It is not nearly as nice as the real thing, but it produces stuff you can read.
     *
     * Note that this class relies on the checkbox list classes ({@code bbcheckboxlist}, {@code bbchecked}) used in the HTML it converts.
     */
    private static class PlainTextVisitor implements NodeVisitor {
        private final StringBuilder buffer;
        private final Stack<ListState> listStack;

        /**
         * head runs before a node's children and tail after them. Lists are pushed in head and
         * popped in tail, so the stack depth always equals the current list nesting.
         */
        PlainTextVisitor() {
            buffer = new StringBuilder();
            listStack = new Stack<>();
        }

        @Override
        public void head(Node node, int depth) {
            String nodeName = node.nodeName();
            if (node instanceof TextNode) {
                // Look for text nodes, but ignore the title.
                Node parent = node.parent();
                // Text whose parent is not an Element is skipped, as is text directly inside a
                // title.
                if (parent instanceof Element) {
                    if (!((Element) parent).tagName().equals("title")) {
                        append(((TextNode) node).text());
                    }
                }
            } else if (nodeName.equals("ol")) {
                // Every ol or ul push here must be matched by the pop in tail, or later items get
                // the wrong prefix and indent.
                listStack.push(new ListState(ListState.ListType.Ordered));
            } else if (nodeName.equals("ul")) {
                listStack.push(new ListState(ListState.ListType.Unordered));
            } else if (nodeName.equals("li")) {
                // Ensure list item is on new line.
                newlineIfNeeded();

                // List prefix. Depends on type and nest level.
                if (!listStack.isEmpty()) {
                    ListState listState = listStack.peek();
                    // Adds one space per nesting level, so an item two lists deep gets two spaces.
                    // Passing true matters at depth 1: a lone " " right after a newline would
                    // otherwise be collapsed away.
                    appendCollapsed(StringUtil.padding(listStack.size()), true);
                    if (listState.getType() == ListState.ListType.Ordered) {
                        // Each list keeps its own counter from 1. A nested list numbers
                        // independently, and the outer list resumes where it stopped.
                        append(listState.nextNumber() + ". ");
                    } else {
                        if (isCheckboxList(node)) {
                            // This is a substring test, so any class value containing "bbchecked"
                            // gets the checked box.
                            if (node.attr("class").contains("bbchecked")) {
                                append("\u2612 ");
                            } else {
                                append("\u2610 ");
                            }
                        } else {
                            append("\u2022 ");
                        }
                    }
                }
            } else if (nodeName.equals("dt")) {
                // Definition terms (i.e. dt) are indented.
                append("  ");
            } else if (StringUtil.in(nodeName, "p", "h1", "h2", "h3", "h4", "h5", "h6", "tr")) {
                // These tags get a newline if we are not already on one. It's a close approximation of a block element.
                newlineIfNeeded();
            } else if (nodeName.equals("div")) {
                // Empty or whitespace-only divs add no line break, which avoids blank lines from
                // layout divs.
                newlineAfterBlock(node);
            }
        }

        /**
         * Finds the first non-empty text node in the given node's depth-first subtree. Does not return text nodes with purely whitespace content.
         *
         * @param node the node whose subtree to search
         * @return the node's first text node, whitespace ignored. If <code>node</code> contains no strings of non-whitespace text, <code>null</code> is
         * returned. If <code>node</code> is itself a text node with non-whitespace text, it is returned.
         */
        private static TextNode findTextNode(final Node node) {
            // This is a depth-first search, so the first non-blank text in document order wins.
            // Recursion depth follows the nesting depth.
            TextNode result = null;

            if (node instanceof TextNode) {
                if (!((TextNode) node).text().trim().isEmpty()) {
                    result = (TextNode) node;
                }
            } else {
                for (Node child : node.childNodes()) {
                    result = findTextNode(child);
                    if (result != null) {
                        break;
                    }
                }
            }

            return result;
        }

        /**
         * Appends a newline to the buffer if the buffer is not empty and does not already end with a newline.
         */
        private void newlineIfNeeded() {
            // True only when the buffer is non-empty and does not already end in "\n". This means
            // output never starts with a blank line and block tags never stack up newlines.
            if (buffer.length() != 0 && buffer.lastIndexOf("\n") != buffer.length() - 1) {
                buffer.append("\n");
            }
        }

        /**
         * Appends the sequence to the buffer.
         *
         * @param string the sequence to append
         * @throws NullPointerException if <code>string</code> is null
         */
        private void append(String string) {
            appendCollapsed(string, false);
        }

        /**
         * Appends the sequence to the buffer, collapsing duplicate spaces if {@code preserveWhitespace} is false.
         *
         * @param string             the sequence to append
         * @param preserveWhitespace if true, no whitespace collapsing will occur
         */
        private void appendCollapsed(String string, boolean preserveWhitespace) {
            // If the string is not the blank string, or the last char in the buffer was not a blank space, append, else do nothing.
            // This will have the effect of ignoring runs of repeated whitespace, but preserving line breaks.
            if (preserveWhitespace || !string.equals(" ") || buffer.length() != 0 && !StringUtil.in(buffer.substring(buffer.length() - 1), " ", "\n")) {
                // Reached unless the string is exactly " " and the buffer is empty or ends in a
                // space or newline. Multi-character strings, including longer runs of spaces, are
                // never collapsed.
                buffer.append(string);
            }
        }

        /**
         * Whether or not this list is a checklist.
         *
         * @param node the node to check
         * @return true if this list is a checklist, otherwise false.
         */
        private boolean isCheckboxList(final Node node) {
            Node parent = node.parent();
            // Reads the class of the li's direct parent, the enclosing list element.
            return parent.attr("class").contains("bbcheckboxlist");
        }

        /**
         * Appends a newline if needed when the node contains non-whitespace text.
         */
        private void newlineAfterBlock(final Node node) {
            if (findTextNode(node) != null) {
                newlineIfNeeded();
            }
        }

        @Override
        public void tail(Node node, int depth) {
            String nodeName = node.nodeName();
            // dt is indented in head and ended here. dd gets no indent, only the closing newline.
            if (StringUtil.in(nodeName, "dd", "dt", "p", "h1", "h2", "h3", "h4", "h5", "h6")) {
                newlineIfNeeded();
            } else if (StringUtil.in(nodeName, "br")) {
                // "\n" is never collapsed, so consecutive br tags give blank lines.
                append("\n");
            } else if (nodeName.equals("ul") || nodeName.equals("ol")) {
                // Pops the state pushed in head for this same list.
                listStack.pop();
                newlineIfNeeded();
            } else if (nodeName.equals("li")) {
                newlineIfNeeded();
            } else if (nodeName.equals("a")) {
                // Keeps link text from running into what follows. The space is dropped if the
                // buffer already ends in a space or newline.
                append(" ");
            } else if (nodeName.equals("div")) {
                // Content can be padded with newlines between divs, so we try to tidy that up here.
                newlineAfterBlock(node);
            }
        }

        @Override
        public String toString() {
            return buffer.toString();
        }
    }

    /**
     * Utility class to keep the state of lists during depth-first traversal.
     */
    private static class ListState {
        /**
         * The type of list.
         */
        public enum ListType {
            Ordered,
            Unordered
        }

        final ListType type;
        int counter;

        ListState(final ListType t) {
            type = t;
            // Starts at 1, so the first ordered item is "1. ".
            counter = 1;
        }

        /**
         * @return the next number in the list. <br/>
         * For example, in {@code 1. Foo // 2. Bar} the first call to this method will return {@code 1}, and the second {@code 2}.
         */
        public int nextNumber() {
            // Post-increment: returns the current number, then advances it.
            return counter++;
        }

        /**
         * @return the list type
         */
        public ListType getType() {
            return type;
        }
    }
}
