// Stand-in for the maker's view pager library: the page asking the user to rate the app. Its
// buttons call the activity's buttonClick(View) with the tags "RateUsYes" / "RateUsNo".
package pl.weldevo.viewpager;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weldevo.churchorgan.R;

public class RatingFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.rating_fragment, container, false);
    }
}
