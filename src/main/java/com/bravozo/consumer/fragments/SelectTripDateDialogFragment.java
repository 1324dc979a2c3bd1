package com.bravozo.consumer.fragments;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CalendarView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bravozo.base.controls.ButtonEx;
import com.bravozo.consumer.R;

import java.util.Calendar;
import java.util.Date;

public class SelectTripDateDialogFragment
                extends DialogFragment
                implements CalendarView.OnDateChangeListener
{

    //region Constants
    private static final String ARG_CURRENT_DATE   = "current_date_param";
    //endregion

    //region UI member Variables
    @BindView(R.id.fragment_select_trip_date_dialog_calendar_view)
    CalendarView mCalendarView;
    @BindView(R.id.fragment_select_trip_date_dialog_select_btn)
    ButtonEx     mSelectButton;
    //endregion

    //region object member variables
    private SelectTripDateDialogFragmentListener mListener;
    private Date                                 mSelectedDay;
    //endregion


    /**
     * Instantiates the create select trip fragment
     * @param currentDay The day that is selected.  This day will be the date that highlights first
     *                          when the date picker is opened.  This day must NOT be in the past.
     * @return
     */
    public static SelectTripDateDialogFragment createSelectTripDateDialog(Date currentDay)
    {
        SelectTripDateDialogFragment fragment = new SelectTripDateDialogFragment();
        Bundle args = new Bundle();
        // Stored as epoch milliseconds. currentDay must be non-null.
        args.putLong(ARG_CURRENT_DATE, currentDay.getTime());
        fragment.setArguments(args);
        return fragment;
    }

    private void setup()
    {
        mCalendarView.setOnDateChangeListener(this);
        // mSelectedDay comes from the arguments in onCreate, which runs before onCreateView calls
        // setup. Without arguments it is null here.
        mCalendarView.setDate(mSelectedDay.getTime());
        // The minimum date is only applied on M and above. On older devices the past-date check in
        // onSelectedDayChange is the only guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //we know we're on a Marshmallow device so we can set the min date
            mCalendarView.setMinDate(System.currentTimeMillis());
        }

        mSelectButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // setmListener must be called before the button is tapped, since mListener is not
                // checked for null.
                mListener.onDateSelected(mSelectedDay);
                dismiss();
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            mSelectedDay = new Date(getArguments().getLong(ARG_CURRENT_DATE));
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature must come before the dialog gets its content view, which is why it is
        // done here rather than in onCreateView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_select_trip_date_dialog, container, false);
        ButterKnife.bind(this, rootView);
        setup();
        return rootView;
    }

    @Override
    public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth)
    {
        //since the calendar view is so picky about updating, we need to set the date directly
        //and it still allows the user to select it.  So we'll look to see if the date they selected
        //is prior to the actual date.   If it is prior, we'll reset the date to now since that's
        // our minimum
        Calendar calendar = Calendar.getInstance();
        // The month is zero-based in both CalendarView and Calendar, so it passes straight
        // through. The time of day stays at the moment getInstance ran.
        calendar.set(year, month, dayOfMonth);
        // Both values are truncated to whole seconds so picking today is not rejected by
        // milliseconds. For example, at 14:30:05.200 the calendar and now both give 14:30:05, so
        // they compare equal.
        long selectedSeconds = (calendar.getTimeInMillis()) / 1000;
        long asOfSeconds = System.currentTimeMillis() / 1000;

        if ( selectedSeconds < asOfSeconds)
        {
            //the user selected a date in the past (lowest precision is seconds)
            //show them the error
            mCalendarView.setDate(selectedSeconds * 1000);
            //reset them to the real value
            mCalendarView.setDate(asOfSeconds * 1000);
            // The day now shown, today, is the one the select button hands on.
            mSelectedDay = new Date(asOfSeconds * 1000);
        }
        else
        {
            mSelectedDay = calendar.getTime();
        }
    }

    public void setmListener(SelectTripDateDialogFragmentListener mListener)
    {
        this.mListener = mListener;
    }

    public interface SelectTripDateDialogFragmentListener
    {
        void onDateSelected(Date selectedDate);
    }
}
