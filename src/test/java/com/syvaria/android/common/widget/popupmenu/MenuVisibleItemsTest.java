package com.syvaria.android.common.widget.popupmenu;

import static org.junit.Assert.assertEquals;

import com.android.internal.view.menu.MenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MenuVisibleItemsTest {

    @Test
    public void visibleItemsAreRead() {
        MenuBuilder menu = new MenuBuilder(RuntimeEnvironment.getApplication());
        menu.add("one");
        menu.add("two").setVisible(false);
        menu.add("three");
        assertEquals("[one, three]", MenuVisibleItems.getVisibleMenuItems(menu).toString());
        assertEquals("[]", String.valueOf(MenuVisibleItems.getVisibleMenuItems(new MenuBuilder(RuntimeEnvironment.getApplication()) { })));
    }
}
