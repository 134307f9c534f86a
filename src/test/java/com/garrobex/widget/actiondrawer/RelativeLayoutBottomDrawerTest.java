/*
 * Exercises the bottom action drawer of the notes list. The first test taps the first default bar
 * button and expects an insert intent for a new note. The second loads a menu holding one submenu
 * and taps it to open a nested drawer. It then taps a child and expects the drawer to close and
 * the child's menu id to reach the drawer's click listener. Each test builds its own activity into
 * the shared field, which tearDown takes down.
 */
package com.garrobex.widget.actiondrawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.SubMenu;
import android.view.View;
import android.widget.PopupMenu;

import com.garrobex.notes.BackgroundWork;
import com.garrobex.notes.R;
import com.garrobex.notes.ui.list.NotesMainListActivity;
import com.garrobex.notesprovider.contract.NotesUris;
import com.garrobex.stubs.StandIns;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The bottom action drawer of the notes list.
 */
@RunWith(RobolectricTestRunner.class)
public class RelativeLayoutBottomDrawerTest {

    /**
     * Each test must assign this field, because tearDown ends its lifecycle.
     */
    private ActivityController<NotesMainListActivity> list;

    @After
    public void tearDown() {
        list.pause().stop().destroy();
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position that is not laid out, so
     * callers settle background work first.
     */
    private static View button(RecyclerView recycler, int position) {
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void barButtonStartsANewNote() {
        StandIns.install();
        list = Robolectric.buildActivity(NotesMainListActivity.class).setup();
        final NotesMainListActivity activity = list.get();
        BackgroundWork.settle();

        final DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.notes_bottom_drawer);
        button(drawer.getBarRecyclerView(), 0).performClick();
        BackgroundWork.settle();

        final Intent started = shadowOf(activity).getNextStartedActivity();
        // Button 0 of the default bar starts an insert on the notes URI.
        assertEquals(Intent.ACTION_INSERT, started.getAction());
        assertEquals(NotesUris.CONTENT_URI, started.getData());
    }

    @Test
    public void subMenuButtonOpensADrawerThatAChildTapCloses() {
        StandIns.install();
        list = Robolectric.buildActivity(NotesMainListActivity.class).setup();
        final NotesMainListActivity activity = list.get();
        final DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.notes_bottom_drawer);
        final List<Integer> clicked = new ArrayList<>();
        // Records the id of each view the drawer reports as clicked.
        drawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clicked.add(view.getId());
            }
        });
        // A PopupMenu with no anchor is used only to get a Menu to fill.
        final Menu menu = new PopupMenu(activity, null).getMenu();
        // The submenu has item id 1; its children have ids 2 and 3.
        final SubMenu sort = menu.addSubMenu(Menu.NONE, 1, Menu.NONE, "Sort");
        sort.add(Menu.NONE, 2, Menu.NONE, "By title");
        sort.add(Menu.NONE, 3, Menu.NONE, "By date");
        drawer.loadMenu(menu);
        BackgroundWork.settle();

        // After loadMenu, button 0 is the Sort submenu.
        button(drawer.getBarRecyclerView(), 0).performClick();
        BackgroundWork.settle();
        assertTrue(drawer.isDrawerOpen());

        final RecyclerView children = (RecyclerView) drawer.getBarDefaultAdapter().getButtonData(0)
                .getDrawer().getNestedRecyclerView();
        // Row 1 of the nested list is "By date" with id 3, the id the listener must record last.
        button(children, 1).performClick();
        BackgroundWork.settle();
        assertFalse(drawer.isDrawerOpen());
        assertEquals(3, (int) clicked.get(clicked.size() - 1));
    }
}
