/*
 * Manages an editable list of vote questions, each a VoteQuestionView, kept as a doubly linked
 * list through their next and prior fields with mQuestionPointer as the head. Adding appends a
 * question at the tail and scrolls down; deleting asks for confirmation, unlinks the node, fades
 * its view out and plays a move-up animation on the views after it. After every change the
 * questions are renumbered from 1, and the add button is enabled only while every question reports
 * itself fully written. checkResult walks the list to build a VoteExamListResult. The host must
 * call setScroller before the first question is added.
 */
package cn.dallator.xxt2.view.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.module.vote.pojo.VoteQuestionSetBean;
import cn.dallator.xxt2.module.vote.pojo.VoteQuestionViewBean;
import cn.dallator.xxt2.module.vote.pojo.result.VoteExamListResult;

import java.util.ArrayList;

public class VoteAddExamView implements View.OnClickListener, VoteQuestionView.OnItemsCompleteListener {
    private final View mRootView;
    private final Context mContext;
    private final LayoutInflater mInflater;

    private LinearLayout mContainerView;
    private Button mAddQuestionBtn;
    private ScrollView mScroller;
    private Handler mHandler = new Handler();
    private Animation mAnimFadeOut;
    private View mNeed2RemoveView;
    private Animation mAnimMoveUp;

    /**
     * Head of the question list; it is replaced when the first question is deleted and is never
     * null after init.
     */
    private VoteQuestionView mQuestionPointer;

    public VoteAddExamView(Context context, View rootview) {
        mContext = context;
        mRootView = rootview;
        mInflater = LayoutInflater.from(context);
        init();
    }

    private View findViewById(int resId) {
        return mRootView.findViewById(resId);
    }

    private void init() {
        final Context context = mContext;

        mContainerView = (LinearLayout) findViewById(R.id.container);
        mAddQuestionBtn = (Button) findViewById(R.id.add_question);
        mAddQuestionBtn.setOnClickListener(this);
        // The first question starts without a delete button, so a list of one question cannot be
        // emptied.
        mQuestionPointer = initNewQuestion(context);
        mQuestionPointer.hideDeleteButton();
        mQuestionPointer.setIdx(1);
        View view = mQuestionPointer.getView();
        mContainerView.addView(view);

        mAnimFadeOut = AnimationUtils.loadAnimation(context, R.anim.vote_question_item_fade_out);
        mAnimFadeOut.setAnimationListener(mAnimListener);
        mAnimMoveUp = AnimationUtils.loadAnimation(context, R.anim.vote_question_item_move_up);
    }

    private void addNew2Last() {
        Context context = mContext;
        VoteQuestionView pointer = getLastQuestion();
        // When the list has only the head, the head gets its delete button back because a second
        // question is about to exist.
        if (pointer == mQuestionPointer) {
            mQuestionPointer.showDeleteButton();
            mQuestionPointer.setOnDeleteQuestionListener(mDeleteQuestionListener);
        }

        VoteQuestionView item = initNewQuestion(context);
        pointer.next = item;
        item.prior = pointer;
        item.setIdx(pointer.getIdx() + 1);

        View view = item.getView();
        mContainerView.addView(view);
        // Posted rather than called directly so the fling runs after the new view has been laid
        // out, which brings it into view.
        mHandler.post(mScrollRunnable);
    }
    
    private Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            mScroller.fling(2000);
        }
    };

    private VoteQuestionView initNewQuestion(Context context) {
        VoteQuestionView item = new VoteQuestionView(context, mInflater);
        item.setOnDeleteQuestionListener(mDeleteQuestionListener);
        item.setOnItemCompleteListener(this);
        return item;
    }

    /**
     * Shows a confirmation dialog; only the positive button calls deleteItem, and cancel does
     * nothing.
     */
    private void deleteView(final VoteQuestionView item) {
        new AlertDialog.Builder(mContext).setMessage("是否删除该题目?").setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.certain, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteItem(item);
            }
        }).show();
    }

    public void setScroller(ScrollView scroller) {
        mScroller = scroller;
    }

    private void deleteItem(VoteQuestionView item) {
        deleteItem(item, true);
    }

    /**
     * Deleting a non-head item walks from the head to its predecessor and relinks around it, and
     * hides the head's delete button when only the head remains. Deleting the head promotes
     * head.next, or does nothing when it is the only question. In both cases numbering and the add
     * button state are refreshed.
     */
    private void deleteItem(VoteQuestionView item, boolean hasAnim) {
        VoteQuestionView pointer = mQuestionPointer;

        if (item != pointer) {
            // This loop assumes item is in the list; the dialog only offers items whose delete
            // button belongs to a listed question.
            while (pointer.next != item) {
                pointer = pointer.next;
            }
            removeView(item, hasAnim);

            pointer.next = item.next;
            if (item.next != null) {
                item.next.prior = pointer;
            }

            if (mQuestionPointer.next == null) {
                mQuestionPointer.hideDeleteButton();
            }
            notifyIdx();
            onItemsComplete();
        } else {
            pointer = pointer.next;
            if (pointer == null) {
                return;
            }
            if (pointer.next == null) {
                pointer.hideDeleteButton();
            }
            removeView(mQuestionPointer, hasAnim);
            pointer.prior = null;
            mQuestionPointer.next = null;
            mQuestionPointer = pointer;
            notifyIdx();
            onItemsComplete();
        }

    }

    /**
     * With animation, actual removal is deferred to mAnimListener through mNeed2RemoveView;
     * without it, the view is removed at once. The loop plays the move-up animation on each later
     * view.
     */
    private void removeView(VoteQuestionView item, boolean hasAnim) {
        VoteQuestionView tmp = item;
        View removeView = tmp.getView();

        if (hasAnim) {
            mNeed2RemoveView = removeView;
            removeView.startAnimation(mAnimFadeOut);
        } else {
            mContainerView.removeView(removeView);
        }
        while (tmp.next != null) {
            View v = tmp.next.getView();
            if (hasAnim) {
                v.startAnimation(mAnimMoveUp);
            }
            tmp = tmp.next;
            if (tmp.next != null) {
                tmp.next.prior = tmp.prior;
            }
        }
    }

    private View.OnClickListener mDeleteQuestionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each question's delete button carries its VoteQuestionView as the view tag, which is
            // how the clicked question is found.
            VoteQuestionView item = (VoteQuestionView) v.getTag();
            deleteView(item);
        }
    };

    /**
     * Renumbers from the head: with three questions left after a deletion they get 1, 2 and 3.
     */
    private void notifyIdx() {
        int i = 1;
        VoteQuestionView pointer = mQuestionPointer;
        while (pointer != null) {
            pointer.setIdx(i++);
            pointer = pointer.next;
        }
    }

    private VoteQuestionView getLastQuestion() {
        VoteQuestionView pointer = mQuestionPointer;
        while (pointer.next != null) {
            pointer = pointer.next;
        }
        return pointer;
    }

    /**
     * Returns true if any question is not fully written; onItemsComplete uses the inverse to
     * enable the add button.
     */
    public boolean isEmpty() {
        VoteQuestionView pointer = mQuestionPointer;
        while (pointer != null) {
            if (!pointer.isFullWrite()) {
                return true;
            }
            pointer = pointer.next;
        }
        return false;
    }

    /**
     * Returns null as soon as any question's getResult returns null, so a partial list is never
     * handed back; otherwise the exam sets follow the list order.
     */
    public VoteExamListResult checkResult() {
        VoteExamListResult result = new VoteExamListResult();
        ArrayList<VoteQuestionSetBean> exams = new ArrayList<VoteQuestionSetBean>();
        result.exams = exams;

        VoteQuestionView pointer = mQuestionPointer;
        while (pointer != null) {
            VoteQuestionViewBean questions = pointer.getResult();
            if (questions == null) {
                result = null;
                break;
            }
            VoteQuestionSetBean examSet = new VoteQuestionSetBean();
            examSet.copyOf(questions);
            exams.add(examSet);
            pointer = pointer.next;
        }
        return result;
    }

    public boolean hasInputFullEdit() {
        VoteQuestionView pointer = mQuestionPointer;
        while (pointer != null) {
            if (pointer.hasInputFullEdit()) {
                return true;
            }
            pointer = pointer.next;
        }
        return false;
    }

    /**
     * Repeatedly deletes the second node without animation until only the head remains, then
     * clears the head itself.
     */
    public void reset() {
        VoteQuestionView pointer = mQuestionPointer;
        VoteQuestionView tmp;

        while ((tmp = pointer.next) != null) {
            tmp.reset();
            deleteItem(tmp, false);
        }
        pointer.reset();
    }

    private Animation.AnimationListener mAnimListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Removal is posted to the container so the view is not detached while the animation
            // callback is still running.
            if (mNeed2RemoveView != null) {
                mContainerView.post(new Runnable() {
                    @Override
                    public void run() {
                        mContainerView.removeView(mNeed2RemoveView);
                        mNeed2RemoveView = null;
                    }
                });

            }
        }
    };

    public void onDestroy() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_question:
                // The add button stays disabled after adding until the new question is fully
                // written and onItemsComplete enables it again.
                mAddQuestionBtn.setEnabled(false);
                addNew2Last();
                break;
        }
    }

    @Override
    public void onItemsComplete() {
        mAddQuestionBtn.setEnabled(!isEmpty());
    }
}
