/*
 * Shows a list of SMS entries in a RecyclerView with the last list element first, revealing rows
 * in pages of 25. setData replaces the backing list, getItemCount caps the visible rows at
 * amountOfItemsToShow, and loadMore raises that cap when the scroll host asks for more.
 * onBindViewHolder maps each row position to the list in reverse and hands the SmsInfo to
 * ViewHolder.init. init fills in the sender and body, and a date shown as day and month or as the
 * year.
 */
package com.zenlatra.texter.ui.main.inbox;

import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlatra.texter.R;
import com.zenlatra.texter.model.datatypes.SmsInfo;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class InboxAdapter extends RecyclerView.Adapter<InboxAdapter.ViewHolder> {

    private int loadIncrease = 25;
    private List<SmsInfo> dataSet = Collections.emptyList();
    /**
     * Cap on visible rows. It starts at one page, grows only through loadMore, and is not reset by
     * setData.
     */
    private int amountOfItemsToShow = loadIncrease;

    @Override
    public int getItemCount() {
        // Returns the smaller of the cap and the list size, e.g. 25 rows for 40 messages, 10 rows
        // for 10.
        return (amountOfItemsToShow > dataSet.size()) ? dataSet.size() : amountOfItemsToShow;
    }

    public void loadMore() {
        // Once the cap equals the list size there is nothing more to reveal, so no refresh is
        // triggered. Example: with 40 items and a cap of 25, the cap becomes 50, is clamped to 40,
        // and the next call stops here.
        if (amountOfItemsToShow != dataSet.size()) {
            amountOfItemsToShow += loadIncrease;
            if (amountOfItemsToShow > dataSet.size()) {
                amountOfItemsToShow = dataSet.size();
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Keeps the given list reference as is. InboxFragment sorts the list before passing it in.
     */
    public void setData(List<SmsInfo> data) {
        dataSet = data;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(InboxAdapter.ViewHolder holder, int position) {
        //Inverse the order so that the last added text is shown first
        if(dataSet != null && dataSet.size() > 0) {
            // Position 0 maps to the last element, so with 40 items and 25 shown the rows cover
            // indices 39 down to 15.
            int index = (dataSet.size() - position - 1);
            if (index >= 0) {
                holder.init(dataSet.get(index));
            }
        }
    }

    @Override
    public InboxAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_sms, parent, false);
        return new ViewHolder(view);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.text_view_sender) TextView textViewSender;
        @BindView(R.id.text_view_body) TextView textViewBody;
        @BindView(R.id.text_view_received_date) TextView textViewReceivedDate;

        /**
         * Built once when the class loads and shared by all holders, so both formats use the
         * locale in effect at that moment.
         */
        private static SimpleDateFormat dateFormat;
        private static SimpleDateFormat yearFormat;
        static {
            Locale locale = Locale.getDefault();
            // Asks the platform for the locale's ordering of day and month, for example day first
            // or month first.
            String pattern = DateFormat.getBestDateTimePattern(locale, "ddMM");
            dateFormat = new SimpleDateFormat(pattern, locale);
            yearFormat = new SimpleDateFormat("yyyy", locale);
        }

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        void init(SmsInfo sms) {
            textViewSender.setText(sms.Sender);
            textViewBody.setText(sms.Body);
            Date date = sms.ReceivedTime;
            //set date: day and month within the last year, otherwise the year
            if (date.getTime() > System.currentTimeMillis() - TimeUnit.DAYS.toMillis(365L)) {
                textViewReceivedDate.setText(dateFormat.format(date));
            }
            else {
                textViewReceivedDate.setText(yearFormat.format(date));
            }
        }
    }
}
