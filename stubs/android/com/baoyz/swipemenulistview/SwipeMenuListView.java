// Stand-in for SwipeMenuListView: a ListView whose rows hold the app's row view with the swipe
// menu that the SwipeMenuCreator builds just past its right edge. Dragging a row left slides it
// open (scrollTo), dragging it right closes it; a tap on a menu item calls
// OnMenuItemClickListener.onMenuItemClick(position, menu, index).
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		/**
		 * Returning false closes the row's menu.
		 */
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener menuItemClickListener;
	private RowAdapter rowAdapter;
	private final int touchSlop;

	// State of the current touch
	private float downX, downY;
	private Row touchedRow;
	private int startScroll;
	private boolean swiping;

	private Row openRow;

	public SwipeMenuListView(Context context) {
		this(context, null);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		rowAdapter = adapter == null ? null : new RowAdapter(adapter);
		super.setAdapter(rowAdapter);
	}

	/**
	 * May come after setAdapter: rows shown already get their menus when rebound.
	 */
	public void setMenuCreator(SwipeMenuCreator creator) {
		menuCreator = creator;
		if (rowAdapter != null) {
			rowAdapter.notifyDataSetChanged();
		}
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		menuItemClickListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return swipe(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return swipe(ev) || super.onTouchEvent(ev);
	}

	/**
	 * Follows a horizontal drag on a row. Returns true while it takes the events; vertical
	 * drags and taps are left to the list and the row's own views.
	 */
	private boolean swipe(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			touchedRow = null;
			int position = pointToPosition((int) downX, (int) downY);
			if (position != INVALID_POSITION) {
				View child = getChildAt(position - getFirstVisiblePosition());
				if (child instanceof Row) {
					touchedRow = (Row) child;
					startScroll = touchedRow.getScrollX();
				}
			}
			if (openRow != null && openRow != touchedRow) {
				close(openRow);
			}
			return false;
		case MotionEvent.ACTION_MOVE:
			if (touchedRow == null) {
				return false;
			}
			float dx = ev.getX() - downX;
			float dy = ev.getY() - downY;
			if (!swiping) {
				if (Math.abs(dy) > touchSlop && Math.abs(dy) >= Math.abs(dx)) {
					// A vertical scroll: not a swipe for the rest of this touch.
					touchedRow = null;
					return false;
				}
				if (touchedRow.menuWidth == 0 || Math.abs(dx) <= touchSlop) {
					return false;
				}
				swiping = true;
				// The list and the row's views stop following this touch.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			int scroll = startScroll - (int) dx;
			touchedRow.scrollTo(Math.max(0, Math.min(scroll, touchedRow.menuWidth)), 0);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!swiping) {
				return false;
			}
			swiping = false;
			// Any leftward release opens the menu, while the library opens only past half the menu
			// width or on a fling.
			if (ev.getX() < downX) {
				open(touchedRow);
			} else {
				close(touchedRow);
			}
			return true;
		}
		return false;
	}

	/**
	 * Opening and closing snap at once, while the library slides the row with a scroller.
	 */
	private void open(Row row) {
		if (openRow != null && openRow != row) {
			close(openRow);
		}
		row.scrollTo(row.menuWidth, 0);
		openRow = row;
	}

	private void close(Row row) {
		row.scrollTo(0, 0);
		if (openRow == row) {
			openRow = null;
		}
	}

	private void menuItemClicked(Row row, int index) {
		if (menuItemClickListener == null
				|| !menuItemClickListener.onMenuItemClick(row.position, row.menu, index)) {
			close(row);
		}
	}

	/**
	 * One list row: the app's row view at full width, then the menu item views to its right,
	 * out of sight until the row is scrolled.
	 */
	private class Row extends ViewGroup {
		View content;
		SwipeMenu menu;
		int position;
		int menuWidth;

		Row(Context context) {
			super(context);
		}

		void setContent(View view) {
			if (view == content) {
				return;
			}
			if (content != null) {
				removeView(content);
			}
			content = view;
			addView(view, 0);
		}

		void setMenu(SwipeMenu menu) {
			this.menu = menu;
			for (int i = 0; i < menu.items.size(); i++) {
				SwipeMenuItem item = menu.items.get(i);
				ImageView view = new ImageView(getContext());
				view.setBackground(item.background);
				if (item.icon != 0) {
					view.setImageResource(item.icon);
				}
				view.setScaleType(ImageView.ScaleType.CENTER);
				final int index = i;
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						menuItemClicked(Row.this, index);
					}
				});
				addView(view, new LayoutParams(item.width, LayoutParams.MATCH_PARENT));
				menuWidth += item.width;
			}
		}

		@Override
		protected LayoutParams generateDefaultLayoutParams() {
			return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			measureChild(content, widthMeasureSpec, heightMeasureSpec);
			int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
					? content.getMeasuredWidth() : MeasureSpec.getSize(widthMeasureSpec);
			int height = content.getMeasuredHeight();
			for (int i = 1; i < getChildCount(); i++) {
				View item = getChildAt(i);
				item.measure(MeasureSpec.makeMeasureSpec(item.getLayoutParams().width, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			}
			setMeasuredDimension(width, height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
			int x = r - l;
			for (int i = 1; i < getChildCount(); i++) {
				View item = getChildAt(i);
				item.layout(x, 0, x + item.getMeasuredWidth(), b - t);
				x += item.getMeasuredWidth();
			}
		}
	}

	/**
	 * Wraps the app's adapter: each row is a Row holding the app's row view and its menu.
	 */
	private class RowAdapter extends BaseAdapter {
		private final ListAdapter adapter;

		RowAdapter(ListAdapter adapter) {
			this.adapter = adapter;
			adapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			return adapter.getItemViewType(position);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return adapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return adapter.isEnabled(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Row row = (Row) convertView;
			if (row == null) {
				row = new Row(getContext());
			} else {
				close(row);
			}
			row.position = position;
			// The app's adapter gets its own row view back to rebind; the same view keeps the row's view.
			row.setContent(adapter.getView(position, row.content, parent));
			if (row.menu == null && menuCreator != null) {
				SwipeMenu menu = new SwipeMenu();
				menuCreator.create(menu);
				row.setMenu(menu);
			}
			return row;
		}
	}
}
