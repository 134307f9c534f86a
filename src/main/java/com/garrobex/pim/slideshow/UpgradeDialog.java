package com.garrobex.pim.slideshow;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.garrobex.ui.simpleactivity.SimpleActivityDelegate;

/**
 * Dialog frame delegate that also holds static layout helpers used by the slideshow views.
 */
public class UpgradeDialog extends SimpleActivityDelegate {
    /**
     * Checks whether device is using landscape orientation.
     *
     * @param context Context to use for checking orientation.
     *
     * @return Whether device is using landscape orientation.
     */
    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Checks whether device is using large screen.
     *
     * @param context Context to use for checking screen size.
     *
     * @return Whether device is using large screen.
     */
    public static boolean isLargeScreen(Context context) {
        // Smallest width does not change when the device rotates, so this result is the same in
        // either orientation.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // The drawable needs a positive intrinsic width and height. Drawables without an intrinsic
        // size report -1, and bitmap creation then throws.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Sets body minimum height to 1/3 of total height on non-landscape and large screen device.
     */
    public static void setBodyMinimumHeight(View view) {
        Context context = view.getContext();
        View body = view.findViewById(R.id.slideshow_body);

        if (isLargeScreen(context) && !isLandscape(context) && body != null) {
            // Needs a prior measure pass on the view; before that the measured height is 0 and the
            // minimum is 0. Example: a 1800 px view gives 594 px.
            int minimumHeight = (int) (view.getMeasuredHeight() * 0.33f);
            body.setMinimumHeight(minimumHeight);
            if (body.getMeasuredHeight() < minimumHeight) {
                // Re-measures at the current width so the larger height takes effect in this pass.
                body.measure(View.MeasureSpec.makeMeasureSpec(body.getMeasuredWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(minimumHeight, View.MeasureSpec.EXACTLY));
            }
        }
    }

    /**
     * Default constructor.
     *
     * @param activity Activity to use with this <code>UpgradeDialog</code>
     */
    public UpgradeDialog(Activity activity) {
        super(activity);
    }

    @Override
    public Rect getFramePadding() {
        Resources resources = activity.getResources();
        int horizontal = (int) resources.getDimension(R.dimen.slideshow_upgrade_dialog_horizontal_margin);
        int vertical = (int) resources.getDimension(R.dimen.slideshow_upgrade_dialog_vertical_margin);

        // Uses the same margin on left and right, and on top and bottom.
        return new Rect(horizontal, vertical, horizontal, vertical);
    }

    @Override
    public int getFrameBackgroundColor() {
        return ContextCompat.getColor(activity, R.color.slideshow_upgrade_activity_frame_background);
    }
}
