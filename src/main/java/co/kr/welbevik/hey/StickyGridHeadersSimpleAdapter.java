/*
 * Declares a grid adapter that gives every position a text header id and builds the view for that
 * header.
 */
package co.kr.welbevik.hey;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyGridHeadersSimpleAdapter extends ListAdapter {

    public CharSequence getHeaderId(int position);

    public View getHeaderView(int position, View convertView, ViewGroup parent);

}
