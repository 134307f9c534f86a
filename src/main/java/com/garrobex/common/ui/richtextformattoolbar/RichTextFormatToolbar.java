package com.garrobex.common.ui.richtextformattoolbar;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrobex.common.log.Logger;
import com.garrobex.common.ui.CommonUiResources;
import com.garrobex.common.ui.check.ThemeColors;

import java.util.HashMap;

/**
 * Toolbar of format buttons whose tags each hold one power-of-two bit. That bit is matched against
 * the visibility mask and also selects the action in handleButtonClick. The font resizer and
 * colour palette are inflated on demand from ViewStubs.
 */
public class RichTextFormatToolbar extends LinearLayout implements ColorPalette.OnColorPickerListener, FormatToolbar {

    private static final String TAG = "RichTextFormatToolbar";

    /**
     * Every id here must resolve in the inflated layout, because bindButtons, setDarkTheme and
     * setToolbarVisibleState use the result of findViewById without a null check.
     */
    private final int[] buttonIds = new int[]{
            CommonUiResources.ResId.rtf_button_bold,
            CommonUiResources.ResId.rtf_button_italic,
            CommonUiResources.ResId.rtf_button_underline,
            CommonUiResources.ResId.rtf_button_unordered_list,
            CommonUiResources.ResId.rtf_button_ordered_list,
            CommonUiResources.ResId.rtf_button_ordered_list,
            CommonUiResources.ResId.rtf_button_font_selector,
            CommonUiResources.ResId.rtf_button_color_picker,
            CommonUiResources.ResId.rtf_button_checkbox_list
    };

    private RTFToolbarStateModel stateModel = new RTFToolbarStateModel();
    private HashMap<Integer, View> buttonViews = new HashMap<>();

    // bit mask of the visible buttons, matched against each button's tag
    private int visibleState = 127;

    private FormatActionListener formatActionListener;
    private VisibilityListener visibilityListener;

    private ViewGroup toolbarView;

    private LinearLayout fontResizer;
    private ColorPalette colorPicker;
    private ColorAdapter colorAdapter;

    public RichTextFormatToolbar(Context context) {
        this(context, null, 0);
    }

    public RichTextFormatToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RichTextFormatToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    @Override
    public void setFormatActionListener(FormatActionListener formatActionListener) {
        this.formatActionListener = formatActionListener;
    }

    public void setVisibilityChangedListener(VisibilityListener draftVisibilityListener) {
        this.visibilityListener = draftVisibilityListener;
    }

    @Override
    public void setVisibility(int visibility) {
        // The listener fires only on a real change, so setting the same visibility twice notifies
        // once.
        if (getVisibility() != visibility) {
            super.setVisibility(visibility);
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChanged(visibility);
            }
        }
    }

    /**
     * A convenient method to be called while restoring states from savedStates etc.
     * A null <code>model</code> only refreshes the buttons from the current states.
     *
     * @param model
     */
    @Override
    public void setToolbarStates(RTFToolbarStateModel model) {
        if (model != null) {
            // The model is copied only when it differs, but refreshStates runs either way, so
            // popups close and buttons resync even for an equal or null model.
            if (!stateModel.equals(model)) {
                stateModel.copyFrom(model);
            }
        }
        refreshStates();
    }

    /**
     * Set which buttons should be visible, as a bit mask matched against the buttons' tags.
     * By item order the buttons are: Bold, Italic, Underline, Unordered list,
     * Ordered list, Font resizer, Text colour picker, check list.
     *
     * Passing in a value of zero will hide all of them.
     *
     * @param visibleState combination of the button bits, pass in value larger than -1 please.
     */
    public void setToolbarVisibleState(int visibleState) {
        this.visibleState = visibleState;
        for (int btn: buttonIds) {
            // Each tag must be a decimal integer string, or parsing throws. For example, a mask of
            // 5 (1 | 4) shows only the buttons tagged 1 and 4.
            int btnState = Integer.parseInt(findViewById(btn).getTag().toString());
            setButtonVisible(btn, (btnState & this.visibleState) != 0);
        }
    }

    /**
     * An easy method to know what buttons are currently showing on the toolbar.
     *
     */
    @Override
    public int getToolbarVisibleState() {
        return this.visibleState;
    }

    /**
     * Get the up-to-date states of this toolbar.
     *
     * @return the states object about this toolbar so you may persist the state.
     */
    @Override
    public RTFToolbarStateModel getCurrentStates() {
        return stateModel.copy();
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // On InflateException only a log is written, so toolbarView stays null and no button gets
        // bound.
        try {
            // inflate default layout
            toolbarView = (ViewGroup) LayoutInflater.from(context)
                    .inflate(CommonUiResources.ResLayout.commonui_rtf_toolbar_default, this, false);
            // don't want bad focus, so block it.
            toolbarView.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
            // Being clickable makes the toolbar consume touches that land between buttons.
            setClickable(true);
            // The layout was inflated against this view for its layout params but not attached, so
            // it is attached here.
            addView(toolbarView);
            setFocusable(false);

            // bindings
            bindButtons();

            // set theme for format buttons
            setDarkTheme(ThemeColors.isDarkFlavour(context));

            // set the visible states of all buttons. Must call this after the bindings.
            setToolbarVisibleState(visibleState);
        } catch (InflateException ex) {
            Logger.e(TAG, "Failed to inflate RTF toolbar due to " + ex);
            ex.printStackTrace();
        }
    }

    public void setDarkTheme(boolean darkTheme) {
        Context ctx = getContext();
        // Both themes use the same background; only the button selector drawable differs.
        int background = ThemeColors.getBackgroundColourSecondary(ctx);
        // background
        toolbarView.setBackgroundColor(background);

        // buttons
        for (int btnId : buttonIds) {
            ImageButton button = findViewById(btnId);
            if (darkTheme) {
                button.setBackgroundResource(CommonUiResources.ResDrawable.commonui_rtf_format_button_selector_dark);
            } else {
                button.setBackgroundResource(CommonUiResources.ResDrawable.commonui_rtf_format_button_selector_light);
            }
            button.setColorFilter(ThemeColors.getTextColourPrimary(ctx));
        }

        // This inflates the resizer stub early so its items can be coloured. If the stub is
        // missing, fontResizer stays null and the loop below is skipped.
        if (fontResizer == null) {
            ensureFontResizer();
        }

        if (fontResizer != null) {
            for (int i = 0; i < fontResizer.getChildCount(); i++) {
                // text item in the list
                if (fontResizer.getChildAt(i) instanceof TextView) {
                    TextView text = (TextView) fontResizer.getChildAt(i);
                    text.setTextColor(ThemeColors.getTextColourPrimary(ctx));
                } else if (fontResizer.getChildAt(i) != null) {
                    // hr line in the list
                    fontResizer.getChildAt(i).setBackgroundColor(
                            ContextCompat.getColor(ctx, CommonUiResources.ColorRes.commonui_rtf_divider_inverse));
                }
            }
        }
    }

    private void bindButtons() {
        for (int btnId : buttonIds) {
            View view = findViewById(btnId);
            buttonViews.put(btnId, view);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tag must be a String, such as one set from XML, or the cast fails. The
                    // parsed bit is what the switch below matches.
                    handleButtonClick(Integer.parseInt((String) view.getTag()), view);
                }
            });
        }
    }

    // buttonId is the bit the button carries as its tag
    private void handleButtonClick(int buttonId, View view) {
        // Toggling comes first, so `on` is the state after this press.
        view.setActivated(!view.isActivated()); // toggle active status

        boolean on = view.isActivated();
        // notify derived classes so they can respond to the button press before we perform our own operations
        onButtonActivated(buttonId, on);

        switch (buttonId) {
            case 1:
                stateModel.setBold(on);
                if (formatActionListener != null) {
                    formatActionListener.onBoldChanged(on);
                }
                break;
            case 2:
                stateModel.setItalic(on);
                if (formatActionListener != null) {
                    formatActionListener.onItalicChanged(on);
                }
                break;
            case 4:
                stateModel.setUnderline(on);
                if (formatActionListener != null) {
                    formatActionListener.onUnderlineChanged(on);
                }
                break;
            case 8:
                stateModel.setUnorderedList(on);
                if (formatActionListener != null) {
                    formatActionListener.onUnorderedListChanged(on);
                }
                break;
            case 16:
                stateModel.setOrderedList(on);
                if (formatActionListener != null) {
                    formatActionListener.onOrderedListChanged(on);
                }
                break;
            // The resizer and the palette are exclusive: opening one hides the other through
            // hideView, which also deactivates its button.
            case 32:
                hideView(colorPicker);
                ensureFontResizer();
                fontResizer.setVisibility(fontResizer.getVisibility() == VISIBLE ? GONE : VISIBLE);
                break;
            case 64:
                hideView(fontResizer);
                ensureColorPicker();
                colorPicker.setVisibility(colorPicker.getVisibility() == VISIBLE ? GONE : VISIBLE);
                break;
            case 128:
                stateModel.setCheckboxList(on);
                if (formatActionListener != null) {
                    formatActionListener.onCheckboxListChanged(on);
                }
                break;
            // Tags that match no case still had their activation toggled and onButtonActivated
            // called above.
            default:
                Logger.e(TAG, "Internal error: could not find format option");
                break;
        }
    }

    /**
     * Hides the font resizer and color picker and applies the model's states to the buttons.
     */
    private void refreshStates() {
        // Hiding through hideView also deactivates the buttons that open these popups.
        hideView(fontResizer);
        hideView(colorPicker);

        setButtonActivated(CommonUiResources.ResId.rtf_button_bold, stateModel.isBold());
        setButtonActivated(CommonUiResources.ResId.rtf_button_italic, stateModel.isItalic());
        setButtonActivated(CommonUiResources.ResId.rtf_button_underline, stateModel.isUnderline());
        setButtonActivated(CommonUiResources.ResId.rtf_button_unordered_list, stateModel.isUnorderedList());
        setButtonActivated(CommonUiResources.ResId.rtf_button_ordered_list, stateModel.isOrderedList());
        setButtonActivated(CommonUiResources.ResId.rtf_button_checkbox_list, stateModel.isCheckboxList());
        updateColorButton();
    }

    /**
     * Here we are actually setting the activated state of the button
     *
     * @param buttonId id of the button to be set to activated (or not)
     * @param activated state of the activation status
     */
    private void setButtonActivated(int buttonId, boolean activated) {

        // An id missing from buttonViews gives null, which fails instanceof, so unbound ids are
        // ignored.
        if (buttonViews.get(buttonId) instanceof ImageButton) {
            ((ImageButton) buttonViews.get(buttonId)).setActivated(activated);
        }
    }

    public void setColorAdapter(ColorAdapter colorAdapter) {
        this.colorAdapter = colorAdapter;
    }

    private int getSelectedColor() {
        // The adapter maps the model colour to the one shown on the button. Without an adapter,
        // the raw text colour is used.
        int colorInput = stateModel.getTextColor();
        if (colorAdapter != null) {
            colorInput = colorAdapter.getSelectedColor(colorInput);
        }
        return colorInput;
    }

    /**
     * Get the color from <code>ColorAdapter</code> which the model's text color maps to.
     *
     * @return the picked color from the palette
     */
    private int getPickedColor() {
        // This is the adapter's mapping for the listener, which can differ from getSelectedColor.
        // Without an adapter, both return the raw text colour.
        int colorInput = stateModel.getTextColor();
        if (colorAdapter != null) {
            colorInput = colorAdapter.getPickedColor(colorInput);
        }
        return colorInput;
    }

    private void updateColorButton() {
        int color = getSelectedColor();
        if (buttonViews.get(CommonUiResources.ResId.rtf_button_color_picker)
                instanceof ImageButton) {
            ((ImageButton) buttonViews.get(CommonUiResources.ResId.rtf_button_color_picker))
                    .setColorFilter(color);
            stateModel.setSelectedColor(color);
            // Turns off the activation
            setButtonActivated(CommonUiResources.ResId.rtf_button_color_picker, false);
            // make sure the color palette knows the right state
            ensureColorPicker();
            if (colorPicker != null) {
                colorPicker.setSelectedColor(color);
            }
        }
    }

    /**
     * This method hides / shows a single button
     *
     * @param btnId id of the button
     * @param visible visible state of the button
     */
    private void setButtonVisible(int btnId, boolean visible) {
        if (buttonViews.get(btnId) instanceof ImageButton) {
            ImageButton button = (ImageButton) buttonViews.get(btnId);
            button.setVisibility(visible ? VISIBLE : GONE);
            // The child after the button in buttonsContainer is shown and hidden with it. For the
            // last child, getChildAt returns null and nothing else changes.
            ViewGroup btns = findViewById(CommonUiResources.ResId.buttonsContainer);
            int nextIdx = btns.indexOfChild(button) + 1;
            View next = btns.getChildAt(nextIdx);
            if (next != null) {
                next.setVisibility(visible ? VISIBLE : GONE);
            }
        }
    }

    private void ensureColorPicker() {
        if (colorPicker == null) {
            View view = findViewById(CommonUiResources.ResId.colorPicker);
            if (view == null) {
                ViewStub stub = findViewById(CommonUiResources.ResId.colorPickerStub);
                if (stub == null) {
                    Logger.e(TAG, "Unable to inflate inplace color picker.");
                    return;
                }
                view = stub.inflate();
                // remember which button opens this view
                view.setTag(-1, CommonUiResources.ResId.rtf_button_color_picker);
            }
            colorPicker = (ColorPalette) view;
            // A newly created palette starts on the colour currently shown on the button.
            colorPicker.setSelectedColor(getSelectedColor());
            colorPicker.setOnColorPickerListener(this);
        }
    }

    @Override
    public void onColorPicked(int colour) {
        // Set into the state.
        stateModel.setTextColor(colour);
        // The model keeps the raw palette colour, and updateColorButton then refreshes the button
        // from it.
        updateColorButton();
        // The palette is hidden directly, because updateColorButton has already deactivated the
        // colour button.
        colorPicker.setVisibility(GONE);
        if (formatActionListener != null) {
            // Pass the mapped value instead of the raw one to the listener.
            formatActionListener.onTextColorChanged(getPickedColor());
        }
    }

    private void ensureFontResizer() {
        if (fontResizer == null) {
            View view = findViewById(CommonUiResources.ResId.fontResizer);
            if (view == null) {
                ViewStub stub = findViewById(CommonUiResources.ResId.fontSizerStub);
                if (stub == null) {
                    Logger.e(TAG, "Unable to inflate inplace font resizer.");
                    return;
                }
                view = stub.inflate();
                // remember which button opens this view
                view.setTag(-1, CommonUiResources.ResId.rtf_button_font_selector);
            }
            fontResizer = (LinearLayout) view;
            fontResizer.setVerticalScrollBarEnabled(false);
            // bindings for individual item
            for (int i = 0; i < fontResizer.getChildCount(); i++) {
                // text item in the list
                if (fontResizer.getChildAt(i) instanceof TextView) {
                    TextView text = (TextView) fontResizer.getChildAt(i);
                    text.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The tag must equal the name of a FontSize constant, or valueOf
                            // throws.
                            FontSize size = FontSize.valueOf(view.getTag().toString());
                            stateModel.setFontSize(size);
                            fontResizer.setVisibility(GONE);
                            // reset button
                            setButtonActivated(CommonUiResources.ResId.rtf_button_font_selector, false);
                            // notify the listener
                            if (formatActionListener != null) {
                                formatActionListener.onFontSizeChanged(stateModel.getFontSize());
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Null or already hidden views are left alone. Otherwise the view's tag under key -1 must hold
     * the Integer id of the button that opens it.
     */
    private void hideView(View view) {
        if (view != null && view.getVisibility() != GONE) {
            view.setVisibility(GONE);
            setButtonActivated((Integer) view.getTag(-1), false);
        }
    }

    /**
     *
     * &lt;ImageButton&gt;'s click handler. You may override this from derived classes to
     * implement custom behaviours.
     *
     * @param buttonId id of the button pressed
     * @param activated the activation state AFTER the press occurred. This means
     *                  it could be either true or false, reflecting the true value.
     */
    public void onButtonActivated(int buttonId, boolean activated) {
        // override me from derived class if needed
    }
}
