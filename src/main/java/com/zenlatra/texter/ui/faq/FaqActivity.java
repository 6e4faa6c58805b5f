/*
 * Shows a list of FAQ entries for one category, which comes from the serializable "Extra_Category"
 * intent extra and falls back to GENERAL when that extra is missing. onCreate binds the views and
 * attaches a presenter. It then builds question/answer pairs from two parallel string-array
 * resources and hands them, with the category's title string id, to FaqAdapter. For MESSAGES, the
 * last entry gets a link to DEVICE_ISSUES, which the adapter turns into a button that opens
 * another instance of this activity. The presenter is detached in onDestroy.
 */
package com.zenlatra.texter.ui.faq;

import android.os.Bundle;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlatra.texter.R;
import com.zenlatra.texter.model.datatypes.FaqQuestion;
import com.zenlatra.texter.model.types.FaqCategory;
import com.zenlatra.texter.ui.base.BaseActivity;
import com.zenlatra.texter.ui.base.BaseContract;

import java.util.ArrayList;
import java.util.List;

public class FaqActivity extends BaseActivity<FaqContract.Presenter> implements BaseContract.View {
    @BindView(R.id.recycler_view_faq)
    RecyclerView recyclerView;


    /**
     * Returns a string resource id, not the text itself; any category without its own case gets
     * the generic help title.
     */
    private int getCategoryName(FaqCategory category) {
        switch (category) {
            case GENERAL:
                return R.string.help_general;
            case DEVICE_ISSUES:
                return R.string.help_device_issues;
            case MESSAGES:
                return R.string.help_messages;
            case REGISTRATION:
                return R.string.help_registration;
            case CONFIGURATION:
                return R.string.help_configurations;
            case REFERRAL:
                return R.string.help_referral;
            case PAYMENTS:
                return R.string.help_payments;
            default:
                return R.string.help_title;
        }
    }

    /**
     * Questions and answers live in two separate array resources per category and are paired by
     * index.
     */
    private List<FaqQuestion> getQuestions(FaqCategory category) {
        int questionsId = 0;
        int answersId = 0;
        // A category without a case leaves both ids at 0, and getStringArray then throws
        // Resources.NotFoundException.
        switch (category) {
            case GENERAL:
                questionsId = R.array.faq_general_questions;
                answersId = R.array.faq_general_answers;
                break;
            case DEVICE_ISSUES:
                questionsId = R.array.faq_device_issues_questions;
                answersId = R.array.faq_device_issues_answers;
                break;
            case MESSAGES:
                questionsId = R.array.faq_messages_questions;
                answersId = R.array.faq_messages_answers;
                break;
            case REGISTRATION:
                questionsId = R.array.faq_registration_questions;
                answersId = R.array.faq_registration_answers;
                break;
            case CONFIGURATION:
                questionsId = R.array.faq_configuration_questions;
                answersId = R.array.faq_configuration_answers;
                break;
            case REFERRAL:
                questionsId = R.array.faq_referral_questions;
                answersId = R.array.faq_referral_answers;
                break;
            case PAYMENTS:
                questionsId = R.array.faq_payments_questions;
                answersId = R.array.faq_payments_answers;
                break;
        }

        String[] questionSet = getResources().getStringArray(questionsId);
        String[] answerSet = getResources().getStringArray(answersId);

        // Pairing by index only holds if both arrays are the same length; for example, 5 questions
        // with 4 answers throws here instead of dropping or misaligning entries.
        if (questionSet.length != answerSet.length) {
            throw new IllegalStateException("Number of questions and answers doesn't match");
        }

        List<FaqQuestion> faqQuestions = new ArrayList<>(questionSet.length);
        for (int i = 0; i < questionSet.length; i++) {
            faqQuestions.add(new FaqQuestion(questionSet[i], answerSet[i]));
        }

        // This assumes the MESSAGES arrays are not empty, since get(size - 1) on an empty list
        // throws; the last entry gets a button leading to the device-issues FAQ.
        if (category == FaqCategory.MESSAGES) {
            FaqQuestion last = faqQuestions.get(faqQuestions.size() - 1);
            last.setSubFaqCategory(FaqCategory.DEVICE_ISSUES);
            last.setSubFaqTitle(getString(R.string.faq_device_issues_title));
        }

        return faqQuestions;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        ButterKnife.bind(this);
        // The presenter must be attached before use and is detached in onDestroy.
        presenter = new FaqPresenter();
        presenter.attachView(this);

        // The extra is null when the activity is started without it, and the next line replaces
        // that with GENERAL.
        FaqCategory category = (FaqCategory) getIntent().getSerializableExtra("Extra_Category");
        category = category==null? FaqCategory.GENERAL : category;
        // The adapter gets the title as a resource id and resolves it in the header row.
        FaqAdapter adapter = new FaqAdapter(getCategoryName(category), getQuestions(category));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }
}
