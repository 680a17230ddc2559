// Stand-in for the support library's FragmentStatePagerAdapter: a PagerAdapter whose pages are
// platform Fragments added to the pager by id. Page state is not saved.
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class FragmentStatePagerAdapter extends PagerAdapter {
    private final FragmentManager m_FragmentManager;
    private FragmentTransaction m_CurTransaction;

    public FragmentStatePagerAdapter(FragmentManager fragmentManager) {
        m_FragmentManager = fragmentManager;
    }

    public abstract Fragment getItem(int position);

    @Override
    public void startUpdate(ViewGroup container) {
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Unlike the library class, which reuses the fragments it keeps per position and restores
        // their saved state, this stub calls getItem every time and saves no state on removal.
        Fragment fragment = getItem(position);
        getTransaction().add(container.getId(), fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        getTransaction().remove((Fragment) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (m_CurTransaction != null) {
            m_CurTransaction.commitAllowingStateLoss();
            m_CurTransaction = null;
            m_FragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    private FragmentTransaction getTransaction() {
        if (m_CurTransaction == null) {
            m_CurTransaction = m_FragmentManager.beginTransaction();
        }
        return m_CurTransaction;
    }
}
