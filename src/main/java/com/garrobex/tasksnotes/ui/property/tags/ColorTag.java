package com.garrobex.tasksnotes.ui.property.tags;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.garrobex.tasksnotes.ui.accounts2.ItemActions;
import com.garrobex.tasksnotes.ui.accounts2.TagColors;
import com.garrobex.widget.tags.BaseTag;

/**
 * A tag drawn as a block of the color that TagColors picks for its label.
 */
public class ColorTag extends BaseTag {

    /**
     * Tags are saved joined by ItemActions.LIST_SEPARATOR and split on it in TagsProperty.setTags,
     * so a label containing it would come back as several tags.
     */
    @Override
    protected boolean isValid() {
        // Do not allow occurrences of the list separator
        return !getLabel().contains(ItemActions.LIST_SEPARATOR) && super.isValid();
    }

    // Builds a bitmap of the given size filled with the tag's color.
    @Override
    protected Bitmap loadCachedBitmap(int width, int height) {
        Bitmap resBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resBitmap);
        String labelStr = getLabel();
        final int tagColor = TagColors.colorForTag(getContext(), labelStr, 0);
        Paint paint = new Paint();
        paint.setColor(tagColor);
        // Fills the whole bitmap; the label text is not drawn here.
        canvas.drawRect(0, 0, width, height, paint);
        return resBitmap;
    }
}
