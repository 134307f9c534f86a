/*
 * Implements a property row that swaps between a read-only view layout (mode 0) and an edit layout
 * (mode 1), with an optional tinted icon, a hint-bearing text and a clear button. Construction
 * reads the XML attributes into fields, inflates the layout, applies those fields to the child
 * views, registers the two mode layouts and then selects the initial mode. Subclasses change the
 * text and call notifyChanged, which informs every registered OnChangeListener and shows or hides
 * the clear button. Pressing the clear button empties the text and returns to mode 0, and the
 * current mode survives instance-state save and restore.
 */
package com.garrobex.tasksnotes.ui.property;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrobex.common.ui.check.ThemeColors;
import com.garrobex.tasksnotes.ui.TasksNotesResources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class PropertyEditView extends FrameLayout implements View.OnClickListener {
        /**
         * Key under which the FrameLayout's own saved state is nested in the Bundle built by
         * onSaveInstanceState.
         */
        private static final String SUPER_STATE_KEY = PropertyEditView.class.toString();

        private boolean clearable = true;
        /**
         * -1 means no icon attribute was given, so setupViews leaves the image views' layout
         * drawables untouched.
         */
        private int iconSrc = -1;
        private int clearIconSrc = -1;

        protected int hintResId = 0;
        /**
         * Pixel width given to the icon column; with the default 0 that column takes no width.
         */
        private int iconMargin = 0;
        protected int textAppearance = android.R.style.TextAppearance_DeviceDefault;

        private ImageView clearButton = null;

        private TextView defaultText = null;
        /**
         * Maps mode numbers to their layouts; setMode shows only the layout whose key equals the
         * requested mode.
         */
        private final HashMap<Integer, View> modeViews = new HashMap<Integer, View>();
        private final List<OnChangeListener> listeners = new ArrayList<OnChangeListener>();
        private int mode;

        public PropertyEditView(final Context context, final AttributeSet attrs, final int initialMode) {
            super(context, attrs);

            // Attributes must be read before setupViews, which applies iconMargin, iconSrc, hint
            // and text appearance from these fields.
            readAttributes(context, attrs);

            inflate(getContext(), TasksNotesResources.layout.tasksnotesui_property_edit_view, this);

            setupViews(context);

            modeViews.put(0, findViewById(TasksNotesResources.id.property_view_layout));
            modeViews.put(1, findViewById(TasksNotesResources.id.property_edit_layout));

            // The two-argument constructor passes 0, which shows the view layout.
            setMode(initialMode);
        }

        public PropertyEditView(final Context context, final AttributeSet attrs) {
            this(context, attrs, 0);
        }

        private void setupViews(Context context) {
            final RelativeLayout iconLayout = findViewById(TasksNotesResources.id.property_icon_layout);
            if (iconLayout != null) {
                final ViewGroup.LayoutParams lp = iconLayout.getLayoutParams();
                lp.width = iconMargin;
            }
            final ImageView icon = findViewById(TasksNotesResources.id.property_edit_icon);
            if (icon != null && iconSrc != -1) {
                icon.setImageResource(iconSrc);
                // The icon is tinted with the theme's primary tint whatever colours the drawable
                // has.
                icon.setColorFilter(ThemeColors.getTintColourPrimary(context));
            }
            defaultText = findViewById(TasksNotesResources.id.property_edit_default_text);
            if (defaultText != null) {
                defaultText.setTextAppearance(context, textAppearance);
                if (hintResId != 0) {
                    defaultText.setHint(hintResId);
                }
            }
            clearButton = findViewById(TasksNotesResources.id.property_edit_clear);
            if (clearButton != null) {
                clearButton.setOnClickListener(this);
                // The clear button starts hidden and is only shown later by notifyChanged once the
                // text is non-empty.
                clearButton.setVisibility(View.GONE);
                if (clearIconSrc != -1) {
                    clearButton.setImageResource(clearIconSrc);
                }
            }
        }

        public boolean isTextEmpty() {
            // Missing view, null text and zero-length text all count as empty.
            return defaultText == null || defaultText.getText() == null || defaultText.getText().length() == 0;
        }

        private void readAttributes(final Context context, final AttributeSet attrs) {
            final Resources.Theme theme = context.getTheme();
            // Only attributes actually set in XML or style are visited by the index loop, so any
            // attribute left out keeps its field default.
            final TypedArray a = theme.obtainStyledAttributes(attrs, TasksNotesResources.styleable.PropertyEditView, 0, 0);
            final int attrCount = a.getIndexCount();
            for (int i = 0; i < attrCount; i++) {
                final int attr = a.getIndex(i);
                if (attr == TasksNotesResources.styleable.PropertyEditView_android_hint) {
                    hintResId = a.getResourceId(attr, hintResId);
                } else if (attr == TasksNotesResources.styleable.PropertyEditView_iconMargin) {
                    iconMargin = a.getDimensionPixelSize(attr, iconMargin);
                } else if (attr == TasksNotesResources.styleable.PropertyEditView_android_textAppearance) {
                    textAppearance = a.getResourceId(attr, textAppearance);
                } else if (attr == TasksNotesResources.styleable.PropertyEditView_clearable) {
                    clearable = a.getBoolean(attr, clearable);
                } else if (attr == TasksNotesResources.styleable.PropertyEditView_iconSrc) {
                    iconSrc = a.getResourceId(attr, iconSrc);
                } else if (attr == TasksNotesResources.styleable.PropertyEditView_clearIconSrc) {
                    clearIconSrc = a.getResourceId(attr, clearIconSrc);
                }
            }
            // The TypedArray must be recycled once the values are copied out.
            a.recycle();
        }

        /**
         * Call this when the content text is changed by code.
         */
        protected void notifyChanged() {
            // Notify all listeners of changes.
            for (final OnChangeListener l : listeners) {
                l.onChanged();
            }
            // Toggle visibility of the clear button when we have clearable enabled.
            if (clearable) {
                // When clearable is false the button's visibility is left as it is, so it stays
                // hidden.
                clearButton.setVisibility(isTextEmpty() ? GONE : VISIBLE);
            }
        }

        protected void clear() {
            if (defaultText != null) {
                // Listeners are only notified if there was text to remove; clearing an already
                // empty field just returns to mode 0.
                if (defaultText.getText().length() > 0) {
                    defaultText.setText(null);
                    notifyChanged();
                }
            }
            setMode(0);
        }

        @Override
        public void onClick(View v) {
            if (v == clearButton) {
                clear();
            }
        }

        @Override
        protected void onRestoreInstanceState(final Parcelable state) {
            // Only a Bundle written by onSaveInstanceState is unpacked; any other Parcelable goes
            // straight to the superclass.
            if (state instanceof  Bundle) {
                final Bundle b = (Bundle) state;

                // The mode is applied before the nested super state is handed on.
                if (b.containsKey("tasksnotesui_property_edit_view.mode")) {
                    setMode(b.getInt("tasksnotesui_property_edit_view.mode"));
                }
                if (b.containsKey(SUPER_STATE_KEY)) {
                    super.onRestoreInstanceState(b.getParcelable(SUPER_STATE_KEY));
                    return;
                }
            }
            super.onRestoreInstanceState(state);
        }

        @Override
        public Parcelable onSaveInstanceState() {
            final Parcelable superState = super.onSaveInstanceState();
            final Bundle b = new Bundle();
            // Wrapping the super state lets the mode travel with it; onRestoreInstanceState
            // unwraps both.
            b.putInt("tasksnotesui_property_edit_view.mode", mode);
            b.putParcelable(SUPER_STATE_KEY, superState);
            return b;
        }

        /**
         * Set the mode of the view.
         */
        public void setMode(final int mode) {
            this.mode = mode;
            // For setMode(1) the edit layout becomes VISIBLE and the view layout GONE; a mode with
            // no entry, such as 2, hides both layouts while still being stored.
            for (final Integer modeView : modeViews.keySet()) {
                modeViews.get(modeView).setVisibility(modeView == mode ? VISIBLE : GONE);
            }
        }

        @Override
        public void setOnClickListener(OnClickListener l) {
            // Click listeners go to the text view, not this FrameLayout; if that text view is
            // absent the listener is dropped.
            if (defaultText != null) {
                defaultText.setOnClickListener(l);
            }
        }

        /**
         * Add a listener for changes.
         */
        public void addOnChangeListener(final OnChangeListener l) {
            // Adding the same listener twice registers it once, so it is called once per change.
            if (!listeners.contains(l)) {
                listeners.add(l);
            }
        }

        public interface OnChangeListener {
            void onChanged();
        }

    }
