/*
 * Shows a feature slide whose image is forced to a fixed square size read from resources. The
 * constructor reads that size, then calls applyWrapCentered again so the override can set the
 * image width and height to it. On each size change before API 24 in landscape, the current image
 * is turned into a bitmap, scaled to the square and set back with centered gravity.
 */
package com.garrobex.pim.slideshow.upgrade;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;

import com.garrobex.pim.slideshow.FeatureSlide;
import com.garrobex.pim.slideshow.R;
import com.garrobex.pim.slideshow.UpgradeDialog;

public class NewLookSlide extends FeatureSlide {

    /**
     * Side length in pixels of the square image, truncated from the dimension resource.
     */
    protected final int imageDimension;

    public NewLookSlide(Context context) {
        this(context, null);
    }

    public NewLookSlide(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewLookSlide(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public NewLookSlide(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        /* The image is shown at a fixed square size */
        Resources r = context.getResources();
        imageDimension = (int) r.getDimension(R.dimen.slideshow_new_look_image_dimension);

        // imageDimension has just been assigned, so this call applies the real size; before that
        // assignment the field reads 0.
        applyWrapCentered(slideImage.getLayoutParams());
    }

    @Override
    protected void applyWrapCentered(ViewGroup.LayoutParams layoutParams) {
        // The base wrap and centering settings are applied first, then width and height are
        // overwritten, so the fixed square size wins.
        super.applyWrapCentered(layoutParams);
        layoutParams.width = imageDimension;
        layoutParams.height = imageDimension;
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        Context context = getContext();

        // Runs on every size change that meets both conditions, and each pass rescales whatever
        // drawable slideImage currently holds.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && UpgradeDialog.isLandscape(context)) {
            /* Rescale the image to the fixed size before API 24 */
            Bitmap icon = UpgradeDialog.drawableToBitmap(slideImage.getDrawable());

            // Passing false turns off filtering, so the bitmap is scaled without smoothing.
            Bitmap scaled = Bitmap.createScaledBitmap(icon,
                imageDimension, imageDimension, false);
            BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(),
                scaled);
            bitmapDrawable.setGravity(Gravity.CENTER);
            slideImage.setImageDrawable(bitmapDrawable);
        }
    }
}
