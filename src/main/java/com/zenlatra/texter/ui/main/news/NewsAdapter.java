/*
 * Renders push notifications in a RecyclerView, last list element first, with every row shown at
 * once. setData swaps in the list and refreshes, and onBindViewHolder reverses the position and
 * passes the notification to ViewHolder.init. init formats the date as day and month for the past
 * 365 days, or as the year otherwise. For notifications received today it sets title, message and
 * date in bold and shows the new-item image.
 */
package com.zenlatra.texter.ui.main.news;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlatra.texter.R;
import com.zenlatra.texter.model.datatypes.PushNotification;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.ViewHolder> {

    /**
     * Starts empty so counting and binding work before any data arrives.
     */
    private List<PushNotification> dataSet = Collections.emptyList();

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    public void setData(List<PushNotification> data) {
        dataSet = data;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(NewsAdapter.ViewHolder holder, int position) {
        //Inverse the order so that the last added text is shown first
        holder.init(dataSet.get(dataSet.size() - position - 1));
    }

    @Override
    public NewsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_notification, parent, false);
        return new ViewHolder(view);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.image_view_new) ImageView imageViewNew;
        @BindView(R.id.text_view_title) TextView textViewTitle;
        @BindView(R.id.text_view_body) TextView textViewBody;
        @BindView(R.id.text_view_received_date) TextView textViewReceivedDate;

        /**
         * Built once when the class loads and shared by all holders, using the default locale of
         * that moment.
         */
        private static SimpleDateFormat dateFormat;
        private static SimpleDateFormat yearFormat;
        static {
            Locale locale = Locale.getDefault();
            // The skeleton "ddMM" yields the locale's preferred pattern holding only day and
            // month.
            String pattern = DateFormat.getBestDateTimePattern(locale, "ddMM");
            dateFormat = new SimpleDateFormat(pattern, locale);
            yearFormat = new SimpleDateFormat("yyyy", locale);
        }

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        void init(PushNotification pushNotification) {
            // Reset first because a recycled holder may still show the marker from an earlier row
            // dated today.
            imageViewNew.setVisibility(View.GONE);
            //set date: day and month within the last year, otherwise the year
            Date date = pushNotification.DateReceived;
            String dateText;
            // Example: a notification from 30 days ago shows day and month, while one from 400
            // days ago shows only the year.
            if (date.getTime() > System.currentTimeMillis() - TimeUnit.DAYS.toMillis(365L)) {
                dateText = dateFormat.format(date);
            }
            else {
                dateText = yearFormat.format(date);
            }

            //set boldStyle for today's notifications
            if (DateUtils.isToday(date.getTime())) {
                SpannableString content = new SpannableString(pushNotification.Message);
                // The span covers the whole text, from 0 to its length.
                content.setSpan(new StyleSpan(Typeface.BOLD), 0, content.length(), 0);
                textViewBody.setText(content);

                content = new SpannableString(pushNotification.Title);
                content.setSpan(new StyleSpan(Typeface.BOLD), 0, content.length(), 0);
                textViewTitle.setText(content);

                content = new SpannableString(dateText);
                content.setSpan(new StyleSpan(Typeface.BOLD), 0, content.length(), 0);
                textViewReceivedDate.setText(content);

                imageViewNew.setVisibility(View.VISIBLE);
            }
            else {
                // Plain setText replaces any bold span left on a recycled row.
                textViewTitle.setText(pushNotification.Title);
                textViewBody.setText(pushNotification.Message);
                textViewReceivedDate.setText(dateText);
            }
        }
    }
}
