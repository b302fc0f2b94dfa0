/*
 * Opens the class-album screen and checks its rows: the title, four item rows between the list's
 * header and footer views, and a third row that holds two picture URLs and shows the name 王五.
 */
package cn.dallator.xxt2.module.photoablum;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import cn.dallator.xxt2.R;
import cn.dallator.xxt2.ServerTest;
import cn.dallator.xxt2.module.photoablum.activity.CopyOfPhotoAblumActivity2;
import cn.dallator.xxt2.module.photoablum.bean.MyBean;

public class PhotoAlbumTest extends ServerTest {

	@Test
	public void theClassAlbumOpensWithItsSampleRows() {
		CopyOfPhotoAblumActivity2 album = Robolectric.buildActivity(CopyOfPhotoAblumActivity2.class).setup().get();
		assertEquals("班级相册", ((TextView) album.findViewById(R.id.top_bar_titleTv)).getText().toString());
		ListView list = (ListView) album.findViewById(R.id.box_listview);
		ListAdapter rows = list.getAdapter();
		assertEquals(4 + list.getHeaderViewsCount() + list.getFooterViewsCount(), rows.getCount());
		// Adapter positions count the header views first, so the third item is offset by the
		// header count.
		int third = list.getHeaderViewsCount() + 2;
		assertEquals(2, ((MyBean) rows.getItem(third)).urls.length);
		ArrayList<View> name = new ArrayList<View>();
		// Views are found by their text, so the check holds wherever the row layout puts the name.
		rows.getView(third, null, list).findViewsWithText(name, "王五", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, name.size());
	}
}
