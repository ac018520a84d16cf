/*
 * Builds and fills the cards that show saved motivators. createView inflates the layout for a
 * motivator type and stores a view holder as the view's tag. setData later reads that holder and
 * fills it from a Motivator, so it needs a view built by createView for a matching type. The
 * options flag passed to createView is kept on the factory, and setData reads it again to decide
 * whether to attach the edit/delete popup, so both see the value from the most recent createView.
 * The popup hands the chosen action to the MotivatorsActions given at creation.
 */
package net.obmetra.zdravo.habitizer_library.utils.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.internal.widget.IcsListPopupWindow;

import java.util.List;

import net.obmetra.zdravo.habitizer_library.R;
import net.obmetra.zdravo.habitizer_library.actions.MotivatorsActions;
import net.obmetra.zdravo.habitizer_library.activity.AbsBaseActivity;
import net.obmetra.zdravo.habitizer_library.model.motivators.Friend;
import net.obmetra.zdravo.habitizer_library.model.motivators.Motivator;
import net.obmetra.zdravo.habitizer_library.model.motivators.MotivatorType;
import net.obmetra.zdravo.habitizer_library.utils.TextViewUtils;
import net.obmetra.zdravo.habitizer_library.utils.socials.SocialUtils;

public class MotivatorsViewFactory {

  /**
   * These match the row positions in the popup, whose rows follow the motivators_submenu array:
   * row 0 is edit and row 1 is delete.
   */
  private static final int DELETE = 1;
  private static final int EDIT = 0;

  private Activity context;
  private LayoutInflater inflater;
  private MotivatorsActions actions;
  /**
   * Icon resources ordered by MotivatorType ordinal and read in getIcon.
   */
  private TypedArray icons;
  private Motivator motivator;
  private static MotivatorsViewFactory factoryInstance;
  private int quickMenuWidth;
  private boolean options;

  private MotivatorsViewFactory(Activity _context, MotivatorsActions actions) {
    this.context = _context;
    this.actions = actions;
    this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // The dimension is in pixels and is truncated to an int to serve as the popup width.
    this.quickMenuWidth = (int) this.context.getResources().getDimension(R.dimen.quick_menu_btns);
    icons = this.context.getResources().obtainTypedArray(R.array.motivators_icon);
  }

  /**
   * Each call returns a new factory.
   */
  public static MotivatorsViewFactory newInstance(Activity activity, MotivatorsActions actions) {
    return new MotivatorsViewFactory(activity, actions);
  }

  public void setContext(Activity context) {
    this.context = context;
  }

  public Activity getContext() {
    return this.context;
  }

  public View createView(MotivatorType mType, boolean options) {
    View view = null;
    // Stored so that setData, called later, knows whether to build the popup menu.
    this.options = options;
    switch (mType) {
      case BET:
        view = createBetLayout();
        break;
      case PRIVATE_PROMISE:
      case PUBLIC_PROMISE:
        view = createPromiseLayout(mType);
        break;
      default:
        // Only bet and the two promise types have layouts; any other type throws.
        throw new UnsupportedOperationException("Unsupported MotivatorType");
    }
    return view;
  }

  public void setData(View convertView, final Motivator motivator) {
    MotivatorType mType = motivator.getType();
    // The tag must be a holder from createView; the type-specific step then casts it to BetHolder
    // or PromiseHolder, so a holder of the other kind fails there.
    Holder holder = (Holder) convertView.getTag();
    holder.header.setText(motivator.getName());
    // A resource id of 0 from getIcon leaves the header with no left drawable.
    holder.header.setCompoundDrawablesWithIntrinsicBounds(getIcon(mType), 0, 0, 0);
    // The help icon is hidden on every card bound here.
    holder.help.setVisibility(View.GONE);
    
    if (options) {
      // A new popup and its listeners are created on each bind, so the menu acts on the motivator
      // last bound to this view.
      createPopupMenu(holder, motivator);
    }
    switch (mType) {
      case PUBLIC_PROMISE:
      case PRIVATE_PROMISE:
        setDataOnPromiseLayout(holder, motivator);
        break;
      case BET:
        setDataOnBetLayout(holder, motivator);
        break;
      default:
        break;
    }
  }

  private void setDataOnBetLayout(Holder holder, Motivator motivator) {
    BetHolder h = (BetHolder) holder;
    // Concatenating with "" turns the int bet into text; for example, 5 becomes "5".
    h.bet.setText("" + motivator.getContent().getBet());
  }

  private void setDataOnPromiseLayout(Holder holder, Motivator motivator) {
    PromiseHolder h = (PromiseHolder) holder;
    // Friends are loaded from the database on every bind.
    List<Friend> friends =
        ((AbsBaseActivity) context).getDatabaseHelper().getMotivatorFriends(motivator.getContent());
    h.promiseText.setText(motivator.getContent().getMessage());
    h.friendsList.setText(TextViewUtils.getFriendsNames(context, friends));
    List<Friend.SocialNetwork> selectedNetwork = SocialUtils.socialNetworksSelected(friends);
    // Slot i holds the icon for the network with ordinal i, as filled in createPromiseLayout, and
    // is shown only if some friend uses that network.
    for (int i = 0; i < h.socialNetworks.length; i++) {
      h.socialNetworks[i].setVisibility(selectedNetwork.contains(Friend.SocialNetwork.values()[i])
          ? View.VISIBLE
          : View.GONE);
    }
  }

  private View createPromiseLayout(MotivatorType mType) {
    ViewGroup root = getRoot(R.layout.layout_motivator_item_promise);
    PromiseHolder promiseHolder = new PromiseHolder();
    promiseHolder.header = getHeader(root);
    promiseHolder.help = getHelpIcon(root);
    promiseHolder.root = getClickableArea(root);
    promiseHolder.promiseText = (TextView) root.findViewById(R.id.motivator_promise_text);
    promiseHolder.friendsList = (TextView) root.findViewById(R.id.motivator_friends_preview);
    promiseHolder.options = getOptions(root);
    // Each icon goes in the slot matching its network's ordinal, which setDataOnPromiseLayout
    // relies on.
    promiseHolder.socialNetworks[Friend.SocialNetwork.FACEBOOK.ordinal()] =
        (ImageView) root.findViewById(R.id.facebook_icon);
    promiseHolder.socialNetworks[Friend.SocialNetwork.VK.ordinal()] =
        (ImageView) root.findViewById(R.id.vk_icon);
    promiseHolder.socialNetworks[Friend.SocialNetwork.GOOGLE.ordinal()] =
        (ImageView) root.findViewById(R.id.gplus_icon);
    promiseHolder.socialNetworks[Friend.SocialNetwork.EMAIL.ordinal()] =
        (ImageView) root.findViewById(R.id.mail_icon);
    // Public promises hide the friends preview row, leaving only the social icons.
    if (mType == MotivatorType.PUBLIC_PROMISE) {
      root.findViewById(R.id.item_friends_preview).setVisibility(View.GONE);
    }
    // options here is the value createView has just stored.
    if (!options) {
      promiseHolder.options.setVisibility(View.GONE);
    }
    root.setTag(promiseHolder);
    return root;
  }

  private View createBetLayout() {
    ViewGroup root = getRoot(R.layout.layout_motivator_item_bet);
    BetHolder betHolder = new BetHolder();
    betHolder.header = getHeader(root);
    betHolder.help = getHelpIcon(root);
    betHolder.root = getClickableArea(root);
    betHolder.bet = (TextView) root.findViewById(R.id.amount);
    betHolder.options = getOptions(root);
    if (!options) {
      betHolder.options.setVisibility(View.GONE);
    }
    root.setTag(betHolder);
    return root;
  }

  private ViewGroup getClickableArea(ViewGroup root) {
    return (ViewGroup) root.findViewById(R.id.root_view);
  }

  private ImageView getHelpIcon(ViewGroup root) {
    return (ImageView) root.findViewById(R.id.help);
  }

  private void createPopupMenu(Holder holder, final Motivator motivator) {
    final IcsListPopupWindow popup = new IcsListPopupWindow(context);
    popup.setAdapter(new ExpandButtonsAdapter(context));
    popup.setModal(true);
    popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterParent, View view, int position, long id) {
        // position is the tapped row index, compared with EDIT and DELETE; the popup is dismissed
        // after a tap on any row.
        switch (position) {
          case EDIT:
            if (actions != null) {
              actions.edit((AbsBaseActivity)context, motivator);
            }
            break;
          case DELETE:
            actions.delete((AbsBaseActivity)context, motivator);
            break;
          default:
            break;
        }
        popup.dismiss();
      }
    });
    holder.options.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Width and anchor are set on each tap, so the popup opens against whichever options icon
        // was tapped.
        popup.setContentWidth(quickMenuWidth);
        popup.setAnchorView(v);
        popup.show();
      }
    });
  }

  private ViewGroup getRoot(int motivatorLayoutId) {

    // Inflated without a parent and without attaching, so the view is returned on its own.
    return (ViewGroup) inflater.inflate(motivatorLayoutId, null, false);
  }

  public int getIcon(MotivatorType type) {
    // Indexed by the type's ordinal; a missing entry gives 0.
    return icons.getResourceId(type.ordinal(), 0);
  }

  public TextView getHeader(ViewGroup root) {
    return (TextView) root.findViewById(R.id.motivator_type);
  }

  public ImageView getOptions(ViewGroup root) {
    return (ImageView) root.findViewById(R.id.expand_buttons);
  }

  public void setActivity(Activity context) {
    this.context = context;
  }

  final static class ExpandButtonsAdapter extends BaseAdapter {

    private Context context;
    private Drawable drEdit;
    private Drawable drDelete;
    private String[] selections;

    public ExpandButtonsAdapter(Context ctx) {
      this.context = ctx;
      // Row labels come from this string array, whose length sets the number of rows.
      this.selections = context.getResources().getStringArray(R.array.motivators_submenu);
      // The edit and discard icons are read from the current theme's attributes; the TypedArray is
      // recycled once both drawables are taken.
      TypedArray ta = context.getTheme()
          .obtainStyledAttributes(
              new int[] {
                  R.attr.editIcon, R.attr.discardMenuIcon
              });

      drEdit = ta.getDrawable(0);
      drDelete = ta.getDrawable(1);
      
      ta.recycle();
    }

    @Override
    public int getCount() {
      return selections.length;
    }

    @Override
    public Object getItem(int position) {
      return selections[position];
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      Bholder holder;
      // A recycled row is reused only if it carries a Bholder tag; otherwise a fresh row is
      // inflated.
      if (convertView == null || convertView.getTag() == null) {
        convertView = LayoutInflater.from(context).inflate(R.layout.quick_menu_btns, parent, false);
        holder = new Bholder();
        holder.title = (TextView) convertView.findViewById(R.id.btns_action_name);
        holder.bIcon = (ImageView) convertView.findViewById(R.id.btns_icon);
        convertView.setTag(holder);
      } else {
        holder = (Bholder) convertView.getTag();
      }
      setResourcesToHolder(holder, position);
      return convertView;
    }

    private void setResourcesToHolder(Bholder holder, int position) {
      holder.title.setText(selections[position]);
      // Rows past DELETE get a label here but no icon.
      switch (position) {
        case EDIT:
          holder.bIcon.setImageDrawable(drEdit);
          break;
        case DELETE:
          holder.bIcon.setImageDrawable(drDelete);
          break;
        default:
          break;
      }
    }

    static class Bholder {

      TextView title;
      ImageView bIcon;
    }
  }

  /**
   * Fields shared by both card layouts: createPopupMenu uses options, and setData uses header and
   * help.
   */
  static class Holder {

    TextView header;
    ViewGroup root;
    ImageView help;
    ImageView options;
  }

  static class PromiseHolder extends Holder {

    TextView promiseText;
    TextView friendsList;

    /**
     * One slot for each SocialNetwork value, indexed by ordinal.
     */
    ImageView[] socialNetworks = new ImageView[Friend.SocialNetwork.values().length];
  }

  static class BetHolder extends Holder {

    TextView bet;
  }
}
