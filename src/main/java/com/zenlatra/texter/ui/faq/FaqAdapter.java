/*
 * Lays out an FAQ list as one header row followed by one expandable row per question. Position 0
 * is the header (view type 1) showing the category title; position p ≥ 1 is a question row (type
 * 2) bound to dataSet index p - 1. Each question row flips its FaqQuestion's expanded flag, so the
 * open/closed state lives in the data and survives view recycling. init restores visibility and
 * arrow rotation from that flag, while clicks animate the answer height and the arrow. A question
 * with a sub-category shows a button that starts FaqActivity for that category.
 */
package com.zenlatra.texter.ui.faq;

import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenlatra.texter.R;
import com.zenlatra.texter.model.datatypes.FaqQuestion;

import java.util.List;

public class FaqAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * String resource id of the header title.
     */
    private int categoryRes;
    private List<FaqQuestion> dataSet;


    public FaqAdapter(int categoryRes, List<FaqQuestion> dataSet) {
        this.categoryRes = categoryRes;
        this.dataSet = dataSet;
    }


    @Override
    public int getItemCount() {
        // One extra slot for the header, so an empty question list still shows the title row.
        return dataSet.size() + 1;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header rows need nothing here because their title is set when the holder is created.
        if (getItemViewType(position) == 2) {
            FaqQuestion item = dataSet.get(position - 1);
            QuestionViewHolder viewHolder = (QuestionViewHolder) holder;
            viewHolder.init(item);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.list_item_header, parent, false);
            return new HeaderViewHolder(view, categoryRes);
        } else {
            View view = inflater.inflate(R.layout.list_item_question, parent, false);
            return new QuestionViewHolder(view);
        }
    }


    @Override
    public int getItemViewType(int position) {
        // Example: with 3 questions the count is 4; position 0 gives type 1, and position 2 gives
        // type 2, which onBindViewHolder maps to dataSet.get(1).
        return position == 0 ? 1 : 2;
    }






    static class QuestionViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.text_view_question)
        TextView textViewQuestion;

        @BindView(R.id.image_view_expand)
        ImageView imageViewExpand;

        @BindView(R.id.layout_answer)
        View layoutAnswer;

        @BindView(R.id.text_view_answer)
        TextView textViewAnswer;

        @BindView(R.id.button_sub_faq)
        Button buttonSubFaq;

        private FaqQuestion question;


        QuestionViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }


        /**
         * Collapses the view by shrinking its layout height from its current measured height to 0
         * over 300 ms.
         */
        private static void hideAnswer(final View view) {
            final int initialHeight = view.getMeasuredHeight();
            Animation anim = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    // On the last frame the view is hidden and its height is left at the last
                    // shrunk value. showAnswer and init reset the height before showing it.
                    if (interpolatedTime == 1f) {
                        view.setVisibility(View.GONE);
                    } else {
                        ViewGroup.LayoutParams params = view.getLayoutParams();
                        // Example: with an initial height of 200, interpolatedTime 0.25 gives 200
                        // - 50 = 150.
                        params.height = initialHeight - (int) (initialHeight * interpolatedTime);
                        view.requestLayout();
                    }
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };
            anim.setDuration(300);
            // Clearing first stops an expand or collapse still running on this view before the new
            // one starts.
            view.clearAnimation();
            view.startAnimation(anim);
        }


        @SuppressWarnings("deprecation")
        private void setText(FaqQuestion question) {
            // The one-argument fromHtml is deprecated from API 24, where the flag version is used
            // with legacy mode.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                textViewQuestion.setText(Html.fromHtml(question.getQuestion()));
                textViewAnswer.setText(Html.fromHtml(question.getAnswer()));
            } else {
                textViewQuestion.setText(Html.fromHtml(question.getQuestion(), Html.FROM_HTML_MODE_LEGACY));
                textViewAnswer.setText(Html.fromHtml(question.getAnswer(), Html.FROM_HTML_MODE_LEGACY));
            }
        }


        /**
         * Measuring at the parent's exact width with unbounded height gives the full wrapped
         * height of the answer before it is shown. This relies on the parent already having been
         * laid out.
         */
        private static void showAnswer(final View view) {
            view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            final int targetHeight = view.getMeasuredHeight();
            // The view is made visible at a height of 1 pixel so that it grows from almost
            // nothing.
            view.getLayoutParams().height = 1;
            view.setVisibility(View.VISIBLE);
            Animation anim = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    // Example: with a target height of 200, interpolatedTime 0.5 gives 100. The
                    // final frame switches to WRAP_CONTENT so the view can resize later rather
                    // than stay fixed at the measured height.
                    view.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (targetHeight * interpolatedTime);
                    view.requestLayout();
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };
            anim.setDuration(300);
            view.clearAnimation();
            view.startAnimation(anim);
        }


        private void toggleAnswer(boolean expanded) {
            if (expanded) {
                showAnswer(layoutAnswer);
            } else {
                hideAnswer(layoutAnswer);
            }
        }


        private void toggleArrow(boolean expand) {
            imageViewExpand.clearAnimation();
            float from = imageViewExpand.getRotation();
            // -180 means the arrow is flipped for an open answer, and 0 means closed.
            float to = expand ? -180f : 0;
            // The duration scales with the angle still to turn, so reversing mid-rotation is
            // quicker. For example, going from -90 to 0 gives a distance of 0.5, which means 150
            // ms.
            float distance = Math.abs(to - from) / 180;
            imageViewExpand.animate()
                    .rotation(to)
                    .setDuration((long) (300f * distance))
                    .start();
        }


        /**
         * Reapplies every piece of row state from the question, because a recycled holder still
         * carries the previous question's visibility, rotation and button.
         */
        void init(FaqQuestion question) {
            this.question = question;
            // A collapse leaves its last shrunk height behind; a recycled holder drops it.
            layoutAnswer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutAnswer.setVisibility(question.isExpanded()? View.VISIBLE : View.GONE);
            setText(question);
            // Makes links in the HTML answer clickable.
            textViewAnswer.setMovementMethod(LinkMovementMethod.getInstance());
            imageViewExpand.setRotation(question.isExpanded() ? -180 : 0);
            // Only questions with a sub-category, such as the last MESSAGES entry, show the
            // button.
            if (question.getSubFaqCategory() == null) {
                buttonSubFaq.setVisibility(View.GONE);
            } else {
                buttonSubFaq.setVisibility(View.VISIBLE);
                buttonSubFaq.setText(question.getSubFaqTitle());
            }
        }


        @OnClick(R.id.layout_question)
        void onClickQuestion() {
            // The value returned by toggleExpanded is taken as the new state, and the arrow and
            // answer animate to match it.
            boolean expanded = question.toggleExpanded();
            toggleArrow(expanded);
            toggleAnswer(expanded);
        }


        @OnClick(R.id.button_sub_faq)
        void onClickSubFaq() {
            Intent intent = new Intent(itemView.getContext(), FaqActivity.class);
            // The key must match the one FaqActivity.onCreate reads, or the new screen falls back
            // to GENERAL.
            intent.putExtra("Extra_Category", question.getSubFaqCategory());
            itemView.getContext().startActivity(intent);
        }
    }


    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        /**
         * The header layout's root view must itself be a TextView, or this cast fails.
         */
        HeaderViewHolder(View itemView, int titleRes) {
            super(itemView);
            TextView textView = (TextView) itemView;
            textView.setText(titleRes);
        }
    }
}
