/*
 * Stand-in for the Fragmentation library's SupportActivity (me.yokeyword.fragmentation), which no
 * registry here serves: an AppCompatActivity whose support FragmentManager holds the page stack.
 */
package me.yokeyword.fragmentation;

import androidx.appcompat.app.AppCompatActivity;

public class SupportActivity extends AppCompatActivity {
    int containerId;

    /**
     * The root of the stack: it has no back stack entry, so no pop removes it.
     */
    public void loadRootFragment(int containerId, SupportFragment fragment) {
        this.containerId = containerId;
        getSupportFragmentManager().beginTransaction()
                .add(containerId, fragment, fragment.getClass().getName())
                .commitNow();
    }
}
