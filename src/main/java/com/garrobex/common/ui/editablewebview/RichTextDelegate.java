/*
 * Turns format-toolbar actions into document.execCommand calls run in an EditableWebView, and
 * copies the editor's reported selection state back onto the toolbar. The on*Changed callbacks
 * build JavaScript strings and hand them to the web view. syncToolbarStates parses a ';'-separated
 * state string into the shared RTFToolbarStateModel and the font-size fields, which later
 * font-size changes build on.
 */
package com.garrobex.common.ui.editablewebview;

import android.graphics.Color;
import android.text.TextUtils;

import com.garrobex.common.logging.Logger;
import com.garrobex.common.ui.richtextformattoolbar.FormatActionListener;
import com.garrobex.common.ui.richtextformattoolbar.FormatToolbar;
import com.garrobex.common.ui.richtextformattoolbar.RTFToolbarStateModel;

public class RichTextDelegate implements FormatActionListener {

    private EditableWebView webView;
    /**
     * Last size reported by syncToolbarStates; Smaller and Larger step one unit from it.
     */
    private int     currentFontSize = 7;
    /**
     * Size from the first sync that carried a size field; any other FontSize value resets to it.
     */
    private int     baseFontSize    = 7;
    private boolean firstSync       = true;
    /**
     * Filled from the toolbar on the first sync. The list handlers treat null as no known state.
     */
    private RTFToolbarStateModel stateModel = null;

    public RichTextDelegate(EditableWebView webViewIn) {

        webView = webViewIn;
    }

    @Override
    public void onBoldChanged(boolean notUsed) {

        execCommand("bold", null);
    }

    @Override
    public void onItalicChanged(boolean notUsed) {

        execCommand("italic", null);
    }

    @Override
    public void onUnderlineChanged(boolean notUsed) {

        execCommand("underline", null);
    }

    @Override
    public void onUnorderedListChanged(boolean enable) {

        // Runs insertUnorderedList when turning off, when no state is known yet, or when the
        // selection is not already bulleted. Enabling on an existing bulleted list skips it, so
        // the list is not switched back off.
        if (!enable || stateModel == null || !stateModel.isUnorderedList()) {
            execCommand("insertUnorderedList", null);
        }
        if (enable) {
            String event = " setCssClassListForListNode('%s');";
            // An empty class name makes this setCssClassListForListNode('');.
            event = String.format(event, "");
            webView.evaluateForInt(event);
        }
        webView.refreshToolbarState();
    }

    @Override
    public void onCheckboxListChanged(boolean enable) {
        // The checkbox list sits on an unordered list, so one is inserted unless the selection is
        // already either kind.
        if (!enable || stateModel == null ||  (!stateModel.isCheckboxList() && !stateModel.isUnorderedList())) {
            execCommand("insertUnorderedList", null);
        }

        if (enable) {
            webView.evaluateForInt(" setupInsertedCheckboxList('bbcheckboxlist');");
        }
        webView.refreshToolbarState();
    }

    @Override
    public void onOrderedListChanged(boolean notUsed) {

        execCommand("insertOrderedList", null);
    }

    @Override
    public void onFontSizeChanged(FormatToolbar.FontSize fontSize) {

        // Example: with currentFontSize 3, Smaller gives 2 and Larger gives 4. There is no bound
        // check here.
        Integer size = null;
        if (fontSize == FormatToolbar.FontSize.Smaller) {
            size = currentFontSize - 1;
        } else if (fontSize == FormatToolbar.FontSize.Larger) {
            size = currentFontSize + 1;
        } else {
            size = baseFontSize;
        }

        execCommand("fontSize", size.toString());
    }

    @Override
    public void onTextColorChanged(int color) {

        int red   = Color.red(color);
        int green = Color.green(color);
        int blue  = Color.blue(color);

        // Decimal strings: 0xFFCC00 gives "rgb(255,204,0)".
        String redDecimal = Integer.toString(red, 10);
        String greenDecimal = Integer.toString(green, 10);
        String blueDecimal = Integer.toString(blue, 10);

        String foreColor = String.format("rgb(%s,%s,%s)", redDecimal, greenDecimal, blueDecimal);
        execCommand("foreColor", foreColor);
    }

    void syncToolbarStates(String selectionState) {

        FormatToolbar rtfToolbar = webView.getRTFToolbar();
        // The model is fetched once and reused, so later syncs update the same object.
        if (stateModel == null) {
            stateModel = rtfToolbar.getCurrentStates();
        }
        // Expects exactly 9 ';'-separated fields: bold, italic, underline, unordered, ordered,
        // font size, color, check list, then one unread field. An empty field keeps the current
        // value. Any other count leaves the toolbar unchanged.
        String[] tokens = TextUtils.split(selectionState, ";");
        if (tokens.length == 9) {
            if (!tokens[0].isEmpty()) {
                stateModel.setBold(Boolean.parseBoolean(tokens[0]));
            }
            if (!tokens[1].isEmpty()) {
                stateModel.setItalic(Boolean.parseBoolean(tokens[1]));
            }
            if (!tokens[2].isEmpty()) {
                stateModel.setUnderline(Boolean.parseBoolean(tokens[2]));
            }
            if (!tokens[3].isEmpty()) {
                stateModel.setUnorderedList(Boolean.parseBoolean(tokens[3]));
            }
            if (!tokens[4].isEmpty()) {
                stateModel.setOrderedList(Boolean.parseBoolean(tokens[4]));
            }
            if (!tokens[5].isEmpty()) {
                // A non-numeric size field throws NumberFormatException out of this method.
                currentFontSize = Integer.parseInt(tokens[5]);
                if (firstSync) {
                    baseFontSize = currentFontSize;
                    firstSync = false;
                }
            }
            if (!tokens[6].isEmpty()) {
                String color = tokens[6];
                // An unparseable colour string sets colour 0.
                stateModel.setTextColor(parseColor(color));
            }
            if (!tokens[7].isEmpty()) {
                stateModel.setCheckboxList(Boolean.parseBoolean(tokens[7]));
            }
            // The whole model is pushed even when every field was empty.
            rtfToolbar.setToolbarStates(stateModel);
        } else {
            Logger.e("RTFToolbarDelegate", "Unexpected format states for the current node - " + selectionState + " Not syncing with toolbar UI");
        }
    }

    private void execCommand(String command, String value) {

        // ("bold", null) yields document.execCommand('bold'); and ("fontSize", "4") yields
        // document.execCommand('fontSize' , false , '4');.
        String jsCommand = "document.execCommand('" + command;
        if (value != null) {
            jsCommand += "' , false , '" + value;
        }
        jsCommand += "');";

        // A null callback means the script's result is ignored.
        webView.evaluateJavascript(jsCommand, null);
    }

    /**
     * Expects the form rgb(r, g, b). substring(4) drops "rgb(" and the ')' becomes a space before
     * trimming. For example, "rgb(255, 204, 0)" gives Color.rgb(255, 204, 0), which is opaque
     * 0xFFFFCC00. Any exception, such as too few commas or a non-number, leaves the result 0.
     */
    public static int parseColor(String colorString) {
        int color = 0; // default color
        if (colorString != null && !colorString.isEmpty()) {
            String red;   //rgb(255, 204, 0)
            String green;
            String blue;
            String chunk[];
            try {
                chunk = TextUtils.split(colorString, ",");
                red = chunk[0].substring(4).trim();
                green = chunk[1].trim();
                blue = chunk[2].replace(')', ' ').trim();
                color = Color.rgb(Integer.parseInt(red), Integer.parseInt(green), Integer.parseInt(blue));
            } catch (Exception e) {
                // do nothing
            }
        }
        return color;
    }
}
