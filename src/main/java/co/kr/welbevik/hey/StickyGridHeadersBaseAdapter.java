/*
 * Declares a grid adapter that reports how many headers there are, how many items each covers, and
 * each header's view.
 */
package co.kr.welbevik.hey;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyGridHeadersBaseAdapter extends ListAdapter {

    public int getNumHeaders();

    public int getCountForHeader(final int header);

    public View getHeaderView(final int position, final View convertView, final ViewGroup parent);

}
