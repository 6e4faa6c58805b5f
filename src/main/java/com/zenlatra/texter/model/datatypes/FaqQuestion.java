/*
 * FAQ entry that pairs a question with its answer, an optional link to a sub-FAQ given as a title
 * and a category, and an expanded flag for display. The two-argument constructor leaves the
 * sub-FAQ fields null, and every entry starts collapsed.
 */
package com.zenlatra.texter.model.datatypes;

import com.zenlatra.texter.model.types.FaqCategory;

public class FaqQuestion {
    private String question;
    private String answer;
    private String subFaqTitle;
    private FaqCategory subFaqCategory;
    private boolean expanded;

    public FaqQuestion(String question, String answer) {
        this(question, answer, null, null);
    }

    public FaqQuestion(String question, String answer, String subFaqTitle, FaqCategory subFaqCategory) {
        this.question = question;
        this.answer = answer;
        this.subFaqTitle = subFaqTitle;
        this.subFaqCategory = subFaqCategory;
        this.expanded = false;
    }

    public String getAnswer() {
        return this.answer;
    }

    public String getQuestion() {
        return this.question;
    }

    /**
     * Null for entries built with the two-argument constructor, unless it is set later.
     */
    public FaqCategory getSubFaqCategory() {
        return this.subFaqCategory;
    }

    public String getSubFaqTitle() {
        return this.subFaqTitle;
    }

    public boolean isExpanded() {
        return this.expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setSubFaqCategory(FaqCategory subFaqCategory) {
        this.subFaqCategory = subFaqCategory;
    }

    public void setSubFaqTitle(String subFaqTitle) {
        this.subFaqTitle = subFaqTitle;
    }

    public boolean toggleExpanded() {
        // Flips the flag and returns the new state, so a caller can toggle and react in one call;
        // for example, a collapsed entry returns true.
        this.expanded = !this.expanded;
        return this.expanded;
    }
}
