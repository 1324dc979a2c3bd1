/*
 * Parent row for one schedule, showing its name, an expand arrow and colors that follow the
 * expanded state. bind sets the title and chooses primary or secondary colors from isExpanded and
 * two static color fields. onExpansionToggled spins the arrow, swaps its image when the spin ends,
 * and animates the title and background colors. Each animated frame is written into those static
 * fields. Because every instance shares the fields, a toggle on one row changes what bind chooses
 * for any row bound later. The animations run only on Honeycomb or later.
 */
package com.bravozo.consumer.adapters.schedule.viewholders;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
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
import com.bravozo.base.utils.Utils;
import com.bravozo.consumer.R;
import com.bravozo.consumer.api.models.schedule.Schedule;

import java.io.Serializable;

public class ScheduleParentViewHolder extends ParentViewHolder implements Serializable
{
    /**
     * Last background color written by any row's background animation, and 0 until one has run.
     */
    private static int mExpandedBackgroundColor;
    /**
     * Last title color written by any row's title animation, and 0 until one has run.
     */
    private static int mExpandedTitleColor;

    private static final float INITIAL_POSITION = 0.0f;
    /**
     * A full turn, so the spin ends at the angle where it started; the image swap at the end shows
     * the new direction.
     */
    private static final float ROTATED_POSITION = 360f;

    /**
     * The whole row view, which the background color animation targets.
     */
    private View mView;

    @BindView(R.id.schedule_parent_view_title)
    TextViewEx mTitle;

    @BindView(R.id.schedule_parent_view_expand)
    ImageView mIconExpanded;

    @BindView(R.id.schedule_parent_view_relative)
    RelativeLayout mRelativeLayout;

    /**
     * Keeps the row view for the background animation and binds the three child views by id
     * through ButterKnife.
     */
    public ScheduleParentViewHolder(View itemView)
    {
        super(itemView);
        mView = itemView;
        ButterKnife.bind(this, mView);
    }

    public void bind(Schedule schedule)
    {
        // A missing name is shown as empty text.
        mTitle.setText(schedule.getName() != null ? schedule.getName() : "");
        // Collapsed rows, and rows bound before any animation has run, get the primary colors. A
        // stored color of exactly 0 counts as unset here. Expanded rows get the secondary colors.
        if (!isExpanded() || mExpandedBackgroundColor == 0 || mExpandedTitleColor == 0)
        {
            itemView.setBackgroundColor(ContextCompat.getColor(TTPApp.getContext(), R.color.buy_tickets_parent_view_primary_bg));
            mTitle.setTextColor(ContextCompat.getColor(TTPApp.getContext(), R.color.header_text_primary));
            mRelativeLayout.setBackgroundColor(ContextCompat.getColor(TTPApp.getContext(), R.color.buy_tickets_parent_view_primary_bg));
        }
        else
        {
            itemView.setBackgroundColor(Utils.getColor(TTPApp.getContext(), R.color.buy_tickets_parent_view_secondary_bg));
            mTitle.setTextColor(Utils.getColor(TTPApp.getContext(), R.color.buy_tickets_parent_view_secondary_text));
            mRelativeLayout.setBackgroundColor(Utils.getColor(TTPApp.getContext(), R.color.buy_tickets_parent_view_secondary_bg));
        }
    }

    @Override
    public void onExpansionToggled(boolean expanded)
    {
        // All four colors are read from resources through the app-wide context on every toggle.
        final int primaryBgColor = Utils.getColor(TTPApp.getContext(), R.color.buy_tickets_parent_view_primary_bg);
        final int secondaryBgColor = Utils.getColor(TTPApp.getContext(), R.color.buy_tickets_parent_view_secondary_bg);
        final int primaryTxtColor = Utils.getColor(TTPApp.getContext(), R.color.buy_tickets_parent_view_primary_text);
        final int secondaryTxtColor = Utils.getColor(TTPApp.getContext(), R.color.buy_tickets_parent_view_secondary_text);
        // The library base class handles the toggle before this row's own animations start.
        super.onExpansionToggled(expanded);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            RotateAnimation rotateAnimation;
            // Expanding spins from 360° down to 0, which is counterclockwise, and collapsing spins
            // from -360° up to 0, which is clockwise. Both pivot on the icon's center.
            if (expanded) {
                rotateAnimation = new RotateAnimation(ROTATED_POSITION,
                        INITIAL_POSITION,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
            } else {
                rotateAnimation = new RotateAnimation(-1 * ROTATED_POSITION,
                        INITIAL_POSITION,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
            }

            rotateAnimation.setDuration(300);
            // Keeps the final rotation applied after the 300 ms spin ends.
            rotateAnimation.setFillAfter(true);
            rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The image for the new state is set only when the spin finishes, so the arrow
                    // keeps its old image while it turns.
                    if (expanded) {
                        mIconExpanded.setImageResource(R.drawable.arrow_down_white);
                    } else {
                        mIconExpanded.setImageResource(R.drawable.arrow_up_black);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            mIconExpanded.startAnimation(rotateAnimation);

            // Custom property that lets ObjectAnimator drive setTextColor; each frame's value is
            // also stored in the static mExpandedTitleColor.
            Property<TextView, Integer> textViewColorProperty =
                    new Property<TextView, Integer>(int.class, "textColor") {
                        @Override
                        public Integer get(TextView object) {
                            return object.getCurrentTextColor();
                        }

                        @Override
                        public void set(TextView object, Integer value) {
                            object.setTextColor(value);
                            mExpandedTitleColor = value;
                        }
                    };

            // Animates from the current text color to the primary text color when expanded and to
            // the secondary one when collapsed.
            ObjectAnimator titleTextAnim = ObjectAnimator
                    .ofInt(mTitle, textViewColorProperty, expanded ? primaryTxtColor : secondaryTxtColor);
            titleTextAnim.setDuration(500);
            // ArgbEvaluator blends each color channel separately, whereas plain integer
            // interpolation would pass through unrelated colors.
            titleTextAnim.setEvaluator(new ArgbEvaluator());
            // A factor of 2 makes the change slow more sharply toward the end than the default
            // deceleration.
            titleTextAnim.setInterpolator(new DecelerateInterpolator(2));
            titleTextAnim.start();

            Property<View, Integer> viewColorProperty = new Property<View, Integer>(int.class, "background") {
                @Override
                public Integer get(View object) {
                    // The start color can be read only from a plain ColorDrawable; any other
                    // background makes get return null.
                    Drawable background = object.getBackground();
                    if (background instanceof ColorDrawable) {
                        return ((ColorDrawable) background).getColor();
                    }
                    return null;
                }

                @Override
                public void set(View object, Integer value) {
                    object.setBackgroundColor(value);
                    // Every frame also updates the shared background color that bind checks is
                    // set.
                    mExpandedBackgroundColor = value;
                }
            };
            // Animates the row background toward the primary color when expanded and the secondary
            // one when collapsed, with the same timing as the title.
            ObjectAnimator backgroundColorAnim = ObjectAnimator
                    .ofInt(mView, viewColorProperty, expanded ? primaryBgColor : secondaryBgColor);
            backgroundColorAnim.setDuration(500);
            backgroundColorAnim.setEvaluator(new ArgbEvaluator());
            backgroundColorAnim.setInterpolator(new DecelerateInterpolator(2));
            backgroundColorAnim.start();
        }
    }

    @Override
    public void setExpanded(boolean expanded)
    {
        // Only the arrow's rotation is set here, with no animation, and its image is left
        // unchanged, unlike in onExpansionToggled.
        super.setExpanded(expanded);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            if (expanded)
                mIconExpanded.setRotation(ROTATED_POSITION);
            else
                mIconExpanded.setRotation(INITIAL_POSITION);
    }
}
