/*
 * Base RecyclerView adapter that inflates one layout resource per row and hands the view to a
 * holder supplied by a subclass. Subclasses implement createViewHolder and onBindViewHolder
 * against the shared items list.
 */
package com.music.free.musify.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

abstract public class BaseListAdapter<T> extends RecyclerView.Adapter {
	protected ArrayList<T> items;
	protected int layoutRes;
	protected Context context;

	public BaseListAdapter(ArrayList<T> items, int layout, Context context) {
		this.items = items;
		this.layoutRes = layout;
		this.context = context;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
		return createViewHolder(v);
	}

	abstract protected RecyclerView.ViewHolder createViewHolder(View v);

	@Override
	public int getItemCount() {
		// A null list shows as empty instead of throwing.
		return items == null ? 0 : items.size();
	}

	public int indexOfItem(T item) {
		// Returns -1 both for a null list and for a missing item, like List.indexOf, so callers
		// need only one check.
		return items != null ? items.indexOf(item) : -1;
	}
}
