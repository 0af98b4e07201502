/*
 * Hands out one tab fragment per index, creating it on the first request and returning the same
 * instance afterwards from a static cache.
 */
package sia.filetransfer.sharefile.fragment;

import androidx.collection.SparseArrayCompat;

import sia.filetransfer.sharefile.base.BaseFragment;

public final class FragmentFactory {

    // Fragments already created, keyed by tab index
    static SparseArrayCompat<BaseFragment> fragmentCache = new SparseArrayCompat();

    /**
     * Indexes 0 to 3 give the app, image, music and video fragments. Any other index, including a
     * negative one, gets an ExFilePickerFragment, cached under that index. Because the cache is
     * static, its fragments outlive any single activity.
     */
    public static BaseFragment getFragment(int index){

        BaseFragment fragment = fragmentCache.get(index, null);
        if(fragment!=null){
            return fragment;
        }

        switch (index) {
            case 0: {
                fragment = new AppFragment();
                break;
            }
            case 1: {
                fragment = new ImageFragment();
                break;
            }
            case 2: {
                fragment = new MusicFragment();
                break;
            }
            case 3:{
                fragment = new VideoFragment();
                break;
            }
            default: {
                fragment = new ExFilePickerFragment();
                break;
            }
        }

        fragmentCache.put(index, fragment);

        return fragment;

    }
}
