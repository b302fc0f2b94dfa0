/*
 * Builds one editable vote question: a title field, a single or multiple choice radio, a delete
 * button and a container of answer options kept as a doubly linked list of VoteQuestionItemView
 * starting at mPointer. The same object listens to every option's text, focus and add or delete
 * clicks, so adding, deleting, relabelling and enabling buttons all run through its callbacks. The
 * list order mirrors the child order of mContainerView, and each change to the links is followed
 * by a view add or removal and a notifyIdx pass. getResult gathers the title and each option into
 * the one VoteQuestionViewBean it owns.
 */
package cn.dallator.xxt2.view.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.module.vote.pojo.VoteQuestionItemViewBean;
import cn.dallator.xxt2.module.vote.pojo.VoteQuestionViewBean;

import java.util.ArrayList;

public class VoteQuestionView implements View.OnClickListener, TextWatcher, View.OnFocusChangeListener {

	private final LayoutInflater mInflater;
	private final Context mContext;
	private final View mParentView;
	private final LinearLayout mContainerView;
	
	private TextView mNumberView;
	private EditText mContentView;
	private RadioButton mSingleRadio;
	private View mDeleteView;
	private final VoteQuestionViewBean mData;
	
	/**
	 * Head of the option list; deleting the head promotes its follower to this field, so code
	 * walks from here and never from the container.
	 */
	private VoteQuestionItemView mPointer;
	/**
	 * Links let several questions form their own list, in the same way options are linked inside
	 * one question.
	 */
	public VoteQuestionView next;
	public VoteQuestionView prior;
	private Animation mAnimFadeOut;
	private Animation mAnimMoveUp;
	/**
	 * View whose fade-out was started most recently; mAnimListener removes it from the container
	 * when mAnimFadeOut ends.
	 */
	private View mNeed2RemoveView;
	private Animation.AnimationListener mAnimListener = new Animation.AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {	
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			if (mNeed2RemoveView != null) {
				// Posting defers the removal to a later pass of the message loop, after the
				// animation callback has returned.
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
	
	public VoteQuestionView(Context context, LayoutInflater inflater) {
		mInflater = inflater;
		mContext = context;
		// Inflated with no parent, so the caller must attach getView(); the tag on the root and
		// the delete view lets a shared delete listener recover this question from the clicked
		// view.
		mParentView = inflater.inflate(R.layout.vote_item_exam, null);
		mContainerView = (LinearLayout) mParentView.findViewById(R.id.question_item_container);
		mNumberView = (TextView) mParentView.findViewById(R.id.number);
		mContentView = (EditText) mParentView.findViewById(R.id.content);
		mContentView.addTextChangedListener(this);
		mSingleRadio = (RadioButton) mParentView.findViewById(R.id.single_choice);
		mDeleteView = mParentView.findViewById(R.id.delete);
		mDeleteView.setTag(this);
		mData = new VoteQuestionViewBean();
		mParentView.setTag(this);
		initChild(inflater);
		mAnimFadeOut = AnimationUtils.loadAnimation(context, R.anim.vote_question_item_fade_out);
		mAnimFadeOut.setAnimationListener(mAnimListener);
		mAnimMoveUp = AnimationUtils.loadAnimation(context, R.anim.vote_question_item_move_up);
	}
	
	private void initChild(LayoutInflater inflater) {
		// The first option is labelled 'A' and has its index shown, so notifyIdx counts it from
		// the start.
		mPointer = initChildItem(inflater, 'A');
		mContainerView.addView(mPointer.getView());
	}
	
	private VoteQuestionItemView initChildItem(LayoutInflater inflater, int idx) {
		VoteQuestionItemView itemView = new VoteQuestionItemView(mContext, inflater);
		itemView.setNumber(idx);
		itemView.setOnDeleteQuestionItemListener(this);
		itemView.addTextChangedListener(this);
		itemView.setOnFocusChangeListener(this);
		itemView.showIndex();
		return itemView;
	}
	
	public void setIdx(int idx) {
		mData.idx = idx;
		mNumberView.setText(mContext.getResources().getString(R.string.question_number, idx));
	}
	
	public int getIdx() {
		return mData.idx;
	}
	
	/**
	 * Removes every option after the head without animation, so views leave the container at once;
	 * the loop ends because each call unlinks mPointer.next, and the head then has its text
	 * cleared.
	 */
	public void reset() {
		mContentView.setText("");
		mSingleRadio.setChecked(true);
		while (mPointer.next != null) {
			deleteItem(mPointer.next, false);
		}
		mPointer.getEditable().clear();
	}
	
	public VoteQuestionItemView getLast() {
		VoteQuestionItemView ptr = mPointer;
		while (ptr.next != null) {
			ptr = ptr.next;
		}
		return ptr;
	}
	
	/**
	 * Inserts a new option right after itemView, both in the list and at the following child
	 * position, e.g. itemView at child 1 gives idx 2. Returns null with nothing changed when
	 * itemView is empty, when a blank option already follows it, or when its view is not a child
	 * of the container.
	 */
	private VoteQuestionItemView addNewBackOf(VoteQuestionItemView itemView) {
		if (itemView.isEmpty() || (itemView.next != null && itemView.next.isEmpty())) {
			return null;
		}
		int idx = -1;
		int count = mContainerView.getChildCount();
		for (int i = 0; i < count; i++) {
			if (itemView.getView() == mContainerView.getChildAt(i)) {
				idx = i + 1;
				break;
			}
		}
		if (idx == -1) {
			return null;
		}
		VoteQuestionItemView newItem = new VoteQuestionItemView(mContext, mInflater);
		newItem.setDeleteButtonEnabled(true);
		itemView.setDeleteButtonEnabled(true);
		newItem.prior = itemView;
		newItem.next = itemView.next;
		if (itemView.next != null) {
			itemView.next.prior = newItem;
		}
		itemView.next = newItem;
		initItem(newItem);
		mContainerView.addView(newItem.getView(), idx);
		// notifyIdx only letters options whose index is shown; the new option gets a letter once
		// afterTextChanged calls showIndex on it.
		notifyIdx();
		newItem.requestFocus();
		return newItem;
	}
	
	private void initItem(VoteQuestionItemView itemView) {
		itemView.setOnDeleteQuestionItemListener(this);
		itemView.addTextChangedListener(this);
		itemView.setOnFocusChangeListener(this);
	}
	
	/**
	 * Deletion waits for the positive button of the dialog, and then runs with animation.
	 */
	public void deleteItemView(final VoteQuestionItemView itemView) {
		NotiDialog dialog = new NotiDialog(mContext, mContext.getResources().getString(R.string.delete_msg));
		dialog.show();
		dialog.setPositiveListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteItem(itemView);
				}
			}).setNegativeListener(null);
	}
	
	private void deleteItem(VoteQuestionItemView itemView) {
		deleteItem(itemView, true);
	}
	
	/**
	 * The head is removed only when a filled option follows it, and that option becomes mPointer;
	 * otherwise nothing happens, so the list is never left empty.
	 */
	private void deleteItem(VoteQuestionItemView itemView, boolean hasAnim) {
		if (mPointer == itemView) {
			if (mPointer.next != null && !mPointer.next.isEmpty()) {
				VoteQuestionItemView next = mPointer.next;
				VoteQuestionItemView existedPtr = mPointer;
				next.prior = null;
				mPointer.next = null;
				mPointer = next;
				removeView(itemView, hasAnim);
				notifyIdx();
				if (existedPtr.next == null) {
					existedPtr.setDeleteButtonEnabled(false);
				}
			}
			return;
		}
		// Walks to the node whose next is itemView, then splices itemView out by linking around
		// it.
		VoteQuestionItemView ptr = mPointer;
		while (!((ptr.next == null) || (ptr.next == itemView))) {
			ptr = ptr.next;
		}
		ptr.next = itemView.next;
		if (itemView.next != null) {
			itemView.next.prior = ptr;
		}
		// The predecessor's delete button is turned off when the head is left with no follower or
		// only an empty one.
		if (mPointer.next == null || mPointer.next.isEmpty()) {
			ptr.setDeleteButtonEnabled(false);
		}
		removeView(itemView, hasAnim);
		notifyIdx();
	}
	
	/**
	 * With animation the view fades out and is removed later by mAnimListener, and every option
	 * reached through itemView.next plays the move-up animation; without it the view is removed
	 * immediately.
	 */
	private void removeView(VoteQuestionItemView itemView, boolean hasAnim) {
		VoteQuestionItemView ptr = itemView;
		View view = itemView.getView();
		if (hasAnim) {
			mNeed2RemoveView = view;
			view.startAnimation(mAnimFadeOut);
		} else {
			mContainerView.removeView(view);
		}
		while (ptr.next != null) {
			if (hasAnim) {
				ptr.next.getView().startAnimation(mAnimMoveUp);
			}
			ptr = ptr.next;
		}
	}
	
	/**
	 * Letters only options with a shown index, in list order; e.g. shown, hidden, shown become A,
	 * unchanged, B.
	 */
	private void notifyIdx() {
		VoteQuestionItemView ptr = mPointer;
		int c = 'A';
		while (ptr != null) {
			if (ptr.isIndexShow()) {
				ptr.setNumber(c);
				c++;
			}
			ptr = ptr.next;
		}
	}


	public void setOnDeleteQuestionListener(View.OnClickListener l) {
		mDeleteView.setOnClickListener(l);
	}
	
	public void hideDeleteButton() {
		mDeleteView.setVisibility(View.GONE);
	}
	
	public void showDeleteButton() {
		mDeleteView.setVisibility(View.VISIBLE);
	}
	
	public VoteQuestionItemView getLastView() {
		VoteQuestionItemView ptr = mPointer;
		while (ptr.next != null) {
			ptr = ptr.next;
		}
		return ptr;
	}
	
	public View getView() {
		return mParentView;
	}
	
	public VoteQuestionViewBean getData() {
		return mData;
	}
	
	/**
	 * Returns null and focuses the title when it is empty, or returns null as soon as any option's
	 * getResult does; mData is only updated when all parts are present.
	 */
	public VoteQuestionViewBean getResult() {
		View view = mParentView;
		String content = mContentView.getText().toString();
		if (TextUtils.isEmpty(content)) {
			mContentView.requestFocus();
			return null;
		}
		ArrayList<VoteQuestionItemViewBean> dataList = new ArrayList<VoteQuestionItemViewBean>();
		VoteQuestionItemView itemView = mPointer;
		while (itemView != null) {
			VoteQuestionItemViewBean data = itemView.getResult();
			if (data == null) {
				return null;
			}
			dataList.add(data);
			itemView = itemView.next;
		}
		mData.items = dataList;
		mData.content = content;
		// Multiple choice is stored as the single-choice radio being unchecked.
		mData.multi = !mSingleRadio.isChecked();
		return mData;
	}
	
	/**
	 * True when the title or any option reports some input.
	 */
	public boolean hasInputFullEdit() {
		if (mContentView.getText().length() > 0) {
			return true;
		} else {
			VoteQuestionItemView ptr = mPointer;
			while (ptr != null) {
				if (ptr.hasInputFullEdit()) {
					return true;
				}
				ptr = ptr.next;
			}
		}
		return false;
	}
	
	/**
	 * Requires title text and then decides only from the head option's isFullWrite.
	 */
	public boolean isFullWrite() {
		if (mContentView.getText().length() > 0) {
			VoteQuestionItemView ptr = mPointer;
			return ptr.isFullWrite();
		}
		return false;
	}
	
	/**
	 * Matches by identity of the Editable instance, not by its text.
	 */
	private VoteQuestionItemView findViewByEditable(Editable s) {
		VoteQuestionItemView ptr = mPointer;
		while (ptr != null) {
			if (s == ptr.getEditable()) {
				return ptr;
			}
			ptr = ptr.next;
		}
		return null;
	}

	@Override
	public void onClick(View v) {
		// Buttons carry their option as tag; which action runs is decided by comparing v with that
		// option's delete and add views.
		VoteQuestionItemView itemView = (VoteQuestionItemView) v.getTag();
		if (v == itemView.getDeleteButtonView()) {
			deleteItemView(itemView);
		} else if (v == itemView.getAddButtonView()) {
			if (itemView.next == null || !itemView.next.isEmpty()) {
				addNewBackOf(itemView);
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// do nothing
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// do nothing
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The listener fires for every text change, title included, before the title case returns
		// early.
		if (mCompleteListener != null) {
			mCompleteListener.onItemsComplete();
		}
		if (s == mContentView.getText()) {
			return;
		}
		VoteQuestionItemView itemView;
		int length = s.length();
		// An emptied option loses its letter and its add button; the head keeps its letter unless
		// a filled option follows it.
		if (length == 0) {
			itemView = findViewByEditable(s);
			if (itemView == mPointer) {
				if (mPointer.next != null && !mPointer.next.isEmpty()) {
					itemView.hideIndex();
					notifyIdx();
				}
			} else {
				itemView.hideIndex();
				notifyIdx();
			}
			itemView.setAddButtonEnabled(false);
		} else if (length > 0) {
			itemView = findViewByEditable(s);
			if (itemView != null) {
				itemView.setAddButtonEnabled(true);
				itemView.showIndex();
				notifyIdx();
			}
		}
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Losing focus while empty asks to delete the option, except a head that has no filled
		// follower.
		VoteQuestionItemView itemView = (VoteQuestionItemView) v.getTag();
		VoteQuestionItemView ptr = mPointer;
		if (hasFocus) {
			if (!itemView.isEmpty()) {
				itemView.setAddButtonEnabled(true);
			}
		} else {
			itemView.setAddButtonEnabled(false);
			if (itemView.isEmpty()) {
				if (itemView == ptr) {
					if (ptr.next == null || ptr.next.isEmpty()) {
						return;
					}
				}
				deleteItemView(itemView);
			}
		}
	}
	/**
	 * 问题内容或任一选项的文字变化后回调onItemsComplete()
	 * */
	public interface OnItemsCompleteListener {
		public void onItemsComplete();
	}
	
	/**
	 * Notified from afterTextChanged; null means no one is told.
	 */
	private OnItemsCompleteListener mCompleteListener = null;
	public void setOnItemCompleteListener(OnItemsCompleteListener l) {
		mCompleteListener = l;
	};
}
