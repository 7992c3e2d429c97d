package com.music.radio.tamil.dragRecyclerView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Lets a view, for example a drag handle, begin a drag on its row.
 */
public interface StartDragListener
{
	/**
	 * Called when a view is requesting a start of a drag.
	 *
	 * @param viewHolder The holder of the view to drag.
	 */
	void requestDrag(RecyclerView.ViewHolder viewHolder);

}
