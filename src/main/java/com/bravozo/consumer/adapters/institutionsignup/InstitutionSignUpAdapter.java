/*
 * Builds a sign-up form as a list with a header showing a title and description, one editable row
 * per institution field, and a footer. Typed values are stored in a map keyed by field key, so
 * they outlive row recycling, and rows are refilled from that map on each bind. Each field row
 * owns one text watcher, whose target key is re-pointed on every bind. Tapping the footer passes
 * the map to the listener.
 */
package com.bravozo.consumer.adapters.institutionsignup;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bravozo.base.controls.ButtonEx;
import com.bravozo.base.controls.TextViewEx;
import com.bravozo.consumer.R;
import com.bravozo.consumer.api.models.institutions.InstitutionField;

import java.util.ArrayList;
import java.util.HashMap;

public class InstitutionSignUpAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Header and footer take the first and last positions, and field rows fill the positions
     * between them.
     */
    private static final int VIEW_HEADER = 0;
    private static final int VIEW_FOOTER = 1;
    private static final int VIEW_ITEM = 2;
    private final ArrayList<InstitutionField> mFields;
    private final String mTitle;
    private final String mDescription;
    private final SignUpFragmentInteractionListener mListener;
    /**
     * Starts with an empty string for every field key. A key shared by several fields gets a
     * single entry, so those rows edit the same value.
     */
    private final HashMap<String, String> formValues;

    public InstitutionSignUpAdapter(
            ArrayList<InstitutionField> fields,
            String title,
            String description,
            SignUpFragmentInteractionListener listener) {
        mFields = fields;
        mTitle = title;
        mDescription = description;
        mListener = listener;
        formValues = new HashMap<>();

        for(InstitutionField field : mFields){
            if(!formValues.containsKey(field.getKey())){
                formValues.put(field.getKey(), "");
            }
        }
    }

    @Override
    public int getItemCount() {
        // Adds two positions for the header and footer. With 3 fields the count is 5, and with no
        // fields it is 2.
        return mFields.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return VIEW_HEADER;
        }
        // With 3 fields, position 4 is the footer. With no fields, position 1 is the footer.
        if (position == mFields.size() + 1) {
            return VIEW_FOOTER;
        }
        return VIEW_ITEM;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        // The branch is chosen by holder class, not by view type. Any holder that is neither
        // header nor footer is treated as a field row and cast.
        if (HeaderViewHolder.class.isInstance(holder)) {
            HeaderViewHolder vh = (HeaderViewHolder) holder;
            vh.title.setText(mTitle);
            vh.description.setText(mDescription);
        } else if (FooterViewHolder.class.isInstance(holder)) {
            FooterViewHolder vh = (FooterViewHolder) holder;
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        // Passes the adapter's own map, not a copy, with the latest text of every
                        // field, including rows that are scrolled out of view.
                        mListener.submitSignUpFields(formValues);
                    }
                }
            });
        } else {
            ItemViewHolder vh = (ItemViewHolder) holder;
            // Positions 1 to size map to fields 0 to size-1. For example, position 3 binds the
            // third field.
            vh.field = mFields.get(position - 1);
            vh.label.setText(vh.field.getLabel());

            // The watcher is re-pointed to this row's key before the text is set, because setText
            // fires onTextChanged. In the other order, a reused row would write the new field's
            // value under the previous field's key.
            vh.textListener.updatePosition(vh.field.getKey(), new IUpdateFieldListener() {
                @Override
                public void updateField(String key, String text) {
                    formValues.put(key, text);
                }
            });
            // Refills the box from the map. The resulting change event writes the same value back
            // under this key. Every key was seeded in the constructor, so this is never null for a
            // listed field.
            vh.text.setText(formValues.get(vh.field.getKey()));

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_institution_sign_up_header, parent, false);
            return new HeaderViewHolder(view);
        }
        if (viewType == VIEW_FOOTER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_institution_sign_up_footer, parent, false);
            return new FooterViewHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_institution_sign_up_item, parent, false);
        // Each field row gets its own watcher, created with the holder and kept for the holder's
        // lifetime.
        return new ItemViewHolder(view, new MyCustomEditTextListener());
    }


    public class ItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.fragment_institution_sign_up_item_label) TextViewEx label;
        @BindView(R.id.fragment_institution_sign_up_item_text) EditText text;
        MyCustomEditTextListener textListener;
        InstitutionField field;

        ItemViewHolder(View view, MyCustomEditTextListener listener) {
            super(view);
            ButterKnife.bind(this, view);
            this.textListener = listener;
            // Attached only once, here. Later binds change only its key and callback, so reused
            // rows never pile up extra watchers.
            text.addTextChangedListener(this.textListener);
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.fragment_institution_sign_up_footer_button) ButtonEx title;

        FooterViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.fragment_institution_sign_up_header_title) TextViewEx title;
        @BindView(R.id.fragment_institution_sign_up_header_description) TextViewEx description;

        HeaderViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    public interface SignUpFragmentInteractionListener {
        void submitSignUpFields(HashMap<String, String> formValues);
    }

    private class MyCustomEditTextListener implements TextWatcher {
        /**
         * Both stay null until the first bind, so text changes before then are ignored.
         */
        private IUpdateFieldListener listener;
        private String key;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if(listener != null) {
                // Stores the box's whole current text on every change, so the map always holds its
                // latest content.
                listener.updateField(key, s.toString());
            }
        }
        public void updatePosition(String key, IUpdateFieldListener listener) {
            this.key = key;
            this.listener = listener;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void afterTextChanged(Editable s) {}
    }

    public interface IUpdateFieldListener{
        void updateField(String key, String value);
    }

}
