// Stand-in for the maker's view pager library: a plain "more apps" page.
package pl.weldevo.viewpager;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weldevo.churchorgan.R;

public class MoreAppsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.more_apps_fragment, container, false);
    }
}
