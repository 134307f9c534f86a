/*
 * Builds a slide with a title, a subtitle, an image and three stacked action buttons, and chooses
 * which buttons to show from the account state that IntroSlideView.AccountCallbacks reports.
 * setAccountCallbacks supplies the icon and the title. updateSlide is called by the owning
 * slideshow; it recomputes the button labels and visibility and remembers that slideshow. Clicks
 * arrive through the shared listener from ActionSlideBase and go to the callbacks, except the
 * continue button, which asks the remembered slideshow to release its edges.
 */
package com.garrobex.pim.slideshow.permission;

import android.animation.LayoutTransition;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrobex.pim.slideshow.R;

import java.util.List;

/**
 * Slide view that offers adding an account or continuing with the existing ones.
 */
public class AccountSlide extends ActionSlideBase {
    protected final TextView continueButton;
    protected final TextView addButton;
    protected final TextView titleView;
    protected String accountTitle;
    protected IntroSlideView.AccountCallbacks accountCallbacks;
    /**
     * Set only by updateSlide, and only while callbacks exist; until then the continue button does
     * nothing.
     */
    protected IntroSlideView introSlide;

    public AccountSlide(Context context) {
        this(context, null);
    }

    public AccountSlide(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AccountSlide(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public AccountSlide(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflate(context, R.layout.slideshow_title_slide, this);
        LinearLayout content = findViewById(R.id.slideshow_body);
        // Animates the buttons appearing and disappearing when updateSlide toggles their
        // visibility.
        content.setLayoutTransition(new LayoutTransition());

        TextView text = findViewById(R.id.slideshow_title);
        text.setText(context.getString(R.string.slideshow_account_slide_title));

        text = findViewById(R.id.slideshow_subtitle);
        text.setText(context.getString(R.string.slideshow_account_slide_subtitle));
        // Buttons are added in the order title, add, continue; the title and continue buttons stay
        // hidden until updateSlide decides otherwise.
        titleView = createActionButton();
        titleView.setVisibility(GONE);
        content.addView(titleView, createButtonLayoutParams());

        addButton = createActionButton();
        addButton.setText(R.string.slideshow_account_slide_add_button);
        content.addView(addButton, createButtonLayoutParams());

        continueButton = createActionButton();
        continueButton.setVisibility(GONE);
        content.addView(continueButton, createButtonLayoutParams());
    }

    @Override
    public void onClick(View v) {
        if (v == titleView) {
            onTitleClicked();
        } else if (v == addButton) {
            onAddClicked();
        } else if (v == continueButton) {
            onContinueClicked();
        }
    }

    /**
     * Callbacks must be non-null, because the icon is read from them at once. A null title keeps
     * the previous title; if a slideshow was already remembered, the slide is refreshed right
     * away.
     */
    public void setAccountCallbacks(IntroSlideView.AccountCallbacks callbacks) {
        accountCallbacks = callbacks;
        ImageView view = findViewById(R.id.slideshow_image);
        view.setImageDrawable(callbacks.getAccountIcon());
        String title = accountCallbacks.getAccountTitle();
        if (title != null) {
            titleView.setText(title);
            accountTitle = title;
        }
        if (introSlide != null) {
            updateSlide(introSlide);
        }
    }

    public void updateSlide(IntroSlideView introSlide) {
        if (accountCallbacks != null) {
            String title = accountCallbacks.getAccountTitle();
            // A true hasAccount shows the add button, and the title button when the title is
            // non-empty, and hides continue; false shows only continue.
            boolean canCreate = accountCallbacks.hasAccount();
            boolean hasTitle = !TextUtils.isEmpty(title);
            if (hasTitle) {
                titleView.setText(title);
                accountTitle = title;
            }
            Context context = getContext();
            List<String> accounts = accountCallbacks.getAccountEmails();
            int count = accounts.size();
            // One email fills the single-account label with that address; any other count, zero
            // included, uses the plural label with the count, such as 3.
            if (count == 1) {
                continueButton.setText(context.getString(R.string.slideshow_account_slide_continue_button_single, accounts.get(0)));
            } else {
                continueButton.setText(context.getString(R.string.slideshow_account_slide_continue_button_plural, count));
            }
            titleView.setVisibility(canCreate && hasTitle ? VISIBLE : GONE);
            addButton.setVisibility(canCreate ? VISIBLE : GONE);
            continueButton.setVisibility(!canCreate ? VISIBLE : GONE);
            this.introSlide = introSlide;
        }
    }

    public void onTitleClicked() {
        // Skipped until a title has been stored, so the callback never receives null.
        if (accountCallbacks != null && accountTitle != null) {
            accountCallbacks.onTitleClick(accountTitle);
        }
    }

    public void onAddClicked() {
        if (accountCallbacks != null) {
            accountCallbacks.onAddAccount();
        }
    }

    public void onContinueClicked() {
        // Goes through IntroSlideView's permission check, which may request permissions instead of
        // releasing the edges.
        if (introSlide != null) {
            introSlide.notifyEdgesReleased();
        }
    }
}
