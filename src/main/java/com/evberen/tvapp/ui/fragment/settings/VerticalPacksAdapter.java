/*
 * Shows a user's active subscription packages as a vertical list of rows, each filling six text
 * fields (name, purchase date, type, status, next renew date, amount) from one package in the
 * supplied list. RecyclerView calls onCreateViewHolder to inflate a row and find its text views,
 * then onBindViewHolder to copy the package at that position into them. Each row is focusable, and
 * its focus listener switches all six texts between a white colour when focused and a dim grey
 * when not, which marks the selected row on a remote-driven screen.
 */
package com.evberen.tvapp.ui.fragment.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evberen.firetv.R;
import com.evberen.yupptvsdk.model.UserAccountResponse;

import java.util.List;

public class VerticalPacksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<UserAccountResponse.ActivePackage> activePackages;
    private final Context mContext;

    /**
     * The list is kept by reference and not copied, and it is passed as a raw List, so its element
     * type is not checked until each item is read as an ActivePackage during binding.
     */
    public VerticalPacksAdapter(Context mContext, List transactionsData) {
        this.mContext = mContext;
        this.activePackages = transactionsData;
    }

    @Override
    public int getItemCount() {
        return activePackages.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The cast holds because onCreateViewHolder creates only this holder type and the adapter
        // declares no other view types.
        VerticalPacksViewHolder viewHolder = (VerticalPacksViewHolder) holder;
        viewHolder.packName.setText(activePackages.get(position).getName());
        viewHolder.purchaseDate.setText((activePackages.get(position).getPurchaseDate()));
        viewHolder.packType.setText(activePackages.get(position).getPackageType());
        viewHolder.status.setText(activePackages.get(position).getStatus());
        viewHolder.renewDate.setText((activePackages.get(position).getNextRenewDate()));
        // Appending an empty string turns the amount into its text form, so a number is displayed
        // as digits rather than passed to setText as a resource id.
        viewHolder.amount.setText(activePackages.get(position).getAmount() + "");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself, while passing the
        // parent still applies its layout params.
        View holder = LayoutInflater.from(parent.getContext()).inflate(R.layout.us_pack_item, parent, false);
        return new VerticalPacksViewHolder(holder);
    }

    class VerticalPacksViewHolder extends RecyclerView.ViewHolder {
        private TextView packName, purchaseDate,packType,status,renewDate,amount;

        VerticalPacksViewHolder(View view) {
            super(view);
            packName = view.findViewById(R.id.pack_name);
            purchaseDate = view.findViewById(R.id.purchase_date);
            packType = view.findViewById(R.id.pack_type);
            status = view.findViewById(R.id.status);
            renewDate = view.findViewById(R.id.renew_date);
            amount = view.findViewById(R.id.amount);
            // Rows must be focusable for remote-control navigation to land on them and trigger the
            // colour change below.
            view.setFocusable(true);
            view.setOnFocusChangeListener(focusChangeListener);
        }

        /**
         * This field initializer runs after super(view) and before the rest of the constructor
         * body, so the listener is already set when it is registered. It reads mContext from the
         * enclosing adapter, which is why this holder is an inner rather than a static class.
         */
        View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    packName.setTextColor(ContextCompat.getColor(mContext, R.color.us_white));
                    purchaseDate.setTextColor(ContextCompat.getColor(mContext, R.color.us_white));
                    packType.setTextColor(ContextCompat.getColor(mContext, R.color.us_white));
                    status.setTextColor(ContextCompat.getColor(mContext, R.color.us_white));
                    renewDate.setTextColor(ContextCompat.getColor(mContext, R.color.us_white));
                    amount.setTextColor(ContextCompat.getColor(mContext, R.color.us_white));

                } else {
                    packName.setTextColor(ContextCompat.getColor(mContext, R.color.us_dim_gray4));
                    purchaseDate.setTextColor(ContextCompat.getColor(mContext, R.color.us_dim_gray4));
                    packType.setTextColor(ContextCompat.getColor(mContext, R.color.us_dim_gray4));
                    status.setTextColor(ContextCompat.getColor(mContext, R.color.us_dim_gray4));
                    renewDate.setTextColor(ContextCompat.getColor(mContext, R.color.us_dim_gray4));
                    amount.setTextColor(ContextCompat.getColor(mContext, R.color.us_dim_gray4));
                }
            }
        };
    }
}
