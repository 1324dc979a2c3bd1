/*
 * Fills a RecyclerView with account items, and each row shows either a button or a text label
 * depending on the item's view type. onCreateViewHolder inflates a row and binds its views through
 * ButterKnife. onBindViewHolder takes the item at the position and passes it to updateListItem,
 * which toggles visibility, sets the label and attaches a click listener to the row container.
 * Only button rows with a non-empty destination URL react to taps; they hand the converted URL to
 * the hosting MainActivity.
 */
package com.bravozo.consumer.adapters.myaccount;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bravozo.base.controls.ButtonEx;
import com.bravozo.base.controls.TextViewEx;
import com.bravozo.consumer.App;
import com.bravozo.consumer.MainActivity;
import com.bravozo.consumer.R;
import com.bravozo.consumer.dataobjects.MyAccountViewItem;
import com.bravozo.consumer.dataobjects.ViewType;
import com.bravozo.consumer.fragments.MyAccountFragment;

import java.util.List;

public class MyAccountAdapter extends RecyclerView.Adapter<MyAccountAdapter.CustomViewHolder> {

    private Context mContext;

    private List<MyAccountViewItem> mList;
    private MyAccountFragment mFragment;

    public MyAccountAdapter(Context context, List<MyAccountViewItem> list, MyAccountFragment fragment) {
        mContext = context;
        mList = list;
        mFragment = fragment;
    }

    /**
     * Holders are recycled, so each branch sets the visibility of both views. Otherwise a row that
     * was a button and is rebound as text would keep showing the button. For any other view type
     * neither view is changed, and the row keeps whatever the recycled holder last showed.
     */
    private void updateListItem(CustomViewHolder viewHolder, final MyAccountViewItem item) {

        switch (item.getViewType()) {

            case BUTTON: {
                
                viewHolder.itemBtn.setVisibility(View.VISIBLE);
                viewHolder.itemTxt.setVisibility(View.GONE);
                viewHolder.itemBtn.setText(item.getItemName());
                break;
            }

            case TEXT_VIEW: {

                viewHolder.itemTxt.setVisibility(View.VISIBLE);
                viewHolder.itemBtn.setVisibility(View.GONE);
                viewHolder.itemTxt.setText(item.getItemName());
                break;
            }

            default: {

                break;
            }
        }

        // Each bind replaces the previous listener, so a click always acts on the item currently
        // bound. The URL is read at click time. The cast requires the context passed to the
        // constructor to be a MainActivity.
        viewHolder.accountLinearLyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                String url = item.getDestinationURL();
                if (item.getViewType() == ViewType.BUTTON && !url.isEmpty()) {

                    ((MainActivity)mContext).handleURL(App.getUrlForWebFromString(url));
                }
            }
        });
    }

    @Override
    public int getItemCount() {

        // A null list counts as empty, so no rows are shown and onBindViewHolder is never asked to
        // read from it.
        return (mList != null ? mList.size() : 0);
    }

    @Override
    public long getItemId(int position) {

        // Defers to the base adapter, which reports no stable ids.
        return super.getItemId(position);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, int position) {

        MyAccountViewItem item = mList.get(position);
        updateListItem(holder, item);
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because the RecyclerView attaches the row itself. The parent is
        // still passed so the row's layout params resolve against it.
        View itemView = inflater.inflate(R.layout.my_account_list_item, parent, false);
        return new CustomViewHolder(itemView);
    }

    static class CustomViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.my_account_list_item_title) TextViewEx itemTxt;
        @BindView(R.id.my_account_list_item_button) ButtonEx itemBtn;
        @BindView(R.id.accountLinearLyt) LinearLayout accountLinearLyt;

        CustomViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }
    }
}
