/*
 * Runs a ViewPager slideshow that ties leaving the intro to runtime permissions, can append
 * permission and account slides, and scrolls a tiled ribbon background behind the pages with
 * parallax. Permissions and a learn intent come from the fragment. When permissions are set, a
 * PermissionSlide goes into the initial slides if no adapter exists yet, or into the adapter. Edge
 * notifications first run checkPermissions, which requests missing permissions and stores the
 * requested edge state in pendingBackAction. onUpdateComplete, called when the activity resumes,
 * rebinds the slides, refreshes the account slide and replays that stored state. onMeasure
 * attaches and sizes the ribbon view, and transformPage shifts it as pages scroll.
 */
package com.garrobex.pim.slideshow.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.garrobex.pim.slideshow.R;
import com.garrobex.pim.slideshow.SlideshowPagerAdapter;
import com.garrobex.pim.slideshow.SlideshowView;
import com.garrobex.pim.slideshow.UpgradeDialog;
import com.garrobex.ui.slideshow.SlideshowAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Slideshow view for indicating new or different permissions required by the app.
 */
public class IntroSlideView extends SlideshowView implements ViewPager.PageTransformer {
    /**
     * Supplies the account slide with its icon, title and emails and tells whether hasAccount
     * holds; it also receives the add and title clicks.
     */
    public interface AccountCallbacks {
        public List<String> getAccountEmails();
        public Drawable getAccountIcon();
        public String getAccountTitle();

        public boolean hasAccount();
        public void onAddAccount();
        public void onTitleClick(String title);
    }

    /**
     * An empty array counts as granted; one permission that is not granted makes the result false.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    protected String[] permissions;
    protected Intent learnIntent;

    protected PermissionSlide permissionSlide;
    protected AccountCallbacks accountCallbacks;
    protected AccountSlide accountSlide;
    /**
     * Edge state to replay in onUpdateComplete after a permission request: true for held, false
     * for released, null when nothing is pending.
     */
    protected Boolean pendingBackAction;
    protected final View parallaxView;
    protected final LayerDrawable ribbonDrawable;
    /**
     * Featured slide height already added to the slide images' top padding, so onMeasure applies
     * only the change.
     */
    protected int topPadding;
    /**
     * Index of the last settled page; transformPage uses it to tell which page lies ahead.
     */
    protected int lastPosition;

    public IntroSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // A missing drawable throws. The ribbon layer becomes a bitmap that repeats horizontally
        // and is clamped vertically, so the ribbon view can be wider than the pager; mutate keeps
        // the layer swap from affecting other users of the same drawable state.
        LayerDrawable perspectiveDrawable = (LayerDrawable) context.getDrawable(R.drawable.slideshow_ribbon_background);

        if (perspectiveDrawable == null) {
            throw new IllegalStateException("Bad parallax background drawable");
        }
        parallaxView = new View(context);
        ribbonDrawable = perspectiveDrawable;

        Drawable layer = ribbonDrawable.findDrawableByLayerId(R.id.slideshow_ribbon);
        Bitmap bitmap = UpgradeDialog.drawableToBitmap(layer);
        BitmapDrawable ribbonTile = new BitmapDrawable(context.getResources(), bitmap);
        ribbonTile.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
        ribbonDrawable.mutate();
        ribbonDrawable.setDrawableByLayerId(R.id.slideshow_ribbon, ribbonTile);
        parallaxView.setBackground(ribbonDrawable);
        setPageTransformer(false, this);

        // Scrolling off the edge is enabled only when the hosting activity was started with the
        // VIEW action.
        if (context instanceof Activity && "android.intent.action.VIEW".equals(((Activity) context).getIntent().getAction())) {
            setScrollingOffEdge(true);
        } else {
            setScrollingOffEdge(false);
        }
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        // Before the adapter is first set, the permission slide goes into the initial slide list
        // rather than into the adapter.
        if (permissions != null && !adapterSet) {
            permissionSlide = new PermissionSlide(getContext());
            slideViews.add(permissionSlide);
        }
        super.setAdapter(adapter);
    }

    @Override
    public void onUpdateComplete() {
        super.onUpdateComplete();
        // DO this to update the slides with the relevant permissions or learn intent, if they
        // came in later.
        if (permissionSlide != null) {
            permissionSlide.bind(this, getPermissions(), getLearnIntent());
        }
        notifyAccountSlide();

        // Calls the superclass directly, so the replayed state is not checked against permissions
        // again; it is then cleared so it runs only once.
        if (pendingBackAction != null) {
            if (pendingBackAction) {
                super.notifyEdgesHeld();
            } else {
                super.notifyEdgesReleased();
            }
        }
        pendingBackAction = null;
    }

    @Override
    public void transformPage(View page, float position) {
        final SlideshowPagerAdapter pagerAdapter = (SlideshowPagerAdapter) getAdapter();
        if (pagerAdapter == null) return;

        // Only pages partly on screen move the ribbon; a position of 0 marks the settled page.
        if (position > -1 && position < 1) {
            List<View> pageViews = pagerAdapter.getPageViews();
            int currentItem = getCurrentItem();
            int pageIndex = pageViews.indexOf(page);
            // We don't know which page is to the left and which is to the right, so save
            // the settled page on each event and compare against it.
            if (position == 0) {
                lastPosition = pageIndex;
            }

            final int pageCount = pageViews.size();
            if (pageCount < 2) {
                return;
            }

            // Forward example: 3 pages give unitPos 0.5. With a 1000 px pager and a 1500 px ribbon
            // (see onMeasure) the width difference is -500. Moving from page 0, page 1 at position
            // 0.4 gets direction 1 and translatePosition (1-1)*0.5 + (1-0.4)*0.5 = 0.3, so the
            // ribbon moves -150 px. It reaches -250 when page 1 settles, and page 2 settled gives
            // 1.0, or -500.
            float unitPos = 1.0f / (pageCount - 1.0f);
            float signum = Math.signum(position);
            float direction;
            if (pageIndex > lastPosition) {
                direction = 1.0f;
            } else if (pageIndex < lastPosition) {
                direction = -1.0f;
            } else {
                direction = -signum;
            }

            // A page ahead of the settled one but left of centre is ignored.
            if (direction > 0 && signum < 0) {
                return;
            }

            float translatePosition;
            if (direction < 0) {
                // Backward moves run from (lastPosition+1)*unitPos at position -1 to
                // lastPosition*unitPos at position 0.
                lastPosition = Math.min(lastPosition, pageIndex);
                translatePosition = (lastPosition + 1) * unitPos - (1.0f + position) * unitPos;
            } else {
                translatePosition = (pageIndex - 1) * unitPos + (1.0f - position) * unitPos;
            }

            float widthDifference = (parallaxView.getWidth() - getWidth()) * -1.0f;
            float unitWidth = unitPos * widthDifference;
            float currentPixels = currentItem * unitWidth;
            float lastPixels = unitWidth * lastPosition;
            float pixelPosition = widthDifference * translatePosition;
            // Offsets above zero are not applied, so the ribbon only ever translates toward
            // negative values.
            if (pixelPosition > 0) {
                return;
            }
            // Backward offsets are applied only while they lie between the settled and current
            // page offsets, or when those two are equal; RTL layouts mirror the offset.
            if (direction >= 0 || lastPixels == currentPixels ||
                    (pixelPosition >= lastPixels && pixelPosition <= currentPixels)) {
                if (getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                    parallaxView.setTranslationX(pixelPosition * -1.0f);
                } else {
                    parallaxView.setTranslationX(pixelPosition);
                }
            }
        }
    }

    /**
     * Sets the permissions required for this slideshow.
     */
    public void setPermissions(String[] permissions) {
        this.permissions = permissions;
        if (this.permissions != null) {
            updateAdapterSlides();
        }
    }

    /**
     * Sets the {@link android.content.Intent} to launch for learning more about the permissions in this
     * slideshow.
     */
    public void setLearnIntent(Intent learnIntent) {
        this.learnIntent = learnIntent;
        if (permissions != null) {
            updateAdapterSlides();
        }
    }

    /**
     * Gets the permissions provided for this slideshow, if any.
     */
    public String[] getPermissions() {
        return permissions;
    }

    /**
     * Gets the {@link android.content.Intent} provided for this slideshow, if any.
     */
    public Intent getLearnIntent() {
        return learnIntent;
    }

    /**
     * The account slide is created once, and only when an adapter exists; later calls store new
     * callbacks without passing them to the existing slide.
     */
    public void setAccountCallbacks(AccountCallbacks callbacks) {
        accountCallbacks = callbacks;
        SlideshowPagerAdapter pagerAdapter = (SlideshowPagerAdapter) getAdapter();
        if (accountSlide == null && pagerAdapter != null) {
            accountSlide = new AccountSlide(getContext());
            accountSlide.setAccountCallbacks(callbacks);
            pagerAdapter.addView(accountSlide);

        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final ViewParent parent = getParent();
        // On the first measure that has a parent, the ribbon view is added to that parent and this
        // view's own background moves into the ribbon's base layer. The pager is then brought in
        // front, so the ribbon shows behind the pages.
        if (parent instanceof ViewGroup && parallaxView.getParent() == null) {
            ViewGroup parentGroup = (ViewGroup) parent;

            Drawable base = getBackground();
            ribbonDrawable.mutate();
            ribbonDrawable.setDrawableByLayerId(R.id.slideshow_ribbon_base, base);
            setBackground(null);
            parentGroup.addView(parallaxView, LayoutParams.MATCH_PARENT,
                    generateDefaultLayoutParams());
            bringToFront();
        }

        SlideshowPagerAdapter pagerAdapter = (SlideshowPagerAdapter) getAdapter();
        if (pagerAdapter != null) {
            int pageCount = pagerAdapter.getCount();
            if (pageCount > 1) {
                // The ribbon gets half the pager width per page, so 3 pages on a 1000 px pager
                // give 1500 px; with a single page it is not measured here.
                int widthSpec = MeasureSpec.makeMeasureSpec((int) (getMeasuredWidth() * (float) pageCount * 0.5f),
                        MeasureSpec.EXACTLY);
                int heightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
                parallaxView.measure(widthSpec, heightSpec);
            }

            // In landscape, the slide images are pushed down by the featured slide's height,
            // adjusted only by the change. A padding of 40 with a hero of 200 becomes 240; if the
            // hero later measures 180, it becomes 240 - 200 + 180 = 220. Pages without an image
            // are left out of the list.
            if (UpgradeDialog.isLandscape(getContext()) && featureSlide != null) {
                int heroHeight = featureSlide.getMeasuredHeight();
                if (heroHeight != topPadding) {
                    List<View> pageViews = pagerAdapter.getPageViews();
                    List<Integer> newPaddings = new ArrayList<>(pageViews.size());
                    for (View pageView : pageViews) {
                        View icon = pageView.findViewById(R.id.slideshow_image);
                        if (icon != null) {
                            newPaddings.add(icon.getPaddingTop() - topPadding + heroHeight);
                        }
                    }
                    setImageTopPadding(newPaddings);
                    topPadding = heroHeight;
                }
            }
        }

    }

    @Override
    protected SlideshowAdapter createAdapter() {
        return new IntroSlideAdapter(this);
    }

    @Override
    protected void resolveInitialSlides(List<View> initialViews, List<Drawable> initialBackgrounds, List<Drawable> initialImages, List<String> initialTitles, List<String> initialSubtitles) {
        // The initial backgrounds are replaced with an empty list, so the initial slides get none.
        super.resolveInitialSlides(initialViews, Collections.<Drawable>emptyList(), initialImages, initialTitles, initialSubtitles);
    }

    /**
     * Release the edges if all needed permissions are held.
     */
    @Override
    protected void notifyEdgesReleased() {
        if (checkPermissions(false)) {
            super.notifyEdgesReleased();
        }
    }

    /**
     * Hold the edges if all needed permissions are held.
     */
    @Override
    protected void notifyEdgesHeld() {
        if (checkPermissions(true)) {
            super.notifyEdgesHeld();
        }
    }

    /**
     * Adds the permission slide to a live adapter only once; with no adapter yet, setAdapter adds
     * it to the initial slides instead.
     */
    protected void updateAdapterSlides() {
        SlideshowPagerAdapter pagerAdapter = (SlideshowPagerAdapter) getAdapter();
        if (permissionSlide == null && pagerAdapter != null) {
            permissionSlide = new PermissionSlide(getContext());
            pagerAdapter.addView(permissionSlide);
        }
    }

    protected void openLearnIntent() {
        Intent intent = getLearnIntent();
        if (intent != null) {
            getContext().startActivity(intent);
        }
    }

    protected void requestPermissions() {
        final String[] perms = getPermissions();
        if (perms != null) {
            // The context must be an Activity, or the cast throws.
            ActivityCompat.requestPermissions((Activity) getContext(), perms, 0);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * Check permissions, requesting them if not already granted. If the check fails and the
     * permissions are present to be granted, updates {@linkplain #pendingBackAction} for later.
     * @see ContextCompat#checkSelfPermission(Context, String)
     * @param edgesHeld {@code true} if the state to retry is a pushed state, {@code false} otherwise
     * @return true if all permissions were granted, or if there's no permissions provided for this slideshow
     */
    protected boolean checkPermissions(boolean edgesHeld) {
        final String[] perms = getPermissions();
        if (perms != null && !hasPermissions(getContext(), perms)) {
            requestPermissions();
            pendingBackAction = edgesHeld;
            return false;
        }
        return true;
    }

    protected void notifyAccountSlide() {
        if (accountSlide != null) {
            String[] perms = getPermissions();
            // The account slide is refreshed only once all requested permissions are granted, or
            // when none were requested.
            if (perms == null || hasPermissions(getContext(), perms)) {
                accountSlide.updateSlide(this);
            }
        }
    }
}
