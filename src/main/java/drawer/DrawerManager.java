package drawer;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import java.util.ArrayList;
import java.util.List;

import pl.weldevo.guitarstuner.LayoutIds;

/**
 * The side drawer: its list shows the added items in order, a click runs the item's action, and
 * the toggle view or the menu key opens and closes it. The header is laid out above the list by the
 * activity's layout. An activity that is a DrawerListener hears the drawer between onStart and
 * onStop.
 */
public class DrawerManager {
    private final Activity activity;
    private final DrawerLayout drawerLayout;
    private final boolean closeOnItemClick;
    private final List<View.OnClickListener> actions = new ArrayList<>();
    private final ArrayAdapter<String> adapter;

    public DrawerManager(Activity activity, ListView drawerList, DrawerLayout drawerLayout, View drawerHeader,
                         int drawerToggleId, boolean closeOnItemClick) {
        this.activity = activity;
        this.drawerLayout = drawerLayout;
        this.closeOnItemClick = closeOnItemClick;

        adapter = new ArrayAdapter<>(activity, LayoutIds.drawerItemLayout, new ArrayList<>());
        drawerList.setAdapter(adapter);
        drawerList.setOnItemClickListener((parent, view, position, id) -> {
            if (closeOnItemClick)
                drawerLayout.closeDrawer(GravityCompat.START);
            actions.get(position).onClick(view);
        });
        activity.findViewById(drawerToggleId).setOnClickListener(v -> toggle());
    }

    public void addItem(String label, View.OnClickListener action) {
        actions.add(action);
        adapter.add(label);
    }

    /**
     * @return true when the key was the menu key, which toggles the drawer
     */
    public boolean handleKey(int keyCode) {
        if (keyCode != KeyEvent.KEYCODE_MENU)
            return false;

        toggle();
        return true;
    }

    public void onStart() {
        if (activity instanceof DrawerLayout.DrawerListener)
            drawerLayout.addDrawerListener((DrawerLayout.DrawerListener) activity);
    }

    public void onStop() {
        if (activity instanceof DrawerLayout.DrawerListener)
            drawerLayout.removeDrawerListener((DrawerLayout.DrawerListener) activity);
    }

    private void toggle() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START))
            drawerLayout.closeDrawer(GravityCompat.START);
        else
            drawerLayout.openDrawer(GravityCompat.START);
    }
}
