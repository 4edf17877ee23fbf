/*
 * List preference whose dialog shows the scroll-effect choices next to a live two-page preview
 * workspace. Opening the dialog reads the stored value's index and applies that effect to the
 * preview. Choosing a row, or tapping the preview, applies the effect and scrolls the preview to
 * its other page so the animation can be seen. The dialog has only a Done button, and its result
 * is preset to positive.
 */
package com.qualemex.launcher.preferences.widget;

import com.qualemex.launcher.R;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.qualemex.launcher.widget.PagedViewSimple;
import com.qualemex.shared.preferences.SummaryListPreference;

import com.afollestad.materialdialogs.MaterialDialog;
import app.launcher.BadgePrefs.SettingsTypes.ScrollEffect;

public class ScrollEffectPreference extends SummaryListPreference implements AdapterView.OnItemClickListener
{
    
    private ListView listView;
    
    public ScrollEffectPreference(Context context, AttributeSet attrs)
    {
        this(context, attrs, android.R.attr.dialogPreferenceStyle);
    }
    
    public ScrollEffectPreference(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setDialogLayoutId(R.layout.preference_scrolleffect_dialog);
    }
    
    @Override
    public View onCreateView(ViewGroup parent)
    {
        View v = super.onCreateView(parent);
        
        return v;
    }
    
    @Override
    public View createDialogView(Context context)
    {
        View view = super.createDialogView(context);
        final ListView list = (ListView) view.findViewById(android.R.id.list);
        // selectedIndex is set from the stored value before the adapter is built, so the adapter
        // can show the current entry; a negative index is skipped in updateMessageView.
        selectedIndex = getValueIndex();
        list.setAdapter(new EntryAdapter());
        list.setOnItemClickListener(this);
        this.listView = list;
        return view;
    }
    
    @Override
    public void onPrepareBuilder(MaterialDialog.Builder builder)
    {
        builder.negativeText(null);
        builder.positiveText(R.string.done);
        // There is no cancel button, and the result starts out positive.
        dialogResult = Dialog.BUTTON_POSITIVE;
    }
    
    private WorkspaceView workspace;
    private View desktop;
    private boolean locked = false;
    
    @Override
    public void updateMessageView(View view)
    {
        super.updateMessageView(view);
        
        workspace = (WorkspaceView) view.findViewById(R.id.workspace);
        if (selectedIndex >= 0)
            workspace.setScrollEffect(ScrollEffect.valueOf(getEntryValues()[selectedIndex].toString()));
        for (int i = 0; i < workspace.getChildCount(); i++)
            workspace.getChildAt(i).setLayerType(  View.LAYER_TYPE_HARDWARE, null);
        desktop = view.findViewById(R.id.desktop);
        // Tapping the preview replays the current effect by flipping pages.
        view.findViewById(R.id.workspace).setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                advancePage();
            }
        });
        
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        selectedIndex = position;
        ((EntryAdapter) parent.getAdapter()).notifyDataSetChanged();
        CharSequence val = getEntryValues()[position];
        workspace.setScrollEffect(ScrollEffect.valueOf(val.toString()));
        advancePage();
    }
    
    private void advancePage()
    {
        if (!locked)
        {
            int curPage = workspace.getNextPage();
            int toPage = curPage + 1;
            // Cycles between two pages: from next page 0 it goes to 1, and from 1 it goes to 2,
            // which wraps to 0. The 1500 ms duration keeps the transition slow enough to show the
            // effect.
            if (toPage >= 2) toPage = 0;
            workspace.scrollToPage(toPage, 1500);
            
        }
    }
    
    public static class WorkspaceView extends PagedViewSimple
    {
        
        public WorkspaceView(Context context, AttributeSet attrs)
        {
            super(context, attrs);
            
        }
        
        @Override
        public boolean isDataReady()
        {
            // The preview pages are fixed content, so the paged view always reports ready.
            return true;
        }
        
        @Override
        public void scrollToPage(int whichPage, int duration)
        {
            super.scrollToPage(whichPage, duration);
        }
        
        private ScrollEffect scrollEffect = ScrollEffect.CUBE;
        
        public void setScrollEffect(ScrollEffect scrollEffect)
        {
            // The camera distance is set again on every effect change, before the pages are reset.
            setCameraDistance(3250.0F);
            // reset the pages transformed by the previous effect
            for (int i = 0; i < getChildCount(); i++)
                this.scrollEffect.transform(this, getPageAt(i), 0, 0.0F);
            // The old effect is cleared from the pages before the new one is stored, so two
            // effects' transforms never mix.
            this.scrollEffect = scrollEffect;
        }
        
        @Override
        protected void onScrollOffsetChanged(int offset)
        {
            super.onScrollOffsetChanged(offset);
            // On each scroll-offset change, the current effect adjusts the pages for the new
            // offset.
            scrollEffect.reset(this, offset);
        }
        
    }
    
}
