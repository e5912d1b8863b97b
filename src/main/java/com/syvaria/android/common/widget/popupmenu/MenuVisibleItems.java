package com.syvaria.android.common.widget.popupmenu;

import com.android.internal.view.menu.MenuBuilder;
import com.android.internal.view.menu.MenuItemImpl;

import java.lang.reflect.Method;
import java.util.ArrayList;

public final class MenuVisibleItems {

    /**
     * Calls MenuBuilder's getVisibleItems by reflection. The method is looked up on MenuBuilder, so
     * subclasses such as a submenu's builder are read too.
     */
    public static ArrayList<MenuItemImpl> getVisibleMenuItems(MenuBuilder menuBuilder){
        ArrayList<MenuItemImpl> visibleItems = null;
        try {
            Method getVisibleItems=MenuBuilder.class.getDeclaredMethod("getVisibleItems");
            getVisibleItems.setAccessible(true);
            visibleItems= (ArrayList<MenuItemImpl>) getVisibleItems.invoke(menuBuilder);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // null when the lookup or call fails; callers must handle null.
        return visibleItems;
    }
}
