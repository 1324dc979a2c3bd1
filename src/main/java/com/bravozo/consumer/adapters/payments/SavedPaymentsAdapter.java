/*
 * Lists saved payment cards in a RecyclerView, either to pick one for payment or to manage them.
 * onBindViewHolder shows a card's short text, its brand logo and whether it is the default. The
 * adapter-wide field mLastChecked makes the rows' radio buttons act as one group: binding the
 * default card records its radio button, and tapping any row unchecks the recorded button, checks
 * the tapped one and reports the adapter position to the click listener. The manage flag hides the
 * radio buttons and shows a default label instead.
 */
package com.bravozo.consumer.adapters.payments;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bravozo.base.TTPApp;
import com.bravozo.base.controls.TextViewEx;
import com.bravozo.base.interfaces.RecycleViewItemClickListener;
import com.bravozo.consumer.R;
import com.bravozo.consumer.api.models.PaymentOptions;
import com.bravozo.consumer.api.models.PaymentSavedCard;
import com.bravozo.consumer.utils.Utils;

import io.card.payment.CardType;

public class SavedPaymentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    //normal view holder
    private static final int VIEW_NORMAL = 1;

    private PaymentOptions mPaymentOptions;
    /**
     * Shared by all holders so that selecting one row can uncheck the previously selected one. It
     * is set both by binding the default card and by a tap.
     */
    private RadioButton mLastChecked = null;
    private RecycleViewItemClickListener mClickListener;
    private Boolean mIsManagePayments;

    public SavedPaymentsAdapter(PaymentOptions paymentOptions, RecycleViewItemClickListener clickListener, Boolean isManagePayments) {

        mPaymentOptions = paymentOptions;
        mClickListener = clickListener;
        mIsManagePayments = isManagePayments;
    }

    @Override
    public int getItemCount() {

        // A null options object and a null saved-card list both give zero rows.
        return mPaymentOptions != null && mPaymentOptions.getSavedCards() != null ? mPaymentOptions.getSavedCards().size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {

        final PaymentSavedCard card = mPaymentOptions.getSavedCards().get(position);

        ViewHolder holder = (ViewHolder) viewHolder;
        holder.mLastFour.setText(card.getDisplayTextShort());
        // In manage mode the radio button is hidden and the default card gets a label. In
        // selection mode the radio button shows and the label stays hidden, even for the default
        // card.
        holder.mIsChecked.setVisibility(this.mIsManagePayments ? View.GONE : View.VISIBLE);

        if(card.isDefault()){
            //show a textview with default text in it
            holder.mDefaultTextView.setVisibility(this.mIsManagePayments ? View.VISIBLE : View.GONE);
            // Non-default rows are explicitly unchecked, so a recycled holder does not carry over
            // a check from its previous card.
            holder.mIsChecked.setChecked(true);
            mLastChecked = holder.mIsChecked;
        }else{
            holder.mDefaultTextView.setVisibility(View.GONE);
            holder.mIsChecked.setChecked(false);
        }

        holder.mIsChecked.setTextColor(Color.GREEN);
        holder.mIsChecked.setHighlightColor(Color.GREEN);
        holder.mIsChecked.setLinkTextColor(Color.GREEN);

        final CardType cardType = Utils.getCardTypeFromInt(card.getCardTypeId());
        // Only a recognised card type sets the logo; otherwise the image view is left as it was.
        if(cardType != null){
            holder.mLogo.setImageBitmap(cardType.imageBitmap(TTPApp.getContext()));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, final int viewType) {

        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View itemView = inflater.inflate(R.layout.saved_payments_item, parent, false);

        return new ViewHolder(itemView);
    }

    @Override
    public int getItemViewType(int position) {
        // Every position uses the same single row type.
        return VIEW_NORMAL;
    }
    
    /**
     * Declared as an inner class so its click handler can reach the adapter's mLastChecked and
     * mClickListener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.saved_payments_logo) public ImageView mLogo;
        @BindView(R.id.saved_payments_last_four) public TextViewEx mLastFour;
        @BindView(R.id.saved_payments_is_checked) public RadioButton mIsChecked;
        @BindView(R.id.saved_payments_default_textview) public TextViewEx mDefaultTextView;

        public ViewHolder(final View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            itemView.setOnClickListener(this);
            // The row and its radio button share one handler, so tapping either one selects the
            // row the same way.
            mIsChecked.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(mLastChecked != null) {
                mLastChecked.setChecked(false);
            }
            mIsChecked.setChecked(true);
            mLastChecked = mIsChecked;

            if (mClickListener != null) {
                mClickListener.itemClicked(v, this.getAdapterPosition());
            }
        }
    }
}
