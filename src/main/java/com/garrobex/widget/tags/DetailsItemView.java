package com.garrobex.widget.tags;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

/**
 * A row of a details list built from a given layout, which holds a TextView with the id
 * diWarningText for the row's warning. Rows in the warning or error state take that state's
 * colour.
 */
public class DetailsItemView extends TagItemView {

  private final TextView warningText;

  public DetailsItemView(Context context, int layoutResId) {
    super(context, null);
    LayoutInflater.from(context).inflate(layoutResId, this, true);
    warningText = (TextView) findViewById(TagsResources.id.diWarningText);
  }

  /**
   * @param state the state of the row's data: 2 warning, 3 error, anything else normal
   */
  public void setState(int state) {
    if (state == 3) {
      setBackgroundColor(getResources().getColor(TagsResources.color.tags_basetag_error_color));
    } else if (state == 2) {
      setBackgroundColor(getResources().getColor(TagsResources.color.tags_email_warning_background));
    } else {
      setBackground(null);
    }
  }

  public void setInternalWarningText(String text) {
    warningText.setText(text);
  }
}
