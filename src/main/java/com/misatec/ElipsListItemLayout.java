/*
 * Hosts one native list row as a horizontal LinearLayout: an editing-style icon, the content view,
 * an accessory icon and a two-arrow reorder column. addView rebuilds all four children. Their
 * touch listeners turn the stored flat position into a section and row through the adapter at
 * touch time, then forward insert, delete, accessory-tap and move requests to ElipsPort.
 * updateMode, called from the adapter's getView, shows or hides each icon according to the mode
 * and row properties. It narrows the content by each visible icon's width and reports the
 * resulting size natively.
 */
package com.misatec;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

public class ElipsListItemLayout extends LinearLayout
{
	/**
	 * Flat adapter position, reset by getView on every bind, so touch handlers always resolve the
	 * row currently shown.
	 */
	private int position;
	private View contentView;
	/**
	 * Native view handle; 0 means no native view is attached.
	 */
	public int userData;
	public ElipsListAdapter adapter;
	public ImageView editingStyleButton;
	public ImageView accessoryTypeButton;
	public LinearLayout reorderLinear;
	public ImageView reorderUpButton;
	public ImageView reorderDownButton;
	/**
	 * Side in pixels of the icon buttons; the reorder column is half this wide.
	 */
	public static int iconButtonMaxSize = 32;
	
	public ElipsListItemLayout(Context context, ElipsListAdapter anAdapter)
	{
		super(context);
		adapter = anAdapter;
		this.setVerticalGravity(Gravity.CENTER_VERTICAL);
        // Blocking descendant focus lets the row itself, not its children, take focus in the
        // ListView.
        this.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
	}
	
	public void setPosition(int aPosition)
	{
		position = aPosition;
	}
	
 	/**
 	 * Overrides LinearLayout.addView(View) so adding content rebuilds the whole row. Children are
 	 * added through super.addView, because calling this override again would clear the row and
 	 * recurse.
 	 */
 	public void addView(View aContentView)
 	{
 		removeAllViews();
 		
 		editingStyleButton = new ImageView(this.getContext());
 		editingStyleButton.setVisibility(View.GONE);
 		super.addView(editingStyleButton);
        LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(iconButtonMaxSize, iconButtonMaxSize);
 		editingStyleButton.setLayoutParams(iconLayoutParams);
 		// Acts only on ACTION_UP, but returns true for every event, so the icon consumes the whole
 		// gesture.
 		editingStyleButton.setOnTouchListener(new OnTouchListener()
 				{
					@Override
					public boolean onTouch(View v, MotionEvent event) 
					{
						if (event.getAction() == MotionEvent.ACTION_UP)
						{
							// IndexPath is an inner class, so it must be created through an
							// adapter instance.
							ElipsListAdapter.IndexPath indexPath = adapter.new IndexPath();
							adapter.positionToIndexPath(ElipsListItemLayout.this.getPosition(), indexPath);
							ElipsListProperties listProperties = new ElipsListProperties();
							ElipsPort.getInstance().listGetProperties(adapter.getUserData(), indexPath.section, indexPath.row, listProperties);
				     		int editingStyle = listProperties.getEditingStyle();  
				     		// 1 is the insert style, 2 the delete style
				     		switch (editingStyle)
				     		{
					     		case 1:
					     			ElipsPort.getInstance().listItemInserted(adapter.getUserData(), indexPath.section, indexPath.row);
					     			break;
					     		case 2:
					     			ElipsPort.getInstance().listItemDeleted(adapter.getUserData(), indexPath.section, indexPath.row);
					     			break;
				     		}
						}
						return true;
					}});
 		contentView = aContentView;
 		contentView.setFocusable(false);
 		super.addView(contentView);
 		
 		accessoryTypeButton = new ImageView(this.getContext());
 		accessoryTypeButton.setVisibility(View.GONE);
 		super.addView(accessoryTypeButton);
        accessoryTypeButton.setLayoutParams(iconLayoutParams);
 		accessoryTypeButton.setOnTouchListener(new OnTouchListener()
 				{
					@Override
					public boolean onTouch(View v, MotionEvent event) 
					{
						if (event.getAction() == MotionEvent.ACTION_UP)
						{
							ElipsListAdapter.IndexPath indexPath = adapter.new IndexPath();
							adapter.positionToIndexPath(ElipsListItemLayout.this.getPosition(), indexPath);
				    		ElipsPort.getInstance().listAccessoryButtonTap(adapter.getUserData(), indexPath.section, indexPath.row);
						}
						return true;
					}});

 		reorderLinear = new LinearLayout(this.getContext());
 		reorderLinear.setOrientation(LinearLayout.VERTICAL);
 		reorderLinear.setVisibility(View.GONE);
 		
 		reorderUpButton = new ImageView(this.getContext());
 		reorderUpButton.setImageResource(android.R.drawable.arrow_up_float);
 		reorderLinear.addView(reorderUpButton);
 		
 		reorderDownButton = new ImageView(this.getContext());
 		reorderDownButton.setImageResource(android.R.drawable.arrow_down_float);
 		reorderLinear.addView(reorderDownButton);
 		
 		super.addView(reorderLinear);
 		
 		// E.g. with 32, the reorder column is 16 x 32 and each arrow is 16 x 16.
 		LinearLayout.LayoutParams reorderLayoutParams = new LinearLayout.LayoutParams(iconButtonMaxSize/2, iconButtonMaxSize);
 		reorderLinear.setLayoutParams(reorderLayoutParams);
 		
 		LinearLayout.LayoutParams imageButtonLayoutParams = new LinearLayout.LayoutParams(iconButtonMaxSize/2, iconButtonMaxSize/2);
 		reorderUpButton.setLayoutParams(imageButtonLayoutParams);
 		reorderDownButton.setLayoutParams(imageButtonLayoutParams); 		
 		
 		reorderUpButton.setOnTouchListener(new OnTouchListener()
 				{
					@Override
					public boolean onTouch(View v, MotionEvent event) 
					{
						if (event.getAction() == MotionEvent.ACTION_UP)
						{
							// Position 0 cannot move up.
							if (getPosition() > 0)
							{
								ElipsListAdapter.IndexPath fromIndexPath = adapter.new IndexPath();
								adapter.positionToIndexPath(ElipsListItemLayout.this.getPosition(), fromIndexPath);
								ElipsListAdapter.IndexPath toIndexPath = adapter.new IndexPath();
								if (adapter.getPreviousIndexPath(fromIndexPath, toIndexPath))
									ElipsPort.getInstance().listItemMoved(adapter.getUserData(), fromIndexPath.section, fromIndexPath.row, toIndexPath.section, toIndexPath.row);
							}
						}
						return true;
					}});

 		reorderDownButton.setOnTouchListener(new OnTouchListener()
 				{
					@Override
					public boolean onTouch(View v, MotionEvent event) 
					{
						if (event.getAction() == MotionEvent.ACTION_UP)
						{
							// The last flat position cannot move down.
							if (getPosition() < adapter.numberOfItems-1)
							{
								ElipsListAdapter.IndexPath fromIndexPath = adapter.new IndexPath();
								adapter.positionToIndexPath(ElipsListItemLayout.this.getPosition(), fromIndexPath);
								ElipsListAdapter.IndexPath toIndexPath = adapter.new IndexPath();
								if (adapter.getNextIndexPath(fromIndexPath, toIndexPath)) 
									ElipsPort.getInstance().listItemMoved(adapter.getUserData(), fromIndexPath.section, fromIndexPath.row, toIndexPath.section, toIndexPath.row);
							} 
						}
						return true;
					}});
 	}
 	
 	/**
 	 * Removes only the content view; the icons and reorder column stay.
 	 */
 	public void removeContentView()
 	{
 		if (contentView != null)
 		{
 	 		super.removeView(contentView);
 	 		contentView = null;
 		}
 	}
	
	public int getPosition()
	{
		return position;
	}
	
	public void listItemTouchEvent(int event_type)
	{
        if (event_type == MotionEvent.ACTION_UP) {
    		// Only ACTION_UP selects the row; the parent is cast to ListView.
    		ElipsPort.getInstance().listSetSelectedPosition((ListView)this.getParent(), position, true);
        }
	}
	
	/**
	 * Starts from the full row width and subtracts each visible icon. E.g. 320 with a delete icon,
	 * an accessory and the reorder column gives 320 - 32 - 32 - 16 = 240 for the content.
	 */
	public void updateMode(int listUserData, int width, int height, int mode, int editingStyle, int accessoryType, boolean canReorder, boolean isEditable, boolean indent)
	{
 		
		boolean show = false;
		// mode 1 is the editing mode, mode 0 the display mode
		if (editingStyleButton != null)
		{
			int resId = 0;
	 		if (mode == 1)
	 		{
		 		if (isEditable)
		 		{
			 		switch (editingStyle)
			 		{
			 		case 1:
			 			show = true;
			 			resId = android.R.drawable.ic_menu_add;
			 			break;
			 		case 2:
			 			show = true;
			 			resId = android.R.drawable.ic_menu_delete;
			 			break;
			 		default:
			 			// With no insert or delete style, the icon slot still takes up space when
			 			// indent is set, and resource 0 leaves it without an image.
			 			show = indent;
			 			break;
			 		}
		 		} else
		 			show = false;
	 		} else
	 		{
	 			show = false;
	 		}
        	editingStyleButton.setImageResource(resId);
			if (show)
			{
				width -= iconButtonMaxSize;
				editingStyleButton.setVisibility(View.VISIBLE);
			} else
			{
				editingStyleButton.setVisibility(View.GONE);
			}
		}
		if (accessoryTypeButton != null)
		{
			show = false;
			// The accessory shows in display mode, or for editable rows in editing mode, and only
			// for types 1 to 3.
			if ((isEditable && mode == 1) || mode == 0)
			{
				int resId = 0;
			    switch (accessoryType) 
			    { 
				    case 1:
				    	resId = android.R.drawable.ic_menu_info_details;
				    	show = true;
				    	break;
				    case 2:
				    	resId = android.R.drawable.ic_menu_more;
				    	show = true;
				    	break;
				    case 3:
				    	resId = android.R.drawable.checkbox_on_background;
				    	show = true;
				    	break;
		    	}
				if (show)
				{
					accessoryTypeButton.setImageResource(resId);
					width -= iconButtonMaxSize;
				}
			} 
 			accessoryTypeButton.setVisibility(show ? View.VISIBLE:View.GONE);
		}
 		// Only editable rows show the reorder column.
 		if (reorderLinear != null)
 		{
			if (isEditable && mode == 1 && canReorder)
			{
				show = true;
				width -= iconButtonMaxSize/2;
			} else
			{
				show = false;
			}
			reorderLinear.setVisibility(show? View.VISIBLE:View.GONE);
 		}

 		// The native side gets the narrowed content size before the content view's layout params
 		// are updated.
 		ElipsPort.getInstance().listSetItemSize(listUserData, this.userData, width, height);
 		
 		// contentView must already be set by addView; the params are reset only when the size
 		// changed.
 		ViewGroup.LayoutParams tvp = contentView.getLayoutParams();
 		if (tvp instanceof LinearLayout.LayoutParams)
 		{
 			if (tvp.width != width || tvp.height != height)
 			{
 				tvp.width = width;
 				tvp.height = height; 	
 				contentView.setLayoutParams(tvp);				 				
 			}
 		} else
 		{
 			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
 			contentView.setLayoutParams(layoutParams);
 		}
	}

}
