/*
 * Fills a comparison table of features for the lite and pro tiers from PromoLine rows. Each tier's
 * value shows as a tick image when it is "yes", as the dash string when it is "no", and as its own
 * text otherwise. Rows are disabled, and each position is its own view type, so a recycled row
 * only comes back to its own position. A ViewHolder stored in the view's tag saves repeating the
 * view lookups.
 */
package net.obmetra.zdravo.habitizer_library.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.obmetra.zdravo.habitizer_library.R;
import net.obmetra.zdravo.habitizer_library.model.PromoLine;

public class PromoComparisonAdapter extends ArrayAdapter<PromoLine> {

	private List<PromoLine> promos;
	private final String HYPHEN;
    private Context context;
    private int layout;
    private static final String POSITIVE = "yes";
    private static final String NEGATIVE = "no";

	public PromoComparisonAdapter(Context context, int resource, List<PromoLine> objects) {
		super(context, resource, objects);

		promos = objects;

        this.context = context;
        layout = resource;

		// The dash text is read from resources once, in the constructor.
		HYPHEN = context.getResources().getString(R.string.dash);
	}

	@Override
	public PromoLine getItem(int position) {
		return promos.get(position);
	}

	@Override
	public int getCount() {
		return promos.size();
	}

	@Override
	public boolean isEnabled(int position) {
		// Every row reports disabled, so the list does not treat rows as clickable.
		return false;
	}

	@Override
	public int getItemViewType(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// The type count tracks the item count, matching getItemViewType, which returns the
		// position.
		return getCount();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder itemHolder;
		if (convertView == null) {

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = inflater.inflate(layout, parent, false);

            itemHolder = new ViewHolder();

			itemHolder.feature = (TextView) convertView.findViewById(R.id.option);

			itemHolder.proValue = (TextView) convertView.findViewById(R.id.value_pro);
			itemHolder.liteValue = (TextView) convertView.findViewById(R.id.value_lite);

			itemHolder.liteTicker = (ImageView) convertView.findViewById(R.id.value_lite_img);
			itemHolder.proTicker = (ImageView) convertView.findViewById(R.id.value_pro_img);

            // Storing the holder in the tag lets a recycled view skip findViewById.
            convertView.setTag(itemHolder);

		}
        else {
            itemHolder = (ViewHolder) convertView.getTag();
        }

        PromoLine promoItem = getItem(position);

        itemHolder.feature.setText(promoItem.getFeature());

        String liteValue = promoItem.getLite();
        // equals is called on the value itself, so a null lite value throws here.
        if (liteValue.equals(POSITIVE)) {
            // For "yes", the text view is hidden and the tick image is shown in its place.
            itemHolder.liteValue.setVisibility(View.GONE);
            itemHolder.liteTicker.setVisibility(View.VISIBLE);
        } else if (liteValue.equals(NEGATIVE)) {
            itemHolder.liteValue.setText(HYPHEN);
        } else {
            itemHolder.liteValue.setText(promoItem.getLite());
        }

        String proValue = promoItem.getPro();
        // The pro column follows the same three cases as the lite column, and a null pro value
        // also throws.
        if (proValue.equals(POSITIVE)) {
            itemHolder.proValue.setVisibility(View.GONE);
            itemHolder.proTicker.setVisibility(View.VISIBLE);
        } else if (proValue.equals(NEGATIVE)) {
            itemHolder.proValue.setText(HYPHEN);
        } else {
            itemHolder.proValue.setText(promoItem.getPro());
        }

		return convertView;
	}

    /*new ListView item holder*/
    class ViewHolder {
        TextView feature, proValue, liteValue;
        ImageView liteTicker, proTicker;
    }

}
