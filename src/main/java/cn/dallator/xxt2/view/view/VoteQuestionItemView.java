/*
 * Wraps one inflated answer-option row of a vote question: a letter label, a text field and
 * add/delete buttons, with its data held in a VoteQuestionItemViewBean. The root view, text field
 * and both buttons carry this object as their tag, so a shared listener can find the row. Rows
 * link to each other through the public next and prior fields. getResult copies the typed text
 * into the bean, or focuses the empty field and returns null.
 */
package cn.dallator.xxt2.view.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.dallator.framework.util.Log;
import cn.dallator.xxt2.R;
import cn.dallator.xxt2.module.vote.pojo.VoteQuestionItemViewBean;

public class VoteQuestionItemView {
    private final Context mContext;
    private final View mParentView;
    private final TextView mNumberView;
    private final EditText mContentView;
    private final View mDeleteBtn;
    private final View mAddBtn;
    private final VoteQuestionItemViewBean mData;

    public VoteQuestionItemView(Context context, LayoutInflater layoutInflater) {
        mContext = context;

        View v = layoutInflater.inflate(R.layout.vote_item_exam_question_item, null);
        v.setTag(this);
        mParentView = v;

        mNumberView = (TextView) mParentView.findViewById(R.id.question_item_number);
        mContentView = (EditText) mParentView.findViewById(R.id.question_content);
        mContentView.setTag(this);

        mDeleteBtn = mParentView.findViewById(R.id.delete_question_item);
        mDeleteBtn.setTag(this);
        // Both buttons start disabled; the owner enables them through setAddButtonEnabled and
        // setDeleteButtonEnabled.
        mDeleteBtn.setEnabled(false);
        mAddBtn = mParentView.findViewById(R.id.add_question_item);
        mAddBtn.setTag(this);
        mAddBtn.setEnabled(false);
        mData = new VoteQuestionItemViewBean();
    }

    /**
     * The delete and add buttons share one listener, which can tell the row from the tag and the
     * button from its view.
     */
    public void setOnDeleteQuestionItemListener(View.OnClickListener listener) {
        mDeleteBtn.setOnClickListener(listener);
        mAddBtn.setOnClickListener(listener);
    }

    public void addTextChangedListener(TextWatcher watcher) {
        mContentView.addTextChangedListener(watcher);
    }

    public void setOnFocusChangeListener(View.OnFocusChangeListener l) {
        mContentView.setOnFocusChangeListener(l);
    }

    public boolean isEmpty() {
        return mContentView.getText().length() == 0 ? true : false;
    }

    public void setAddButtonEnabled(boolean isEnable) {
        mAddBtn.setEnabled(isEnable);
    }

    public void setDeleteButtonEnabled(boolean isEnable) {
        mDeleteBtn.setEnabled(isEnable);
    }

    public void hideIndex() {
        mNumberView.setVisibility(View.INVISIBLE);
    }

    public void showIndex() {
        mNumberView.setVisibility(View.VISIBLE);
    }

    public boolean isIndexShow() {
        return mNumberView.getVisibility() == View.VISIBLE ? true : false;
    }

    public void requestFocus() {
        mContentView.requestFocus();
    }

    public View getAddButtonView() {
        return mAddBtn;
    }

    public View getDeleteButtonView() {
        return mDeleteBtn;
    }

    /**
     * Returns the character code of the label letter, for example 67 for "C"; the bean's tag is
     * only set by setNumber, so setNumber must run first.
     */
    public int getNumber() {
        return mData.tag.charAt(0);
    }

    public Editable getEditable() {
        return mContentView.getText();
    }

    /**
     * A row with a hidden index counts as written even when its text is empty.
     */
    public boolean isFullWrite() {
        return mNumberView.getVisibility() != View.VISIBLE || mContentView.getText().length() > 0 ? true : false;
    }

    public void setNumber(int idx) {

        // Values above 'Z' wrap: 91 gives 91 % 26 = 13, so the letter is 'N'. Values below 'A' all
        // become 'A'.
        if (idx > 'Z') {
            idx = 'A' + idx % 26;
        } else if (idx < 'A') {
            idx = 'A';
        }
        String number = String.valueOf((char) idx);
        mNumberView.setText(number);
        mData.tag = number;
    }

    public View getView() {
        return mParentView;
    }

    public VoteQuestionItemViewBean getData() {
        return mData;
    }

    public boolean hasInputFullEdit() {
        Log.d("may", "item: " + mContentView.getText());
        return mContentView.getText().length() > 0;
    }

    public VoteQuestionItemViewBean getResult() {
        String content = mContentView.getText().toString();
        // An empty field gets focus so the user sees which option is missing, and null tells the
        // caller to stop.
        if (TextUtils.isEmpty(content)) {
            mContentView.requestFocus();
            return null;
        } else {
            mData.content = content;
            return mData;
        }
    }

    public VoteQuestionItemView next;
    public VoteQuestionItemView prior;
}
