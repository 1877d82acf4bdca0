/*
 * Lets the tonicartos sticky-header grid take the app's own header adapter interfaces. setAdapter
 * checks which app interface the adapter implements and wraps it in a bridge that implements the
 * matching library interface. All bridges pass the plain ListAdapter calls straight to the app
 * adapter, so data-set observers register on the app adapter itself. For the simple interface, the
 * bridge turns the app's CharSequence header ids into the library's long ids.
 */
package co.kr.welbevik.hey;

import android.content.Context;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Grid with section headers, built on the tonicartos StickyGridHeaders grid. It takes the app's
 * own adapter interfaces (co.kr.welbevik.hey.StickyGridHeadersSimpleAdapter, whose header ids are
 * CharSequence, and co.kr.welbevik.hey.StickyGridHeadersBaseAdapter) and hands them to the library
 * grid through adapters of the library's interfaces. Everything else (sticky headers, scroll
 * listener, getAdapter over the wrapped positions) is the library grid's.
 */
public class StickyGridHeadersGridView extends com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView {

	public StickyGridHeadersGridView(Context context) {
		super(context);
	}

	public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StickyGridHeadersGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The base interface is tested first, so an adapter implementing both app interfaces is
	 * bridged as a base adapter. Any other adapter reaches the library grid unchanged.
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		if (adapter instanceof StickyGridHeadersBaseAdapter) {
			super.setAdapter(new BaseAdapterBridge((StickyGridHeadersBaseAdapter) adapter));
		} else if (adapter instanceof StickyGridHeadersSimpleAdapter) {
			super.setAdapter(new SimpleAdapterBridge((StickyGridHeadersSimpleAdapter) adapter));
		} else {
			super.setAdapter(adapter);
		}
	}

	/**
	 * Passes every ListAdapter call on to the app's adapter.
	 */
	private static abstract class ListAdapterBridge implements ListAdapter {

		/**
		 * The same app adapter the subclasses keep in their own typed field; both fields refer to
		 * one object.
		 */
		private final ListAdapter delegate;

		ListAdapterBridge(ListAdapter delegate) {
			this.delegate = delegate;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return delegate.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return delegate.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			delegate.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			delegate.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return delegate.getCount();
		}

		@Override
		public Object getItem(int position) {
			return delegate.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return delegate.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return delegate.hasStableIds();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return delegate.getView(position, convertView, parent);
		}

		@Override
		public int getItemViewType(int position) {
			return delegate.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return delegate.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return delegate.isEmpty();
		}
	}

	/**
	 * The app's adapter with counted headers, seen as the library's.
	 */
	private static class BaseAdapterBridge extends ListAdapterBridge implements
			com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter {

		/**
		 * Typed view of the delegate, so the header calls reach the app's base interface without a
		 * cast.
		 */
		private final StickyGridHeadersBaseAdapter adapter;

		BaseAdapterBridge(StickyGridHeadersBaseAdapter adapter) {
			super(adapter);
			this.adapter = adapter;
		}

		@Override
		public int getNumHeaders() {
			return adapter.getNumHeaders();
		}

		@Override
		public int getCountForHeader(int header) {
			return adapter.getCountForHeader(header);
		}

		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent) {
			return adapter.getHeaderView(position, convertView, parent);
		}
	}

	/**
	 * The app's adapter with CharSequence header ids, seen as the library's with long ids.
	 * Adjacent items whose header texts are equal share one header: the long id of a position is
	 * the number of header changes before it, so the same text further down starts a new header.
	 */
	private static class SimpleAdapterBridge extends ListAdapterBridge implements
			com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter {

		private final StickyGridHeadersSimpleAdapter adapter;

		SimpleAdapterBridge(StickyGridHeadersSimpleAdapter adapter) {
			super(adapter);
			this.adapter = adapter;
		}

		@Override
		public long getHeaderId(int position) {
			// Walks back from the position to 0 and counts each change of header text, so every
			// call reads all earlier header ids. Example with texts A, A, B, A: positions get ids
			// 0, 0, 1, 2, since the last A follows a change to B. Position 0 never enters the loop
			// and gets 0. TextUtils.equals treats two nulls as equal, so adjacent null texts share
			// one header.
			long id = 0;
			CharSequence current = adapter.getHeaderId(position);
			for (int i = position - 1; i >= 0; i--) {
				CharSequence previous = adapter.getHeaderId(i);
				if (!TextUtils.equals(previous, current)) {
					id++;
				}
				current = previous;
			}
			return id;
		}

		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent) {
			return adapter.getHeaderView(position, convertView, parent);
		}
	}
}
