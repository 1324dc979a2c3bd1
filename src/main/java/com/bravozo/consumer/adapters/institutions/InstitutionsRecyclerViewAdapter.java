/*
 * Shows a list of institutions, one row per item in the supplied list. Each row shows the name, a
 * logo loaded from the institution's image URL or a bundled logo, and a verified badge for
 * enrolled members. Tapping a row hands that row's institution to the listener.
 */
package com.bravozo.consumer.adapters.institutions;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bravozo.base.TTPApp;
import com.bravozo.base.controls.ButtonEx;
import com.bravozo.base.controls.TextViewEx;
import com.bravozo.base.utils.ImageUtils;
import com.bravozo.consumer.R;
import com.bravozo.consumer.api.models.institutions.Institution;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link Institution} and makes a call to the
 * specified {@link OnListFragmentInteractionListener}.
 */
public class InstitutionsRecyclerViewAdapter extends RecyclerView.Adapter<InstitutionsRecyclerViewAdapter.ViewHolder> {

    /**
     * Held by reference as given, and read on every count and bind, so changes made to this list
     * by its owner show up here once the adapter is notified of them.
     */
    private final List<Institution> mValues;
    /**
     * May be null, in which case row taps do nothing.
     */
    private final OnListFragmentInteractionListener mListener;

    public InstitutionsRecyclerViewAdapter(List<Institution> items, OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The holder keeps the institution so that the click listener reports whatever the row
        // shows at click time, even after the row is reused for another position.
        holder.institution = mValues.get(position);
        holder.name.setText(mValues.get(position).getName());

        // The button is hidden for non-members rather than left as is, because a reused row may
        // still show the badge from an earlier enrolled institution.
        if (holder.institution.getMemberEnrolled() == true){
            holder.verifyButton.setText("VERIFIED");
            holder.verifyButton.setVisibility(View.VISIBLE);
        } else{
            holder.verifyButton.setVisibility(View.GONE);
        }

        // Without an image URL the bundled logo is shown, after cancelling a load still pending for
        // the row's earlier institution, and a URL that fails to load falls back to the same logo.
        if (holder.institution.getImageUrl() == null){
            ImageUtils.getPicassoClient(TTPApp.getContext()).cancelRequest(holder.mLogo);
            holder.mLogo.setImageResource(R.drawable.logo);
        }
        else{
            ImageUtils.getPicassoClient(TTPApp.getContext())
                    .load(Uri.parse(holder.institution.getImageUrl()))
                    .error(R.drawable.logo)
                    .into(holder.mLogo);
        }

        // A fresh listener is attached on every bind, and it reads holder.institution when clicked
        // rather than the position captured here.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (null != mListener) {
                    mListener.onListFragmentInteraction(holder.institution);
                }
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_institutions_list_item, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.fragment_institutions_list_item_logo) ImageView mLogo;
        @BindView(R.id.fragment_institutions_list_item_name) TextViewEx name;
        @BindView(R.id.fragment_institutions_list_item_verify) ButtonEx verifyButton;
        /**
         * Set on every bind, and null until the first one.
         */
        Institution institution;

        ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this,view);
        }

    }
    public interface OnListFragmentInteractionListener{
       void onListFragmentInteraction(Institution institution);
    }
}
