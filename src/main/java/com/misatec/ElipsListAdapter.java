/*
 * Presents a list whose sections, rows, titles, heights and row views all come from native calls
 * keyed by the userData handle, as an Android ListView adapter. setUserData must run first: it
 * fills numberOfSections, numberOfRows, hasSection and numberOfItems, and every other method reads
 * these. positionToIndexPath maps a flat ListView position to a section and row, with one header
 * slot per section when hasSection is set. getView builds headers as TextViews and rows as
 * ElipsListItemLayout objects, whose native content is created or updated while
 * ElipsPort.listParentView and listItemPosition point at that row. notifyListItemAdded and
 * notifyListItemRemoved keep listItemArray in step with those layouts and release replaced native
 * views.
 */
package com.misatec;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class ElipsListAdapter extends BaseAdapter
{
	/**
	 * Native handle for the whole list, passed to every native call; set only by setUserData.
	 */
	private int userData;
	/**
	 * Row count for each section, with length numberOfSections; the array is reallocated on each
	 * setUserData.
	 */
	public int[] numberOfRows;
	public int numberOfSections;
	/**
	 * Flat count reported to ListView: every row, plus one header per section when hasSection is
	 * set.
	 */
	public int numberOfItems;
	private boolean hasSection;
	/**
	 * Header height in pixels, computed on the first header built while the parent has a size,
	 * then reused. getYForIndexPath adds 0 per header until that has happened.
	 */
	private int sectionHeight = 0;
	private final int VIEW_TYPE_ITEM = 0;
	private final int VIEW_TYPE_SECTION = 1;
	private int dataType;
	private final int DATA_TYPE_DATA = 0;
	/**
	 * Scratch path shared by isEnabled, getItemViewType and getView; each call overwrites it, so
	 * it is only meaningful right after the positionToIndexPath call in the same method.
	 */
	private IndexPath indexPath = new IndexPath();
	private int sectionBackgroundColor = Color.WHITE;
	private int sectionTextColor = Color.BLACK;
	private int sectionGravity = Gravity.LEFT;
	private int mode;
	/**
	 * Position of the row whose native view getView is creating or updating; notifyListItemAdded
	 * matches registered layouts against it.
	 */
	private int listItemPosition;
	private ArrayList<ElipsListItemLayout> listItemArray = new ArrayList<ElipsListItemLayout>();
	
	public ElipsListAdapter()
	{
	}
	
	public void setSectionBackgroundColor(int color)
	{
 		// -1 and -2 fall back to white; any other value has its alpha byte forced to opaque, e.g.
 		// 0x336699 becomes 0xFF336699.
 		if (color != -1 && color != -2) 
 		{	color = 0xFF000000 | color;
		} else 
 		{	color = Color.WHITE;
		}
		sectionBackgroundColor = color;
	}
	
	public void setSectionTextColor(int color)
	{
 		// Same rule as the background colour, with black as the fallback.
 		if (color != -1 && color != -2) 
 		{	color = 0xFF000000 | color;
		} else 
 		{	color = Color.BLACK;
		}
		sectionTextColor = color;
	}
	
	public void setSectionGravity(int gravity)
	{
		sectionGravity = gravity;
	}

	/**
	 * Reloads the section and row counts from native code. Returns true only when a value that
	 * getViewTypeCount depends on changed: dataType, hasSection, or the item count of other types.
	 */
	public boolean setUserData(int uData)
	{
		this.userData = uData;
		
		// Earlier values are kept to detect changes that alter getViewTypeCount.
		int lastDataType = dataType;
		int lastNumberOfItems = numberOfItems;
		dataType = nativeGetDataType(uData);
		numberOfSections = nativeGetNumberOfSections(uData);
		
		// The array is sized first because the native call fills it in place.
		numberOfRows = new int[numberOfSections];
		nativeGetNumberOfRows(uData, numberOfSections, numberOfRows);
		
		boolean lastHasSection = hasSection;
		hasSection = nativeHasSection(uData) != 0;
		
		// E.g. two sections of 3 and 1 rows give 2 + 3 + 1 = 6 items with headers, and 4 without.
		numberOfItems = (hasSection ? numberOfSections: 0);
		for (int i=0; i<numberOfSections; i++)
			numberOfItems += numberOfRows[i];
		
		// For other data types, getViewTypeCount equals the item count, so a count change there
		// also changes the view type count.
		if (lastDataType != dataType || lastHasSection != hasSection
				|| (dataType != DATA_TYPE_DATA && lastNumberOfItems != numberOfItems))
			return true;
		return false;
	}
	
	public int getUserData()
	{
		return this.userData;
	}
	
	/**
	 * Finds the registered layout at listItemPosition. If it is this same layout, nothing changes;
	 * otherwise its native view is released, its content removed, its handle cleared and it is
	 * dropped. The new layout is then appended.
	 */
	public void notifyListItemAdded(ElipsListItemLayout itemLayout)
	{
		for (ElipsListItemLayout item : listItemArray)
		{
			int p = item.getPosition();
			if (p == listItemPosition)
			{
				if (item == itemLayout)
					// Don't add a new promoted layout since it has already been added
					return;
				// We have a new promoted layout : release the old one
				if (item.userData != 0)
				{
					nativeReleaseView(userData, item.userData);
					item.removeContentView();
					item.userData = 0;
				}
				// Remove it from the list
				listItemArray.remove(item);
				// Leaving the for-each right after removing from the list avoids a
				// ConcurrentModificationException on the next iteration.
				break;
			}
		}
		// Add the new promoted layout
		listItemArray.add(itemLayout);
	}
	
	/**
	 * Clearing userData makes getView call nativeGetView, not nativeUpdateView, when this layout
	 * is reused.
	 */
	public void notifyListItemRemoved(ElipsListItemLayout itemLayout)
	{
		itemLayout.removeContentView();
		itemLayout.userData = 0;
		listItemArray.remove(itemLayout);
	}
	
	@Override
	public boolean isEnabled(int position) 
	{
		// Headers and out-of-range positions are not selectable; without sections, every position
		// is.
		if (hasSection)
		{
			if (!positionToIndexPath(position, indexPath))
			{
				System.out.println("getItemViewType ====> ERROR");
				return false;
			} 
			if (indexPath.isSectionHeader)
			{
				return false;
			} 			
		}
		
		// Else, return true for all other rows
		return true;
	}
	
	@Override
	public int getCount() {
		return numberOfItems;
	}

	@Override
	public Object getItem(int position) 
	{
		return null;
	}

	@Override
	public long getItemId(int position) 
	{
		return 0;
	}
	
	@Override
	public int getItemViewType(int position) 
	{
		int type = 0;
		
		switch (dataType) 
		{
			case DATA_TYPE_DATA:
				if (hasSection)
				{
					if (!positionToIndexPath(position, indexPath))
					{
						System.out.println("Error: wrong list index in getItemViewType()");
						// An out-of-range position is reported as a header type.
						return VIEW_TYPE_SECTION;
					} 
					if (indexPath.isSectionHeader)
					{
						return VIEW_TYPE_SECTION;
					} 
				}
				type = VIEW_TYPE_ITEM;
				break;
			default:
				// Every other data type has one view type per row
				type = position;
				break;
		}
		
		return type;
	}
	
	@Override
    public int getViewTypeCount() {
            switch (dataType) {
                    case DATA_TYPE_DATA:
    						// With sections there are two types, header and row; without them,
    						// only rows.
    						return (hasSection ? 2:1);
                    default:
                            // One view type per position, matching getItemViewType, so a recycled
                            // view only returns to the same position. ListView needs at least one.
                            return Math.max(numberOfItems, 1);
            }
	}
	
   @Override
   public View getView(int position, View convertView, ViewGroup parent) 
   {
		View rowView = null;
		// Until the parent has been measured, views get placeholder sizes taken from the surface
		// view.
		boolean parentReady = (parent.getWidth() != 0 && parent.getHeight() != 0);
  		
		if (!positionToIndexPath(position, indexPath))
		{
			System.out.println("Error: wrong list index in getView()");
			// An invalid position still gets a view, an empty TextView, since getView must return
			// one.
			rowView = new TextView(ElipsPort.elipsSurfaceView.getContext());			
		} else if (indexPath.isSectionHeader)
		{
			// Relies on ListView recycling views only within the same view type, so a recycled
			// header view is a TextView.
			TextView tv = (TextView)convertView;
	 		AbsListView.LayoutParams layoutParams = null;
	 		if (tv == null)
	 		{
				tv = new TextView(ElipsPort.elipsSurfaceView.getContext());
	 		}
	 		ViewGroup.LayoutParams tvp = tv.getLayoutParams();
	 		if (parentReady)
	 		{
		 		tv.setTextColor(sectionTextColor);
		 		tv.setBackgroundColor(sectionBackgroundColor);
		 		tv.setGravity(sectionGravity);
		 		String title = nativeTitleForSection(userData, indexPath.section);
		 		tv.setText(title);
		 		// E.g. a line height of 20 gives a header 24 pixels high.
		 		if (sectionHeight == 0)
		 			sectionHeight = tv.getLineHeight() + 4;
		 		if (tvp instanceof AbsListView.LayoutParams)
		 		{
		 			// requestLayout runs only when the size actually differs, so rebinding an
		 			// unchanged header causes no new layout pass.
		 			if (tvp.width != parent.getWidth() || tvp.height != sectionHeight)
		 			{
		 				tvp.width = parent.getWidth();
		 				tvp.height = sectionHeight; 	
		 				tv.requestLayout();				 				
		 			}
		 		} else
		 			layoutParams = new AbsListView.LayoutParams(parent.getWidth(), sectionHeight, VIEW_TYPE_SECTION);
	 		} else
	 		{
		 		// Parent not measured yet: the header is sized to the surface view width and the
		 		// surface height plus 100.
		 		if (tvp instanceof AbsListView.LayoutParams)
		 		{
		 			if (tvp.width != ElipsPort.elipsSurfaceView.getWidth()|| tvp.height != ElipsPort.elipsSurfaceView.getHeight() + 100)
		 			{
		 				tvp.width = ElipsPort.elipsSurfaceView.getWidth();
		 				tvp.height = ElipsPort.elipsSurfaceView.getHeight() + 100; 	
		 				tv.requestLayout();				 				
		 			}
		 		} else
		 			layoutParams = new AbsListView.LayoutParams(ElipsPort.elipsSurfaceView.getWidth(), ElipsPort.elipsSurfaceView.getHeight() + 100, VIEW_TYPE_SECTION);
	 		}
	 		if (layoutParams != null)
	 			tv.setLayoutParams(layoutParams);
			rowView = tv;
		} else
		{
			AbsListView.LayoutParams layoutParams;
			// Parent not measured: the row gets no native content, only the surface-based
			// placeholder size.
			if (!parentReady)
			{
		 		ElipsListItemLayout itemLayout;
		 		// do nothing, return an empty row
		 		if (convertView == null)
					itemLayout = new ElipsListItemLayout(ElipsPort.elipsSurfaceView.getContext(), this);
				else
					itemLayout = (ElipsListItemLayout)convertView;
		 		itemLayout.setPosition(position);
		 		rowView = itemLayout;
		 		
		 		convertView = itemLayout;
		 		
		 		ViewGroup.LayoutParams tvp = convertView.getLayoutParams();
		 		if (tvp instanceof AbsListView.LayoutParams)
		 		{
		 			if (tvp.width != ElipsPort.elipsSurfaceView.getWidth()|| tvp.height != ElipsPort.elipsSurfaceView.getHeight() + 100)
		 			{
		 				tvp.width = ElipsPort.elipsSurfaceView.getWidth();
		 				tvp.height = ElipsPort.elipsSurfaceView.getHeight() + 100; 	
		 				convertView.requestLayout();
		 			}
		 		} else
		 		{
			 		layoutParams = new AbsListView.LayoutParams(ElipsPort.elipsSurfaceView.getWidth(), ElipsPort.elipsSurfaceView.getHeight() + 100);
			 		convertView.setLayoutParams(layoutParams);
		 		}
	 		} else if (ElipsPort.isListItemForSize)
	 		{
		 		ElipsListItemLayout itemLayout = null;
		 		if (convertView == null)
					itemLayout = new ElipsListItemLayout(ElipsPort.elipsSurfaceView.getContext(), this);
		 		else
		 			itemLayout = (ElipsListItemLayout)convertView;
		 		
		 		itemLayout.setPosition(position);
		 		
		 		convertView = itemLayout;
		 		rowView = convertView;
		 		
		 		int itHeight = nativeGetRowHeight(userData, indexPath.section, indexPath.row);
		 		// Set the layout properties
		 		ViewGroup.LayoutParams tvp = convertView.getLayoutParams();
		 		if (tvp instanceof AbsListView.LayoutParams)
		 		{
		 			if (tvp.width != parent.getWidth()|| tvp.height != itHeight)
		 			{
		 				tvp.width = parent.getWidth();
		 				tvp.height = itHeight; 	
		 				convertView.requestLayout();
		 			}
		 		} else
		 		{
			 		layoutParams = new AbsListView.LayoutParams(parent.getWidth(), itHeight);
			 		convertView.setLayoutParams(layoutParams);
		 		}
	 		} else {
				// The flag stays true from native view creation until the row has been sized.
				ElipsPort.discardListSetDataProvider = true;
		 		ElipsListItemLayout itemLayout;
 		
		 		if (convertView == null)
		 		{
					itemLayout = new ElipsListItemLayout(ElipsPort.elipsSurfaceView.getContext(), this);
					
					// listParentView points at this layout only for the duration of the native
					// call, and listItemPosition is set before that call so notifyListItemAdded
					// can match this position.
					ElipsPort.listParentView = itemLayout;
					listItemPosition = position;
					itemLayout.userData = nativeGetView(userData, indexPath.section, indexPath.row);
					ElipsPort.listParentView = null;
		 		} else {
		 			itemLayout = (ElipsListItemLayout)convertView;
					ElipsPort.listParentView = itemLayout;
					listItemPosition = position;
		 			// A handle of 0 means no native view is attached (new layout, or one cleared
		 			// by the notify methods), so one is created; otherwise it is updated, and the
		 			// returned handle replaces the old one.
		 			if (itemLayout.userData == 0)
		 			{
		 				itemLayout.userData = nativeGetView(userData, indexPath.section, indexPath.row);	
		 			} else
		 			{
		 				itemLayout.userData = nativeUpdateView(userData, indexPath.section, indexPath.row, itemLayout.userData);
		 			}
					ElipsPort.listParentView = null;
		 		}

		 		itemLayout.setPosition(position);
		 		convertView = itemLayout;
		 		rowView = convertView;
		 		
		 		// Full parent width; updateMode subtracts the width of each visible icon from it.
		 		int itWidth = parent.getWidth();
		 		int itHeight = nativeGetRowHeight(userData, indexPath.section, indexPath.row);
		 		// Set the layout properties
		 		ViewGroup.LayoutParams tvp = convertView.getLayoutParams();
		 		if (tvp instanceof AbsListView.LayoutParams)
		 		{
		 			if (tvp.width != itWidth || itHeight != tvp.height)
		 			{
		 				tvp.width = itWidth;
		 				tvp.height = itHeight; 	
		 				convertView.requestLayout();
		 			}
		 		} else
		 		{
			 		layoutParams = new AbsListView.LayoutParams(itWidth, itHeight);
			 		convertView.setLayoutParams(layoutParams);
		 		}
		 		
				ElipsPort.discardListSetDataProvider = false;
		 		
				// Row properties are fetched for every bind; in editing mode (mode 1) the editing
				// accessory replaces the normal one.
				ElipsListProperties listProperties = new ElipsListProperties();
				ElipsPort.getInstance().listGetProperties(getUserData(), indexPath.section, indexPath.row, listProperties);
	     		int editingStyle = listProperties.getEditingStyle();  
	     		int accessoryType;
	     		// mode 1 is the editing mode
	     		if (mode == 1)
	     			accessoryType = listProperties.getEditingAccessoryType();
	     		else
	     			accessoryType = listProperties.getAccessoryType();
	     		boolean canReorder = listProperties.getCanReorder() != 0;
	     		boolean isEditable = listProperties.getIsEditable() != 0;
	     		boolean indent = listProperties.getShouldIndentWhileEditing() != 0;
	    		((ElipsListItemLayout)convertView).updateMode(getUserData(), itWidth, itHeight, mode, editingStyle, accessoryType, canReorder, isEditable, indent);
	 		}
		}
		
		return rowView;
    }

   /**
    * Subtracts each section's slot count (rows plus a header) from position until it goes
    * negative. E.g. rows {3,1} with headers: position 5 leaves 1 after section 0 (4 slots), then
    * -1 in section 1, giving row 0. Position 4 gives the header of section 1, with row -1. Returns
    * false, with section equal to numberOfSections, when position is past the end.
    */
   public boolean positionToIndexPath(int position, IndexPath retIndexPath)
   {
        int seCount = 0;
        int rowInSection = 0;
        for (seCount = 0; seCount < numberOfSections; seCount++)
        {
        	rowInSection = numberOfRows[seCount];
        	if (hasSection)
        		rowInSection +=1;
        	
			position -= rowInSection;

        	if (position < 0)
        	{
        		// Index inside the section, the header counting as 0
        		rowInSection += position;
        		break;
        	}
        }

        retIndexPath.section = seCount;
        retIndexPath.row = rowInSection;
        if (hasSection)
        	retIndexPath.row--;
        retIndexPath.isSectionHeader = (hasSection && rowInSection == 0);
        
        // True only when the loop stopped inside a section.
        return seCount < numberOfSections;
    } 
   
   /**
    * With sections, moves to the next row, or to row 0 of the next section; false at the last row.
    * Without sections, the row is checked against numberOfItems and the section is unchanged.
    */
   public boolean getNextIndexPath(IndexPath indexPath, IndexPath nextIndexPath)
   {
	   boolean valid = true;
	   if (hasSection)
	   {
		    if (indexPath.row < numberOfRows[indexPath.section] - 1)
	        {
		    	nextIndexPath.section = indexPath.section;
		    	nextIndexPath.row = indexPath.row + 1;
	        } else 
	        {
	            if (indexPath.section < numberOfSections - 1) 
	            {
	            	nextIndexPath.section = indexPath.section + 1;
		    		nextIndexPath.row = 0;
	            } else
	            	valid = false;
	        }
	   } else
	   {
		    if (indexPath.row < numberOfItems - 1)
	        {
		    	nextIndexPath.section = indexPath.section;
		    	nextIndexPath.row = indexPath.row + 1;
	        } else 
	        {
	        	valid = false;
	        }
	   }
	   return valid;
   }
   
   /**
    * Moves to the previous row in the same section, or back to the preceding section when there
    * are headers; false at row 0 of the first section, or at row 0 when there are no headers.
    */
   public boolean getPreviousIndexPath(IndexPath indexPath, IndexPath previousIndexPath)
   {
	   boolean valid = true;
	   if (indexPath.row > 0)
		   {
		   		previousIndexPath.section = indexPath.section;
	            previousIndexPath.row = indexPath.row - 1;
		   } else
	    if (hasSection && indexPath.section > 0)
	    {
	    	previousIndexPath.section = indexPath.section-1;
	    	previousIndexPath.row = numberOfRows[previousIndexPath.section];
	    } else
	    	valid = false;
	   return valid;
   }
   
   /**
    * Top offset in pixels of (section, row): the headers at or above it plus the native heights of
    * all rows before it. For section 1, row 1 with headers this is 2 * sectionHeight + the
    * heights of section 0's rows + the height of row 0 in section 1.
    */
   public int getYForIndexPath(ListView listView, int section, int row)
   {
		int i = 0;
		int y = 0;
		// i is declared outside the loop because it ends equal to section and indexes the final
		// loop over rows.
		for (i=0; i<section; i++)
		{
		    int numRows = numberOfRows[i];
		    if (hasSection)
		    {
		    	y += sectionHeight;
		    }
			for (int j=0; j<numRows; j++)
			{
				y += nativeGetRowHeight(userData, i, j);
			}
		} 
		if (hasSection)
		{
			y += sectionHeight;
		}
		for (int j=0; j<row; j++)
		{
			y += nativeGetRowHeight(userData, i, j);
		}
		return y;
   }
   
   /**
    * Inverse of positionToIndexPath for rows. E.g. rows {3,1} with headers: section 1, row 0 gives
    * 1 + 3 + 1 + 0 = 5.
    */
   public int getPositionForIndexPath(int section, int row)
   {
	   int pos = 0;
	   int i = 0;
	   for (i=0; i<section; i++)
	   {
		    if (hasSection)
		    {
		    	pos++;
		    }
		   pos += numberOfRows[i];
	   }
	   if (hasSection)
			pos++;

	   return pos + row;
   }
   
   private native int nativeGetDataType(int userData);
   private native int nativeGetNumberOfSections(int userData);
   private native void nativeGetNumberOfRows(int userData, int sectionNumber, int[] rowCounts);
   private native int nativeHasSection(int userData);
   private native String nativeTitleForSection(int userData, int sectionIndex);
   private native int nativeGetView(int userData, int section, int row);
   private native int nativeUpdateView(int userData, int section, int row, int viewData);
   private native int nativeGetRowHeight(int userData, int section, int row);
   
   /**
    * Public native release of one row view handle, used by notifyListItemAdded.
    */
   public native void nativeReleaseView(int wData, int aViewData);

   /**
    * Result of positionToIndexPath; row is -1 for a section header, because a header's index
    * inside the section is 0 before the decrement.
    */
   public class IndexPath
    {
    	public int section;
    	public int row;
    	public boolean isSectionHeader;
    }
   
   /**
    * mode is read only in getView, so rows already shown keep their icons until they are rebound.
    */
   public void setMode(int mode)
   {
	   this.mode = mode;
   }

}
