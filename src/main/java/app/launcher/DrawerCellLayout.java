package app.launcher;

import android.content.Context;

import com.android.launcher3.CellLayout;

/**
 * A page of the app drawer: a CellLayout whose icons follow the drawer's icon specs and which is
 * emptied and filled again as the drawer's apps change.
 */
public class DrawerCellLayout extends CellLayout {
    private CellIconSpecs cellSpecs;

    public DrawerCellLayout(Context context) {
        super(context);
    }

    public CellIconSpecs getCellSpecs() {
        return cellSpecs;
    }

    /** The look of the icons added from now on. */
    public void setCellSpecs(CellIconSpecs specs) {
        cellSpecs = specs;
    }

    /** Empties the page, before the drawer binds its apps again. */
    public void removeAllAppIcons() {
        removeAllItems();
    }
}
