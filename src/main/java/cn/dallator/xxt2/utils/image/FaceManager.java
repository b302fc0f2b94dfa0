/*
 * Keeps a table of 52 face images and converts between their ids and text tags, and slices the
 * tags into pages. Each key is the id of R.drawable.interact_bg_text_under plus 1 to 52, and each
 * value is a tag from [/1] to [/52]. init() must run first; before it the table is empty.
 */
package cn.dallator.xxt2.utils.image;

import android.util.SparseArray;

import cn.dallator.xxt2.R;

import java.util.ArrayList;

// 表情配置
public class FaceManager {
    // 引号中内容无特殊意思，仅表示描述，用作发消息时获取实际表情
    private static SparseArray<String> mFaces = new SparseArray<String>(52);
    private final static int MAX_NUM = 52;
    private static final String TEMPLATE = "[/%d]";

    public static void init() {
        if (mFaces.size() == 0) {
            int resId = R.drawable.interact_bg_text_under;

            // Keys rise with i, so the sorted SparseArray pairs index k with tag [/k+1]; for
            // example, index 2 holds [/3]. The size check means a repeated init adds nothing.
            for (int i = 1; i <= MAX_NUM; i++) {
                mFaces.put(resId + i, String.format(TEMPLATE, i));
            }
        }
    }

    /**
     * Linear search over the tags; a tag that is not found gives -1.
     */
    public static int getFaceResByTag(String tag) {
        int index = -1;

        int size = getFaceSize();

        for (int i = 0; i < size; i++) {
            if (mFaces.valueAt(i).equals(tag)) {
                index = i;
                break;
            }
        }

        return (index == -1) ? -1 : mFaces.keyAt(index);
    }

    public static String getFaceTagByRes(int key) {
        return mFaces.get(key);
    }

    public static int keyAt(int index) {
        return mFaces.keyAt(index);
    }

    public static String valueAt(int index) {
        return mFaces.valueAt(index);
    }

    public static int getFaceSize() {
        return mFaces.size();
    }

    /**
     * Returns page index, holding up to count tags. With 52 tags and count 21, page 2 starts at 42
     * and would end at 63, past 52, so count becomes 10 and tags 42 to 51 are returned. A page
     * starting past the end makes count negative, and the ArrayList constructor then throws
     * IllegalArgumentException.
     */
    public static ArrayList<String> getFaceByPage(int index, int count) {
        int size = mFaces.size();
        ArrayList<String> list;

        int startIndex = index * count;
        int endIndex = (index + 1) * count;
        if (endIndex > size) {
            count = size - startIndex;
        }

        list = new ArrayList<String>(count);
        for (int i = startIndex; i < (startIndex + count); i++) {
            list.add(mFaces.valueAt(i));
        }
        return list;
    }

}
