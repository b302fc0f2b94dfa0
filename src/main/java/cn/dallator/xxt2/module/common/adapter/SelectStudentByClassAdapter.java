/*
 * Drives an ExpandableListView of classes, where each group is a ClassMemResult.ClassMem and its
 * Users are the child rows, and tracks which students are checked. Selection is held in two places
 * kept in step: each user's isCheck flag, which picks the checkbox image, and mSelectItems, which
 * getStudentItems hands to callers. Row clicks, setSelectAll, setSelectNone and setSelectList
 * change both, then refresh the selected-count label and, if one was given, the select-all
 * button's label. The count label is a Button or a TextView, depending on which constructor built
 * the adapter.
 */
package cn.dallator.xxt2.module.common.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.common.CommonUtils;
import cn.dallator.xxt2.module.info.pojo.result.ClassMemResult;
import cn.dallator.xxt2.utils.download.ImageFetcher;
import cn.dallator.xxt2.utils.image.AsyncImageLoader;
import cn.dallator.xxt2.utils.log.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class SelectStudentByClassAdapter extends BaseExpandableListAdapter {
    private Context mContext;

    /**
     * Groups in display order. The constructors replace a null argument with an empty list.
     */
    private ArrayList<ClassMemResult.ClassMem> mItems;

    private LayoutInflater mInflater;

    private ArrayList<ClassMemResult.Users> mSelectItems;
    
    /**
     * Becomes true once any child row is clicked and is not reset anywhere in this adapter.
     */
    public boolean isEdit = false;

    public boolean isSelectAll = false;

    /**
     * Number of students across all groups. The constructors and setList recompute it, and
     * judgeSelectAll compares the selection size against it.
     */
    public int total = 0;

    /**
     * Shared by group and child binding and reassigned on each call, so it only refers to the row
     * being bound.
     */
    private ViewHolder holder;

    /**
     * Count label given to the first constructor. setText writes to it whenever mButton is null.
     */
    private TextView mTextView;

    /**
     * Count label given to the second constructor. When it is set, it takes precedence over
     * mTextView.
     */
    private Button mButton;

    /**
     * Optional select-all toggle. Its label is switched between two fixed texts as the selection
     * becomes complete or incomplete.
     */
    private Button selectButton;

    private final ImageFetcher mImageFetcher;

    public SelectStudentByClassAdapter(ImageFetcher imageFetcher, Context context, ArrayList<ClassMemResult.ClassMem> items, TextView total) {
        mImageFetcher = imageFetcher;
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mSelectItems = new ArrayList<ClassMemResult.Users>();
        mTextView = total;
        if (items != null) {
            this.mItems = items;
        } else {
            mItems = new ArrayList<ClassMemResult.ClassMem>();
        }
        // Computed after mItems is assigned, because cualateTotal reads mItems.
        this.total = cualateTotal();
    }

    public SelectStudentByClassAdapter(ImageFetcher imageFetcher, Context context, ArrayList<ClassMemResult.ClassMem> items, Button button,
            Button selectButton) {
        mImageFetcher = imageFetcher;
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mSelectItems = new ArrayList<ClassMemResult.Users>();
        mButton = button;
        if (items != null) {
            this.mItems = items;
        } else {
            mItems = new ArrayList<ClassMemResult.ClassMem>();
        }
        this.selectButton = selectButton;
        this.total = cualateTotal();
    }

    /**
     * Unlike the constructors, this stores a null argument as is. total is recomputed, but
     * students already in mSelectItems stay there.
     */
    public void setList(ArrayList<ClassMemResult.ClassMem> items) {
        this.mItems = items;
        this.total = cualateTotal();
        notifyDataSetChanged();
    }

    /**
     * Sums the Users sizes of the non-null groups. For example, groups of 3, 0 and 5 students give
     * 8.
     */
    private int cualateTotal() {
        int total = 0;
        if (mItems != null && mItems.size() > 0) {
            for (ClassMemResult.ClassMem classMem : mItems) {
                if (classMem == null) {
                    continue;
                } else {
                    if (classMem.Users.size() > 0) {
                        total += classMem.Users.size();
                    }
                }
            }
        }
        return total;
    }

    /**
     * Treats the selection as complete when its size equals total, e.g. 8 selected of 8. With no
     * students at all, an empty selection (0 of 0) also counts as complete.
     */
    private void judgeSelectAll() {
        if (mSelectItems.size() == total) {
            isSelectAll = true;
            if (selectButton != null) {
                selectButton.setText("全不选");
            }
        } else {
            isSelectAll = false;
            if (selectButton != null) {
                selectButton.setText("全　选");
            }
        }
    }

    /**
     * Returns the live list rather than a copy, so later changes made through this adapter show up
     * in it.
     */
    public ArrayList<ClassMemResult.Users> getStudentItems() {
        return mSelectItems;
    }

    public void setSelectAll() {
        if (mItems != null && mItems.size() > 0) {
            // Clearing first keeps a student from appearing twice when select-all is run again.
            mSelectItems.clear();
            for (ClassMemResult.ClassMem classMem : mItems) {
                // The group flag is set as well, though only user flags change the child rows
                // drawn here.
                classMem.isCheck = true;
                if (classMem.Users != null && classMem.Users.size() > 0) {
                    for (ClassMemResult.Users user : classMem.Users) {
                        user.isCheck = true;
                        mSelectItems.add(user);
                    }
                }
            }
            isSelectAll = true;
            if (selectButton != null) {
                selectButton.setText("全不选");
            }
            // Only one count label exists per instance: mButton from the second constructor,
            // otherwise mTextView from the first.
            if (mButton != null) {
                setButtonText();
            } else {
                setText();
            }
            this.notifyDataSetChanged();
        }
    }

    private void setButtonText() {
        // The string resource is a format pattern that receives the number of selected students.
        String str = mContext.getResources().getString(R.string.studentList_button_text);
        mButton.setText(String.format(str, mSelectItems.size()));
    }

    private void setText() {
        String str = mContext.getResources().getString(R.string.studentList_button_text);
        mTextView.setText(String.format(str, mSelectItems.size()));
    }

    /**
     * Does nothing when the selection is already empty. Otherwise it unchecks the students held in
     * mSelectItems, which are the ones the other paths checked.
     */
    public void setSelectNone() {
        if (mSelectItems != null && mSelectItems.size() > 0) {
            for (ClassMemResult.Users user : mSelectItems) {
                user.isCheck = false;
            }
            isSelectAll = false;
            mSelectItems.clear();
            notifyDataSetChanged();
            if (selectButton != null) {
                selectButton.setText("全　选");
            }
            if (mButton != null) {
                setButtonText();
            } else {
                setText();
            }
        }
    }

    /**
     * Checks every student whose Sid equals one in SelectItems and appends it to the current
     * selection without clearing it first. Matching by Sid lets the caller pass different object
     * instances from the adapter's own. A null or empty argument changes nothing.
     */
    public void setSelectList(List<ClassMemResult.Users> SelectItems) {
        if (SelectItems != null && SelectItems.size() > 0) {

            if (mItems != null && mItems.size() > 0) {

                for (ClassMemResult.ClassMem classMem : mItems) {
                    for (ClassMemResult.Users user : classMem.Users) {
                        for (ClassMemResult.Users items : SelectItems) {
                            if (items.Sid.equals(user.Sid)) {
                                user.isCheck = true;
                                mSelectItems.add(user);
                            }
                        }
                    }
                }
            }
            if (mButton != null) {
                setButtonText();
            } else {
                setText();
            }
            // Runs after marking, so the select-all button reflects whether the restored selection
            // covers every student.
            judgeSelectAll();
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        return mItems.get(groupPosition).Users.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {

        // Ids are plain positions, which matches hasStableIds returning false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final ClassMemResult.Users student = (ClassMemResult.Users) getChild(groupPosition, childPosition);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listitem, null);
            holder = new ViewHolder();
            holder.mLeftImg = (ImageView)convertView.findViewById(R.id.student_list_left_img);
            holder.mClassTv = (TextView)convertView.findViewById(R.id.student_list_class_tv);
            holder.mPhotoImg = (ImageView)convertView.findViewById(R.id.student_child_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.mPhotoImg.setVisibility(View.VISIBLE);

        String photoUrl = null;
        int photo = student.Photo;
        // Photo values below 10000 show the default portrait. Any other value builds a thumbnail
        // URL from Sid and Photo, e.g. 9999 stays on the default and 10000 is fetched.
        if (photo < 10000) {
            holder.mPhotoImg.setImageResource(R.drawable.default_portrait);
        } else {
            photoUrl = AsyncImageLoader.getThumbnailPhotoUrl(1, student.Sid, photo);
            LogUtil.info("json", "photoUrl= " + photoUrl);
            // The image view is tagged with the file name derived from the URL before the fetch is
            // started.
            holder.mPhotoImg.setTag(AsyncImageLoader.getFileName(photoUrl));
            loadImage(photoUrl, holder);
        }

        String relativeName = student.Relativename;
        // With a relative name the row reads Sname, three spaces, then Relativename; otherwise it
        // shows only Sname.
        if (null != relativeName && !TextUtils.isEmpty(relativeName)) {
            holder.mClassTv.setText(student.Sname + "   " + student.Relativename);
        } else {
            holder.mClassTv.setText(student.Sname);
        }

        // The checkbox image is reset on every bind from the student's flag, since a recycled row
        // may show another student's state.
        if (student.isCheck) {
            holder.mLeftImg.setImageResource(R.drawable.table_opt_s);
        } else {
            holder.mLeftImg.setImageResource(R.drawable.table_opt);
        }
        // A new listener is attached on each bind and captures this row's student, so a recycled
        // view always toggles the student it currently shows.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isEdit = true;
                if (student.isCheck) {
                    student.isCheck = false;

                    // The contains checks keep mSelectItems free of duplicates and stop a remove
                    // call for a student that was never added.
                    if (mSelectItems.contains(student)) {
                        mSelectItems.remove(student);
                    }

                } else {
                    student.isCheck = true;
                    if (!mSelectItems.contains(student)) {
                        mSelectItems.add(student);
                    }
                }
                // The select-all state and count label are updated before notifyDataSetChanged
                // redraws the checkbox images from the new flags.
                judgeSelectAll();
                if (mButton != null) {
                    setButtonText();
                } else {
                    setText();
                }
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        return mItems.get(groupPosition).Users.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mItems.get(groupPosition);
    }

    @Override
    public int getGroupCount() {

        return mItems.size();
    }

    @Override
    public long getGroupId(int groupPosition) {

        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        if (null == convertView) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.studentlist_grade, null);
            holder = new ViewHolder();
            holder.gName = (TextView)convertView.findViewById(R.id.sl_gradeItem_gName);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The group row shows the class's Class field as its title.
        holder.gName.setText(mItems.get(groupPosition).Class);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Reporting children as not selectable leaves the click handling to the listener set on
        // each child row in getChildView.
        return false;
    }

    private class ViewHolder {
        TextView gName;

        ImageView gFlag;

        ImageView mLeftImg;


        TextView mClassTv;

        ImageView mPhotoImg;
    }

    /**
     * Hands the fetch to the ImageFetcher for the row's photo view, passing true as its third
     * argument.
     */
    private void loadImage(String url, ViewHolder holder) {
        mImageFetcher.loadImage(url, holder.mPhotoImg, true);
    }

    @Override
    public boolean isEmpty() {
        // Emptiness is judged from the groups list by CommonUtils.isEmpty, not from the number of
        // students.
        return CommonUtils.isEmpty(mItems);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }

}
