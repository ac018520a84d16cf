/*
 * Shows the premium upgrade promotion, either as a fragment swapped into the screen or as a
 * dialog, and reports from a boolean resource whether the build is the lite one. The dialog lists
 * comparison rows built by pairing three string arrays by index. Its upgrade button hands control
 * to the activity's upgradeToPro.
 */
package net.obmetra.zdravo.habitizer_library.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.util.ArrayList;
import java.util.List;

import net.obmetra.zdravo.habitizer_library.R;
import net.obmetra.zdravo.habitizer_library.UpToPremiumAction;
import net.obmetra.zdravo.habitizer_library.adapters.PromoComparisonAdapter;
import net.obmetra.zdravo.habitizer_library.model.PromoLine;
import net.obmetra.zdravo.habitizer_library.ui.fragments.promotion.PromoTableFragment;

public class PromotionsHelper {
    
    public static final String USER_TAP_GO_PRO = "User press go pro";
    
    /**
     * True when the lite boolean resource is set in the resources of this build.
     */
    public static boolean blockedAccessToPremium(Context context) {
        return context.getResources().getBoolean(R.bool.lite);
    }
    
    /**
     * The activity must be a SherlockFragmentActivity with a list_reminders container. The promo
     * fragment replaces that container's content with slide animations for both entering and
     * leaving, and the back stack entry lets Back restore the previous fragment.
     */
    public static void showAdvertisement(Activity activity) {
        FragmentTransaction trans = ((SherlockFragmentActivity)activity)
                .getSupportFragmentManager().beginTransaction();
        trans.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_left);
        trans.replace(R.id.list_reminders, getPromoFragment());
        trans.addToBackStack(null);
        trans.commit();
    }
    
    public static void showAdvertisementInDialog(final Activity activity) {
        // Uses the plain light activity theme rather than a dialog theme, with the title bar
        // removed before content is set.
        final Dialog promoDialog = new Dialog(activity, android.R.style.Theme_Light);
        promoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = ((LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.fragment_promo_solution, null);
        ListView lv = (ListView)v.findViewById(R.id.list_table);
        List<PromoLine> promoData = getPromoComparisonData(activity);
        PromoComparisonAdapter promoAdapter = new PromoComparisonAdapter(activity,
                R.layout.layout_promo_solution_item, promoData);

        lv.setAdapter(promoAdapter);
        TextView tv = (TextView)v.findViewById(R.id.upgrade_to_pro);
        // The activity must implement UpToPremiumAction, because the click casts it and calls
        // upgradeToPro.
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((UpToPremiumAction)activity).upgradeToPro();
            }
        });
        promoDialog.setContentView(v);
        promoDialog.show();
    }
    
    public static Fragment getPromoFragment() {
        return new PromoTableFragment();
    }

    /**
     * Row i pairs promo[i] with lite[i] and pro[i]. The row count follows the promo array, so the
     * lite and pro arrays must be at least as long. For example, three promo entries give three
     * PromoLine rows.
     */
    public static List<PromoLine> getPromoComparisonData(Context context) {
        Resources res = context.getResources();
        String[] promo = res.getStringArray(R.array.comparison_promo);
        String[] lite = res.getStringArray(R.array.comparison_data_lite);
        String[] pro = res.getStringArray(R.array.comparison_data_pro);
        int length = promo.length;
        List<PromoLine> promoList = new ArrayList<PromoLine>(length);
        for (int i = 0; i < length; i++) {
            PromoLine line = new PromoLine(promo[i], lite[i], pro[i]);
            promoList.add(line);
        }
        return promoList;
    }

}
