/*
 * Hosts the tab screen and ties the bottom navigation bar to the navigation controller of
 * nav_host_fragment, so choosing a tab swaps the fragment shown.
 */
package cn.soltetro.smartclassroom;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class TabActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab);
        BottomNavigationView navView = findViewById(R.id.nav_view);
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(
                R.id.tab1, R.id.tab2, R.id.tab3,
                R.id.tab4).build();
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        // After this, tapping an item navigates to the destination with the same ID, and the
        // highlighted item follows the current destination.
        NavigationUI.setupWithNavController(navView, navController);
    }

}
