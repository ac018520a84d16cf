/*
 * Stand-in: the support-v4 PreferenceFragment backport is not served; the same API is served as
 * com.github.machinarius:preferencefragment, which this class hands on to.
 */
package android.support.v4.preference;

public abstract class PreferenceFragment extends com.github.machinarius.preferencefragment.PreferenceFragment {
}
