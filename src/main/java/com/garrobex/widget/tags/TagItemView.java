package com.garrobex.widget.tags;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The container of a tag list row; subclasses inflate their content into it.
 */
public class TagItemView extends FrameLayout {

  public TagItemView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
