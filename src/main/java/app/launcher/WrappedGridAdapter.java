/*
 * Turns a flat list adapter into rows of a grid shown in a list, with a header row before each
 * section. setNumColumns walks the section start positions from sectionSource and builds
 * SegmentPosition records. getCount, getItemViewType, getSectionView and fillRow all read those
 * records to map a list row to delegate positions. Observers are registered on both this adapter
 * and the delegate, so delegate changes reach the list.
 */
package app.launcher;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class WrappedGridAdapter extends BaseAdapter {
	private static final String TAG=WrappedGridAdapter.class.getSimpleName();

	/**
	 * declared is the number of items before the first section header; they fill rows above it
	 * with no header.
	 */
	private int numColumns, declared=0;
	final ListAdapter delegate;
	private final AutoGridView gridHost;
	final ItemViewSource sectionSource;
	private List<SegmentPosition> segments;
	
	public WrappedGridAdapter(AutoGridView lv, ListAdapter delegate, ItemViewSource sections) {
		this.gridHost=lv;
		this.delegate=delegate;
		this.sectionSource =sections;
		int sectionCount= sectionSource.getCategoryCount();
		segments=new ArrayList<SegmentPosition>(sectionCount);
		setNumColumns(gridHost.getNumColumns());
	}
	
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		super.registerDataSetObserver(observer);
		delegate.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		super.unregisterDataSetObserver(observer);
		delegate.unregisterDataSetObserver(observer);
	} 
	
	void setNumColumns(int columns) {
		// An unchanged column count skips both the rebuild and the notify.
		if(numColumns==columns) return;
		this.numColumns=columns;
		segments.clear(); 
		
		int sectionCount= sectionSource.getCategoryCount();
		int c0,i1,i0=0;
		// list row of the current section header; -1 while still before the first section
		int gridPosn=-1;
		for(i1=0;i1<=sectionCount;i1++) {
			// getCategoryIconRes(i) is read as the flat start of section i; the extra last pass
			// uses the delegate count as the end. With 3 columns, sections at 2 and 7 and 12
			// items, this gives declared=2, a segment (header row 1, start 2, 5 items, 2 rows) and
			// (row 4, start 7, 5 items, 2 rows).
			int nc=i1<sectionCount ? sectionSource.getCategoryIconRes(i1) : delegate.getCount();
			c0=nc-i0;
			int rows=divideCeil(c0,numColumns);
			
			// The first pass only measures the leading items; with no sections nothing is added
			// and segments stays empty.
			if(gridPosn!=-1) {
				if(segments.size()==0) {
					// items shown before the first section header
					declared=i0;
				} 
				SegmentPosition pos=new SegmentPosition(gridPosn, i0, c0,rows);
				segments.add(pos);
			}
			
			i0=nc;

			// The +1 counts the header row of the next section.
			gridPosn+=rows+1;
		}

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int rows=0;
		int c=segments.size();
		// In the example, 1 leading row + (2+1) + (2+1) gives 7 rows.
		if(c>0) {
			rows=divideCeil(declared,numColumns);
			for(int i=0;i<c;i++) {
				rows+=segments.get(i).rowCount+1;
			}
		} else {
			rows=divideCeil(delegate.getCount(),numColumns);
		}
		return rows;
	}
	 
	/**
	 * Integer ceiling of i/c, with c above zero: 5 items in 3 columns need 2 rows.
	 */
	private static final int divideCeil(int i, int c) {
		return (i+c-1)/c;
	}
 
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type=getItemViewType(position);
		// Type 0 is an item row and type 1 a header row.
		if(type==0) {
			return getRowView(position, convertView, parent);
		} else {
			return getSectionView(position, convertView, parent);
		}
	}

	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position)==0;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}
	
	public View getSectionView(int row, View convertView, ViewGroup parent) {
		int position=-1;
		// For a header row, the first segment whose header is at or after it is its own segment;
		// -1 is passed if none is found.
		for(int i=0,c=segments.size();i<c;i++) {
			SegmentPosition lt=segments.get(i);
			if(lt.row>=row) { 
				position=i;
				break; 
			}
		}
		return sectionSource.getCategoryView(position , convertView, parent);
	}
	
	/**
	 * Uses the same segment walk as fillRow. In the example, row 5, column 1 gives
	 * 2+5+3*(5-4-1)+1=8.
	 */
	int getFlatPosition(int listRow, int offsetColumn) {
		int gp=0;
		SegmentPosition sp=null;
		for(int i=0,c=segments.size();i<c;i++) {
			SegmentPosition lt=segments.get(i);
			if(i==0) {
				// Rows up to the first header hold the leading items, so the walk stops with sp
				// null and counts from 0.
				if(lt.row<listRow) {
					gp+=declared;
				} else {
					break;
				}
			}
			// A row belongs to a segment when it lies between its header and header+rowCount.
			if(lt.row+lt.rowCount>=listRow) {
				sp=lt;
				break;
			} else {
				gp+=lt.itemCount;
				// rows past every segment stay relative to the last one
				sp=lt;
			}
		}
		
		if(sp!=null) {
			// The -1 skips the header row itself.
			gp+=(numColumns*(listRow-sp.row-1));
		} else {
			gp+=(numColumns*(listRow));
		}
		gp+=offsetColumn;
		
		return gp;
	}
	
	public View getRowView(int row, View convertView, ViewGroup parent) {
		// Headers never reach here, and the two view types keep header views from being recycled
		// as rows.
		AutoGridView.RowLayout rl=(AutoGridView.RowLayout)convertView;   
		if(rl==null) {
			rl=gridHost.createRow();
		}
		fillRow(row, rl);
		return rl;
	}
	
	public void fillRow(int row, AutoGridView.RowLayout rl) {
		int gp=0;
		SegmentPosition sp=null;
		for(int i=0,c=segments.size();i<c;i++) {
			SegmentPosition lt=segments.get(i);
			if(i==0) {
				if(lt.row<row) {
					gp+=declared;
				} else {
					break;
				}
			}
			if(lt.row+lt.rowCount>=row) {
				sp=lt;
				break;
			} else {
				gp+=lt.itemCount;
				// rows past every segment stay relative to the last one
				sp=lt;
			}
		}
		// end is one past the last position this row may show: the segment's end, or the end of
		// the leading items when no segment applies.
		int end=-1;
		if(sp!=null) {
			int offset=(row-sp.row-1);
			gp+=(numColumns*(offset));
			end=sp.start+sp.itemCount;
		} else {
			gp+=(numColumns*(row));
			// With no segments, every row draws from the whole delegate.
			end=declared==0 ? delegate.getCount() : declared;
		}
		
		int children=rl.getChildCount();
		for(int col=0;col<numColumns;col++) {
			View view=children>col ? rl.getChildAt(col) : null;
			if(gp>=end) {
				// Cells past end are hidden rather than removed, so the row keeps them for a later
				// refill.
				if(view!=null && view.getVisibility()!=View.INVISIBLE) {
					view.setVisibility(View.INVISIBLE);
				}
				continue;
			} else if(view!=null && view.getVisibility()!=View.VISIBLE) {
				view.setVisibility(View.VISIBLE);
			}
			View item=delegate.getView(gp++, view, rl);
			// A new view from the delegate goes in at col and replaces the old one, keeping column
			// order.
			if(view!=item) {
				rl.addView(item, col);
				if(view!=null) {
					rl.removeView(view);
				}
			}
		}
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		int sectionType=0;
		// A row is a header only if it equals some segment's header row.
		for(int i=0,c=segments.size();i<c;i++) {
			SegmentPosition lt=segments.get(i);
			if(position==lt.row) {
				sectionType=1;
				break;
			}
		}
		return sectionType;
	}
	
	/**
	 * row is the header's list row; start and itemCount give the delegate range; rowCount is the
	 * number of item rows below the header.
	 */
	static final class SegmentPosition {
		private final int row;
		private final int itemCount;
		final int start;
		private final int rowCount;
		public SegmentPosition(int row, int start, int itemCount, int rowCount) {
			this.row=row;
			this.start=start;
			this.itemCount=itemCount;
			this.rowCount=rowCount;
		}
		
		@Override
		public String toString() {
			return "SegmentPosition{"+
				" row:"+row+" "+rowCount+
				" grid:"+start+" "+itemCount+"}";
		}
	}

}
