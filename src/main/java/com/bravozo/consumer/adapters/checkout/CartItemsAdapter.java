/*
 * Shows a cart as a list whose first row is always a header, followed by one row per cart item.
 * getItemViewType marks position 0 as the header, and onCreateViewHolder inflates the header or
 * item layout by that type. onBindViewHolder fills item rows, using position minus one as the item
 * index. Each item row shows the name, "quantity x unit price", the line total, and an image
 * loaded with Picasso that falls back to the logo drawable on error.
 */
package com.bravozo.consumer.adapters.checkout;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bravozo.base.TTPApp;
import com.bravozo.base.controls.TextViewEx;
import com.bravozo.base.utils.ImageUtils;
import com.bravozo.base.utils.Utils;
import com.bravozo.consumer.R;
import com.bravozo.consumer.api.models.Cart;
import com.bravozo.consumer.api.models.CartItem;

public class CartItemsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_HEADER = 0;
    private static final int VIEW_NORMAL = 1;

    /**
     * May be null; getItemCount then reports only the header row.
     */
    private Cart mCart;

    public CartItemsAdapter(Cart cart) {
        this.mCart = cart;
    }

    @Override
    public int getItemCount() {
        // A null or empty cart gives 1 (header only); a cart with 3 items gives 4, with the header
        // at 0 and the items at 1 to 3.
        if (mCart == null || mCart.getItems().size() == 0) {
            return 1;
        } else {
            return mCart.getItems().size() + 1;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Header rows have nothing to bind. Item rows exist only when the cart is non-null and
        // non-empty, so mCart is not null past this check.
        if (!HeaderViewHolder.class.isInstance(holder)) {
            // Shifted by one for the header: position 1 reads item 0 and position 3 reads item 2.
            CartItem cartItem = mCart.getItems().get(position - 1);

            ViewHolder thisHolder = (ViewHolder) holder;
            thisHolder.mItemName.setText(cartItem.getItemName());
            // Quantity 2 with price 3.5 gives "2 x " followed by formatCurrency's text for 3.5.
            thisHolder.mTotals.setText(String.format("%d x %s",
                    cartItem.getQuantity(), Utils.formatCurrency(cartItem.getPrice().doubleValue())));
            thisHolder.mTotal.setText(String.format("%s", Utils.formatCurrency(cartItem.getTotal())));
            Uri uri;
            // A null URL becomes an empty Uri instead of being passed to Uri.parse.
            if (cartItem.getImageUrl() == null) {
                uri = Uri.parse("");
            }
            else {
                uri = Uri.parse(cartItem.getImageUrl());
            }
            ImageUtils.getPicassoClient(TTPApp.getContext()).load(uri).error(R.drawable.logo).into(thisHolder.mImage);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;

        if (viewType == VIEW_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_items_header_view, parent, false);
            holder = new HeaderViewHolder(view);
        }
        else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_items_view, parent, false);
            holder = new ViewHolder(view);
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            // always return the header view for position 0
            return VIEW_HEADER;
        } else {
            return VIEW_NORMAL;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.cart_items_view_image)
        public ImageView mImage;
        @BindView(R.id.cart_items_view_name)
        public TextViewEx mItemName;
        @BindView(R.id.cart_items_view_totals)
        public TextViewEx mTotals;
        @BindView(R.id.cart_items_view_total)
        public TextViewEx mTotal;

        public ViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }

    /**
     * Has no bound fields; the header layout is shown exactly as inflated.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View v) {
            super(v);
        }
    }
}
