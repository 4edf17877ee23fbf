/*
 * Wraps any adapter set on the list in a forwarding adapter. While the list is drawing, its
 * isEnabled also sets the list divider's alpha: 0 for PreferenceHint items and 255 for other
 * enabled items. The drawing flag is true only around dispatchDraw, so isEnabled calls made
 * outside a draw pass are passed through unchanged. Every other adapter call, including observer
 * registration, goes straight to the wrapped adapter.
 */
package com.qualemex.launcher.preferences.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import app.launcher.GlowListView;

public class PreferenceHintHideDividerListView extends GlowListView
{
    public PreferenceHintHideDividerListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    public PreferenceHintHideDividerListView(Context context, AttributeSet attrs,
            int defStyle)
    {
        super(context, attrs, defStyle);
    }
    
    /**
     * True only while dispatchDraw runs; the wrapper's isEnabled reads it on the same UI thread.
     */
    boolean drawing = false;
    
    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        drawing = true;
        try
        {
            super.dispatchDraw(canvas);
        }
        finally
        {
            // Resetting the flag in finally means an exception thrown while drawing cannot leave
            // later isEnabled calls changing the divider.
            drawing = false;
        }
    }
    
    @Override
    public void setAdapter(ListAdapter adapter)
    {
        // A null adapter is passed through unwrapped, and any other is wrapped, so getAdapter
        // returns the wrapper, not the adapter passed in here.
        super.setAdapter(adapter != null ? new HideDividerAdapter(adapter) : adapter);
    }
    
    class HideDividerAdapter extends BaseAdapter
    {
        private ListAdapter adapter;
        
        HideDividerAdapter(ListAdapter realAdapter)
        {
            this.adapter = realAdapter;
        }
        
        @Override
        public boolean areAllItemsEnabled()
        {
            return adapter.areAllItemsEnabled();
        }
        
        @Override
        public boolean isEnabled(int position)
        {
            // The divider drawable is shared by all rows, so its alpha is whatever the latest
            // isEnabled call during drawing set; disabled items return false and leave it
            // untouched.
            if (!drawing) return adapter.isEnabled(position);
            if (!adapter.isEnabled(position)) return false;
            // while drawing, hide the divider of hint items and show it for all others
            if (adapter.getItem(position) instanceof PreferenceHint)
            {
                Drawable divider = getDivider();
                if (divider != null)
                {
                    divider.setAlpha(0);
                }
                
            }
            else
            {
                Drawable divider = getDivider();
                if (divider != null)
                {
                    divider.setAlpha(255);
                }
            }
            return true;
        }
        
        @Override
        public void registerDataSetObserver(DataSetObserver observer)
        {
            // Observers are registered on the wrapped adapter, so its change notifications reach
            // the list directly.
            adapter.registerDataSetObserver(observer);
        }
        
        @Override
        public void unregisterDataSetObserver(DataSetObserver observer)
        {
            adapter.unregisterDataSetObserver(observer);
        }
        
        @Override
        public int getCount()
        {
            return adapter.getCount();
        }
        
        @Override
        public Object getItem(int position)
        {
            return adapter.getItem(position);
        }
        
        @Override
        public long getItemId(int position)
        {
            return adapter.getItemId(position);
        }
        
        @Override
        public boolean hasStableIds()
        {
            return adapter.hasStableIds();
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            return adapter.getView(position, convertView, parent);
        }
        
        @Override
        public int getItemViewType(int position)
        {
            return adapter.getItemViewType(position);
        }
        
        @Override
        public int getViewTypeCount()
        {
            return adapter.getViewTypeCount();
        }
        
        @Override
        public boolean isEmpty()
        {
            return adapter.isEmpty();
        }
    }
}
