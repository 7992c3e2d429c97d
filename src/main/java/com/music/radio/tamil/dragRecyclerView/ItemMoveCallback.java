/*
 * Lets the favourites RecyclerView rows be reordered by dragging while swiping stays off, and
 * forwards each gesture to the adapter through ItemTouchHelperContract. ItemTouchHelper calls
 * onSelectedChanged when a drag starts, onMove for each position crossed, and clearView when the
 * row is dropped. The adapter is told about the row being picked up and released only when its
 * holder is an AdapterFavourite.MyViewHolder.
 */
package com.music.radio.tamil.dragRecyclerView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.music.radio.tamil.adapters.AdapterFavourite;

public class ItemMoveCallback extends ItemTouchHelper.Callback
{
	private final ItemTouchHelperContract mAdapter;

	public ItemMoveCallback(ItemTouchHelperContract adapter)
	{
		mAdapter = adapter;
	}

	@Override
	public boolean isLongPressDragEnabled() {
		// Long-press does not start a drag here, so a drag must be started explicitly on the
		// ItemTouchHelper.
		return false;
	}

	@Override
	public boolean isItemViewSwipeEnabled() {
		return false;
	}

	@Override
	public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
	{
		// All four directions are allowed, so a row can be moved both within a column and across
		// columns.
		final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
		final int swipeFlags = 0;
		return makeMovementFlags(dragFlags, swipeFlags);
	}

	@Override
	public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target)
	{
		mAdapter.onRowMoved(source.getAdapterPosition(), target.getAdapterPosition());
		// Returning true tells ItemTouchHelper the move was accepted, so it keeps tracking the
		// dragged row at its new position.
		return true;
	}

	@Override
	public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState)
	{
		// Any non-idle state, such as a drag starting, marks the held row as selected in the
		// adapter.
		if (actionState != ItemTouchHelper.ACTION_STATE_IDLE)
		{
			if(viewHolder instanceof AdapterFavourite.MyViewHolder)
			{
				AdapterFavourite.MyViewHolder myViewHolder=(AdapterFavourite.MyViewHolder) viewHolder;
				mAdapter.onRowSelected(myViewHolder);
			}

		}
		super.onSelectedChanged(viewHolder, actionState);
	}

	@Override
	public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
	{
		// The superclass resets the view first, then the adapter may restyle the released row.
		super.clearView(recyclerView, viewHolder);
		if(viewHolder instanceof AdapterFavourite.MyViewHolder)
		{
			AdapterFavourite.MyViewHolder myViewHolder=(AdapterFavourite.MyViewHolder) viewHolder;
			mAdapter.onRowClear(myViewHolder);
		}
	}

	@Override
	public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction)
	{

	}

	public interface ItemTouchHelperContract
	{

		void onRowMoved(int fromPosition, int toPosition);
		void onRowSelected(AdapterFavourite.MyViewHolder myViewHolder);
		void onRowClear(AdapterFavourite.MyViewHolder myViewHolder);

	}

}
