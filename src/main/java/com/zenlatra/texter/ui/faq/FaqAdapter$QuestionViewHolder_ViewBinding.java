/*
 * Connects a question row's views and click handlers to FaqAdapter.QuestionViewHolder. The
 * constructor finds each required view, stores it in the holder's fields, and sends debounced
 * clicks on the sub-FAQ button and the question row to onClickSubFaq and onClickQuestion. unbind
 * undoes all of this once, clearing fields and listeners; a second call throws.
 */
package com.zenlatra.texter.ui.faq;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenlatra.texter.R;

public class FaqAdapter$QuestionViewHolder_ViewBinding implements Unbinder {
  private FaqAdapter.QuestionViewHolder target;

  /**
   * Click-target views are kept here so that unbind can remove their listeners.
   */
  private View buttonSubFaqView;

  private View layoutQuestionView;

  public FaqAdapter$QuestionViewHolder_ViewBinding(final FaqAdapter.QuestionViewHolder target,
      View source) {
    this.target = target;

    View view;
    target.textViewQuestion = Utils.findRequiredViewAsType(source, R.id.text_view_question, "field 'textViewQuestion'", TextView.class);
    target.imageViewExpand = Utils.findRequiredViewAsType(source, R.id.image_view_expand, "field 'imageViewExpand'", ImageView.class);
    target.layoutAnswer = Utils.findRequiredView(source, R.id.layout_answer, "field 'layoutAnswer'");
    target.textViewAnswer = Utils.findRequiredViewAsType(source, R.id.text_view_answer, "field 'textViewAnswer'", TextView.class);
    // The same view is both the buttonSubFaq field and a click target, so it is looked up once and
    // then cast.
    view = Utils.findRequiredView(source, R.id.button_sub_faq, "field 'buttonSubFaq' and method 'onClickSubFaq'");
    target.buttonSubFaq = Utils.castView(view, R.id.button_sub_faq, "field 'buttonSubFaq'", Button.class);
    buttonSubFaqView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSubFaq();
      }
    });
    // The question row has no field, only a click handler, so its view is stored here alone.
    view = Utils.findRequiredView(source, R.id.layout_question, "method 'onClickQuestion'");
    layoutQuestionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickQuestion();
      }
    });
  }

  @Override
  public void unbind() {
    FaqAdapter.QuestionViewHolder target = this.target;
    // A null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textViewQuestion = null;
    target.imageViewExpand = null;
    target.layoutAnswer = null;
    target.textViewAnswer = null;
    target.buttonSubFaq = null;

    buttonSubFaqView.setOnClickListener(null);
    buttonSubFaqView = null;
    layoutQuestionView.setOnClickListener(null);
    layoutQuestionView = null;
  }
}
