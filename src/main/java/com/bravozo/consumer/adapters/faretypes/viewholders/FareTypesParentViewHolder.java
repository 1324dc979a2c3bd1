/*
 * Renders a fare type group row that expands and collapses, showing an icon, a title and an arrow.
 * bind sets the title, picks colors from the expansion state and loads the image.
 * onExpansionToggled spins the arrow and fades the title and background colors, and setExpanded
 * sets the arrow's resting rotation. The two static color fields are shared by every instance: the
 * animators' setters write them, and bind reads them to decide whether expanded colors may apply.
 * In single item mode the constructor builds a white, arrow-less, disabled row.
 */
package com.bravozo.consumer.adapters.faretypes.viewholders;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.Property;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;
import com.bravozo.base.TTPApp;
import com.bravozo.base.controls.TextViewEx;
import com.bravozo.base.utils.ImageUtils;
import com.bravozo.base.utils.Utils;
import com.bravozo.consumer.R;
import com.bravozo.consumer.adapters.sharedinterfaces.FareTypeInterface;

import java.io.Serializable;

/**
 * Parent ViewHolder showing a fare type group.
 */
public class FareTypesParentViewHolder extends ParentViewHolder implements Serializable {
    /**
     * Arrow angles in degrees. 0 and 360 give the same orientation, so each toggle animation is a
     * full turn that ends where it began.
     */
    private static final float INITIAL_POSITION = 0.0f;
    private static final float ROTATED_POSITION = 360f;

    /**
     * Static, so shared by all instances. They hold the last value any animator set and stay 0
     * until one has run, which bind reads as not yet animated; an animated color of exactly 0,
     * transparent black, also reads as unset.
     */
    private static int mExpandedBackgroundColor;
    private static int mExpandedTitleColor;

    /**
     * The row's root view, which is the target of the background animation.
     */
    private View mView;

    /**
     * The fare type shown by this parent.
     */
    public FareTypeInterface mTicketType;

    @BindView(R.id.buy_tickets_parent_view_title)
    TextViewEx mTitle;

    @BindView(R.id.buy_tickets_parent_view_image)
    ImageView mIcon;

    @BindView(R.id.buy_tickets_parent_view_expand)
    ImageView mIconExpanded;

    @BindView(R.id.buy_tickets_parent_view_relative)
    RelativeLayout mRelativeLayout;

    /**
     * Checked by bind to leave the constructor's colors untouched.
     */
    private boolean mSingleItemMode;

    public FareTypesParentViewHolder(View itemView, boolean singleItemMode) {
        super(itemView);

        mView = itemView;

        // Binding must come before the single-item setup below, which uses mIconExpanded and
        // mTitle.
        ButterKnife.bind(this, itemView);

        mSingleItemMode = singleItemMode;
        // Single item mode hides the arrow, uses white and black instead of the theme colors, and
        // disables the row view.
        if (singleItemMode) {
            mIconExpanded.setVisibility(View.GONE);
            itemView.setBackgroundColor(ContextCompat.getColor(TTPApp.getContext(), R.color.colorWhite));
            mTitle.setTextColor(ContextCompat.getColor(TTPApp.getContext(), R.color.colorBlack));
            itemView.setEnabled(false);
        }
    }

    /**
     * Set the title, colors and icon of the parent.
     *
     * @param ticketType Object representing parent.
     */
    public void bind(FareTypeInterface ticketType) {
        // Public, so the bound fare type can be read back from the holder.
        mTicketType = ticketType;
        mTitle.setText(ticketType.getFareType());

        // Single item mode keeps the colors set in the constructor. Expanded colors apply only
        // after an animation has recorded both static colors. Otherwise even an expanded row gets
        // the primary colors.
        if (!mSingleItemMode && isExpanded() && (mExpandedBackgroundColor != 0) && (mExpandedTitleColor != 0)) {
            itemView.setBackgroundColor(Utils.getColor(TTPApp.getContext(), R.color.buy_tickets_parent_view_secondary_bg));
            mTitle.setTextColor(Utils.getColor(TTPApp.getContext(), R.color.buy_tickets_parent_view_secondary_text));
            // The inner layout is painted with the same color as the row in both branches.
            mRelativeLayout.setBackgroundColor(Utils.getColor(TTPApp.getContext(), R.color.buy_tickets_parent_view_secondary_bg));
        } else if (!mSingleItemMode) {
            itemView.setBackgroundColor(ContextCompat.getColor(TTPApp.getContext(), R.color.buy_tickets_parent_view_primary_bg));
            mTitle.setTextColor(ContextCompat.getColor(TTPApp.getContext(), R.color.header_text_primary));
            mRelativeLayout.setBackgroundColor(ContextCompat.getColor(TTPApp.getContext(), R.color.buy_tickets_parent_view_primary_bg));
        }

        // A null URL shows the logo directly, and cancels a load still pending for the row's
        // earlier item; a failed load also falls back to it through error().
        if (ticketType.getImageUrl() == null) {
            ImageUtils.getPicassoClient(TTPApp.getContext()).cancelRequest(mIcon);
            mIcon.setImageResource(R.drawable.logo);
        } else {
            // Picasso replaces any earlier pending request for mIcon, so a quickly recycled row
            // ends with only its latest image.
            ImageUtils.getPicassoClient(TTPApp.getContext())
            .load(Uri.parse(ticketType.getImageUrl()))
            .error(R.drawable.logo)
            .into(mIcon);
        }

    }

    /**
     * Exposes the icon view to callers outside this holder.
     */
    public ImageView getmIcon() {
        return mIcon;
    }

    @Override
    public void onExpansionToggled(boolean expanded) {
        // All four colors are resolved up front. The animators use only the primary pair or only
        // the secondary pair, depending on expanded.
        int colorPrimaryBackground = Utils.getColor(TTPApp.getContext(), R.color.buy_tickets_parent_view_primary_bg);
        int colorSecondaryBackground = Utils.getColor(TTPApp.getContext(), R.color.buy_tickets_parent_view_secondary_bg);
        int colorPrimaryText = Utils.getColor(TTPApp.getContext(), R.color.buy_tickets_parent_view_primary_text);
        int colorSecondaryText = Utils.getColor(TTPApp.getContext(), R.color.buy_tickets_parent_view_secondary_text);

        super.onExpansionToggled(expanded);

        // ObjectAnimator, Property and View.setRotation need API 11 (HONEYCOMB). Below that level,
        // only the library's handling in super runs and nothing animates.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            RotateAnimation rotateAnimation;

            if (expanded) { /* Rotate: 360 degrees -> 0 degrees */
                // Pivots at half the icon's width and height, its center; for example, a 24 by 24
                // pixel arrow turns about (12, 12).
                rotateAnimation = new RotateAnimation(ROTATED_POSITION,
                    INITIAL_POSITION,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            } else { /* Rotate: -360 degrees -> 0 degrees */
                // The negative start angle turns the arrow the other way, so the two cases spin in
                // opposite directions.
                rotateAnimation = new RotateAnimation(-1 * ROTATED_POSITION,
                    INITIAL_POSITION,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            }

            rotateAnimation.setDuration(300);
            // Fill-after keeps the final transform applied once the 300 ms run ends.
            rotateAnimation.setFillAfter(true);

            rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // The drawable swap waits for the spin to end, so the new arrow appears only
                    // after it has stopped.
                    if (expanded) {
                        mIconExpanded.setImageResource(R.drawable.arrow_down_white);
                    } else {
                        mIconExpanded.setImageResource(R.drawable.arrow_up_black);
                    }
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            mIconExpanded.startAnimation(rotateAnimation);

            // A custom Property lets ObjectAnimator drive setTextColor; set also records each
            // frame's value in the static mExpandedTitleColor that bind checks.
            Property<TextView, Integer> textColorProperty = new Property<TextView, Integer>(int.class, "textColor") {
                @Override
                public Integer get(TextView v) {
                    return v.getCurrentTextColor();
                }

                @Override
                public void set(TextView v, Integer value) {
                    v.setTextColor(value);
                    mExpandedTitleColor = value;
                }
            };

            // Given one value, ObjectAnimator takes the start from get(), which is the title's
            // current color. It ends at the primary text color when expanded is true and the
            // secondary one otherwise.
            ObjectAnimator titleAnimator = ObjectAnimator.ofInt(mTitle, textColorProperty, (expanded) ? colorPrimaryText : colorSecondaryText);
            titleAnimator.setDuration(500);
            // ArgbEvaluator blends each color channel separately; plain int interpolation would
            // pass through unrelated colors.
            titleAnimator.setEvaluator(new ArgbEvaluator());
            // A decelerate factor of 2 maps time t to 1 - (1 - t)^4, so at 250 of the 500 ms the
            // color is already 93.75% of the way there.
            titleAnimator.setInterpolator(new DecelerateInterpolator(2));
            titleAnimator.start();

            // Same pattern for the row background. get reads a color only from a ColorDrawable
            // background and returns null for any other drawable.
            Property<View, Integer> backgroundColorProperty = new Property<View, Integer>(int.class, "background") {
                @Override
                public Integer get(View v) {
                    Drawable background = v.getBackground();

                    if (background instanceof ColorDrawable)
                        return ((ColorDrawable) background).getColor();
                    else
                        return null;
                }

                @Override
                public void set(View v, Integer value) {
                    v.setBackgroundColor(value);
                    // Each frame also lands in the static mExpandedBackgroundColor that bind
                    // checks.
                    mExpandedBackgroundColor = value;
                }
            };

            // Animates mView, the root, not mRelativeLayout, whose background only bind sets.
            ObjectAnimator backgroundAnimator = ObjectAnimator.ofInt(mView, backgroundColorProperty, (expanded) ? colorPrimaryBackground : colorSecondaryBackground);
            backgroundAnimator.setDuration(500);
            backgroundAnimator.setEvaluator(new ArgbEvaluator());
            backgroundAnimator.setInterpolator(new DecelerateInterpolator(2));
            backgroundAnimator.start();
        }
    }

    @Override
    public void setExpanded(boolean expanded) {
        super.setExpanded(expanded);

        // Sets the arrow's resting angle without animation: 360 when expanded and 0 when not.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (expanded) {
                mIconExpanded.setRotation(ROTATED_POSITION);
            } else {
                mIconExpanded.setRotation(INITIAL_POSITION);
            }
        }
    }

}
