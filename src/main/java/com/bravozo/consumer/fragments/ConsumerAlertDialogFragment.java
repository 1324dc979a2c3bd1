/*
 * Builds a simple alert dialog. buildAlert stores title and message in the arguments, which
 * onCreate reads back. The button setters store a label and a composite listener in plain fields,
 * and setupDisplay applies them when onCreateView inflates the layout, so the setters must be
 * called before the view is created. Any title, message or button left null is hidden. Each
 * visible button runs the caller's handler and then dismisses the dialog.
 */
package com.bravozo.consumer.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bravozo.base.controls.ButtonEx;
import com.bravozo.base.controls.TextViewEx;
import com.bravozo.consumer.R;

import java.util.ArrayList;
import java.util.List;

public class ConsumerAlertDialogFragment extends DialogFragment {
    private static final String ARG_TITLE = "title_param";
    private static final String ARG_MESSAGE = "message_param";

    @BindView(R.id.fragment_alert_dialog_title) TextViewEx alertTitle;
    @BindView(R.id.fragment_alert_dialog_body) TextViewEx alertBody;
    @BindView(R.id.fragment_alert_dialog_positive_btn) ButtonEx positiveBtn;
    @BindView(R.id.fragment_alert_dialog_negative_btn) ButtonEx negativeBtn;
    @BindView(R.id.fragment_alert_dialog_neutral_btn)  ButtonEx neutralBtn;

    private String title;
    private String message;
    private String positiveText;
    private String negativeText;
    private String neutralText;
    /**
     * Each listener comes from createListener, so it runs the caller's handler first and then
     * dismiss.
     */
    private View.OnClickListener positiveClick;
    private View.OnClickListener negativeClick;
    private View.OnClickListener neutralClick;

    public ConsumerAlertDialogFragment() {
    }

    /**
     * The title and message go into the arguments bundle rather than fields, and onCreate reads
     * them back from there.
     */
    public static ConsumerAlertDialogFragment buildAlert(String title, String message) {
        ConsumerAlertDialogFragment fragment = new ConsumerAlertDialogFragment();

        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The caller's handler is registered before the dismiss listener, so it runs while the dialog
     * is still showing. A null handler yields a button that only dismisses.
     */
    private CompositeListener createListener(OnClickListener handler) {
        CompositeListener compositeListener = new CompositeListener();

        if (handler != null) {
            compositeListener.registerListener(handler);
        }

        compositeListener.registerListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return compositeListener;
    }

    /**
     * A null title or message hides its view entirely rather than leaving an empty line.
     */
    private void setupDisplay() {
        if (title != null) {
            alertTitle.setText(title);
        } else {
            alertTitle.setVisibility(View.GONE);
        }

        if (message != null) {
            alertBody.setText(message);
        } else {
            alertBody.setVisibility(View.GONE);
        }

        // Visibility depends only on the label: a button whose text is null stays hidden even if a
        // handler was supplied, because setNeutral always stores a listener.
        if (neutralText != null) {
            if (neutralText != null) {
                neutralBtn.setText(neutralText);
            }
            neutralBtn.setOnClickListener(neutralClick);
        } else {
            neutralBtn.setVisibility(View.GONE);
        }

        if (positiveText != null) {
            if (positiveText != null) {
                positiveBtn.setText(positiveText);
            }
            positiveBtn.setOnClickListener(positiveClick);
        } else {
            positiveBtn.setVisibility(View.GONE);
        }

        if (negativeText != null) {
            if (negativeText != null) {
                negativeBtn.setText(negativeText);
            }
            negativeBtn.setOnClickListener(negativeClick);
        } else {
            negativeBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments exist only when the fragment was made through buildAlert. The plain
        // constructor leaves title and message null, and both views are hidden.
        if (getArguments() != null) {
            title = getArguments().getString(ARG_TITLE);
            message = getArguments().getString(ARG_MESSAGE);
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The title bar is removed because the inflated layout shows the title in its own text
        // view.
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alert_dialog, container, false);
        ButterKnife.bind(this, view);

        setupDisplay();

        return view;
    }

    /**
     * Calling this again replaces both the label and the listener, and the earlier handler is
     * dropped.
     */
    public void setNegative(String buttonText, OnClickListener handler) {
        negativeText = buttonText;
        negativeClick = createListener(handler);
    }

    public void setNeutral(String buttonText, OnClickListener handler) {
        neutralText = buttonText;
        neutralClick = createListener(handler);
    }

    public void setPositive(String buttonText, OnClickListener handler) {
        positiveText = buttonText;
        positiveClick = createListener(handler);
    }

    /**
     * Runs its registered listeners in the order they were added, each with the same clicked view.
     */
    class CompositeListener implements OnClickListener {
        private List<OnClickListener> registeredListeners = new ArrayList<>();

        @Override
        public void onClick(View v) {
            for (OnClickListener handler : registeredListeners) {
                handler.onClick(v);
            }
        }

        public void registerListener(OnClickListener handler) {
            registeredListeners.add(handler);
        }
    }
}
