/*
 * Feeds a RecyclerView with referral rows but shows only a growing prefix of the list.
 * getItemCount caps the row count at amountOfItemsToShow, loadMore raises that cap by loadIncrease
 * up to the list size, and setData swaps the whole list. Rows are inflated in onCreateViewHolder
 * and filled by ViewHolder.init from one Referral. Both setData and loadMore call
 * notifyDataSetChanged so the list redraws with the new count.
 */
package com.zenlatra.texter.ui.main.referral;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlatra.texter.R;
import com.zenlatra.texter.model.datatypes.Referral;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ReferralAdapter extends RecyclerView.Adapter<ReferralAdapter.ViewHolder> {

	private List<Referral> dataSet = Collections.emptyList();

    /**
     * Starts at ten rows, and setData does not reset it, so the cap carries over when the list is
     * replaced.
     */
    private int amountOfItemsToShow = 10;
    private int loadIncrease = 10;

    static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.text_view_friend)                TextView textViewFriend;
        @BindView(R.id.text_view_amount)                TextView textViewAmount;
        @BindView(R.id.text_view_received)              TextView textViewReceived;
        @BindView(R.id.text_view_progress)              TextView textViewProgress;
        @BindView(R.id.progress_bar_referral)           ProgressBar progressBar;

		ViewHolder(final View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);
		}

		void init(final Referral data) {
			int friendNumber = data.FriendNumber;
            String friend = "";

            // A friend number of zero or below leaves an empty string in the referral_friend text.
            if(friendNumber > 0){
                friend = String.valueOf(friendNumber);
            }

            textViewFriend.setText(itemView.getContext().getString(R.string.referral_friend, friend));
            // Two decimals in the default locale, so 2.5 prints as "$2.50", and some locales print
            // a comma instead of the point.
            textViewAmount.setText(String.format(Locale.getDefault(), "$%.2f", data.PromisedOwnerBonus));

            textViewReceived.setVisibility(data.ReferralComplete ? View.VISIBLE : View.GONE);

            // The doubled percent sign prints a literal percent, so 40 shows as "40%".
            textViewProgress.setText(String.format("%s%%", data.ReferralProgressPercentage));
            progressBar.setProgress(data.ReferralProgressPercentage);
        }
	}

    @Override
    public int getItemCount() {
        // With 25 referrals and a cap of 10 this returns 10; with 3 referrals it returns 3.
        return amountOfItemsToShow > dataSet.size() ? dataSet.size() : amountOfItemsToShow;
    }

    public void loadMore(){
        // With 25 items the cap goes 10, 20, then 30, which is clamped to 25, and the next call
        // returns here. With 3 items the cap of 10 is not equal to 3, so it becomes 20 and is then
        // clamped to 3.
        if(amountOfItemsToShow == dataSet.size()){
            return;
        }

        amountOfItemsToShow += loadIncrease;

        if(amountOfItemsToShow > dataSet.size()){
            amountOfItemsToShow = dataSet.size();
        }

        notifyDataSetChanged();
    }

	public void setData(final List<Referral> data) {
		// A null list becomes an empty one, so getItemCount and loadMore never see null.
		this.dataSet = data != null ? data : Collections.<Referral>emptyList();
		notifyDataSetChanged();
	}

	@Override
	public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
		if (dataSet != null && dataSet.size() > 0 && position >= 0) {
			holder.init(dataSet.get(position));
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
		View itemView = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.list_item_referral, parent, false);
		return new ViewHolder(itemView);
	}
}
