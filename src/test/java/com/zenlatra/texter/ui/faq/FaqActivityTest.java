/*
 * Opens the FAQ from the help screen's messages entry and checks its list. The list holds a header
 * plus one row per question of the messages array. A tapped question expands to show its answer,
 * and the last row's button opens the device issues category.
 */
package com.zenlatra.texter.ui.faq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenlatra.texter.AppTestCase;
import com.zenlatra.texter.R;
import com.zenlatra.texter.model.types.FaqCategory;
import com.zenlatra.texter.ui.help.HelpActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

public class FaqActivityTest extends AppTestCase {

    @Test
    public void helpOpensCategoryWhoseAnswersExpandAndLeadOn() throws Exception {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        tap(help.findViewById(R.id.text_view_faq_messages));
        // The intent the help screen started is passed to the new FaqActivity.
        FaqActivity faq = Robolectric.buildActivity(FaqActivity.class, shadowOf(help).getNextStartedActivity()).setup().get();
        RecyclerView list = faq.findViewById(R.id.recycler_view_faq);
        String[] questions = faq.getResources().getStringArray(R.array.faq_messages_questions);
        // One row more than there are questions: the header takes position 0.
        assertEquals(questions.length + 1, list.getAdapter().getItemCount());
        assertEquals(faq.getString(R.string.help_messages), ((TextView) list.getChildAt(0)).getText().toString());

        // The fourth answer holds HTML.
        View question = list.getChildAt(4);
        // Row 4 holds questions[3], since the header shifts every question down by one.
        assertEquals(questions[3], ((TextView) question.findViewById(R.id.text_view_question)).getText().toString());
        tap(question.findViewById(R.id.layout_question));
        assertEquals(View.VISIBLE, question.findViewById(R.id.layout_answer).getVisibility());
        String answer = ((TextView) question.findViewById(R.id.text_view_answer)).getText().toString();
        // The answer's visible text is searched, and the text itself serves as the failure
        // message.
        assertTrue(answer, answer.contains("run the configuration check."));

        // The last row is at position questions.length; scrolling and then idling the looper lays
        // it out, so its view holder exists.
        list.scrollToPosition(questions.length);
        ShadowLooper.idleMainLooper();
        tap(list.findViewHolderForAdapterPosition(questions.length).itemView.findViewById(R.id.button_sub_faq));
        Intent sub = shadowOf(faq).getNextStartedActivity();
        assertEquals(FaqCategory.DEVICE_ISSUES, sub.getSerializableExtra("Extra_Category"));
    }
}
