/*
 * Displays the configuration rows as a RecyclerView list. Each submitted list is compared with the
 * previous one through DiffCallback, and each row shows the item's name with a status icon at its
 * end. The presenter builds its lists with IDs 0 to 2, so rows are matched by ID from one list to
 * the next.
 */
package com.zenlatra.texter.ui.configuration;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlatra.texter.R;
import com.zenlatra.texter.model.datatypes.Configuration;

public class ConfigurationAdapter extends ListAdapter<Configuration, ConfigurationAdapter.ViewHolder> {

    public ConfigurationAdapter() {
        super(new DiffCallback());
    }

    @Override
    public @NonNull ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_configuration, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // getItem reads from the list that submitList most recently applied.
        holder.init(getItem(position));
    }

//
// ViewHolder
//

    static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.text_view_configuration_item)
        TextView textView;

        ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        void init(Configuration configuration) {
            textView.setText(configuration.getName());
            int rightDrawable;
            // Any status other than the three named ones falls through default to the UNKNOWN
            // icon.
            switch (configuration.getStatus()) {
                case VERIFIED:
                    rightDrawable = R.drawable.status_succeed;
                    break;
                case FAILED:
                    rightDrawable = R.drawable.status_failed;
                    break;
                case PENDING:
                    rightDrawable = R.drawable.status_pending;
                    break;
                default:
                case UNKNOWN:
                    rightDrawable = R.drawable.status_unknown;
                    break;
            }
            // A relative drawable puts the icon on the end side: the right in left-to-right
            // layouts and the left in right-to-left ones. The zeros mean no drawable on the other
            // sides.
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, rightDrawable, 0);
        }
    }

//
// DiffCallback
//

    private static class DiffCallback extends DiffUtil.ItemCallback<Configuration> {

        @Override
        public boolean areItemsTheSame(@NonNull Configuration oldItem, @NonNull Configuration newItem) {
            // Rows with the same ID count as the same item, so a status change for ID 1 updates
            // the push row in place.
            return oldItem.getID() == newItem.getID();
        }

        @Override
        public boolean areContentsTheSame(@NonNull Configuration oldItem, @NonNull Configuration newItem) {
            // Whether a row is rebound after a status change depends on Configuration.equals.
            return oldItem.equals(newItem);
        }
    }
}
