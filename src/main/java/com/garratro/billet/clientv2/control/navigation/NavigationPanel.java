/*
 * Builds and drives the side navigation drawer. It holds a profile header (initials, avatar, name,
 * formatted login, optional balance), a list of menu items parsed from a comma-separated string of
 * ItemType names, and a row of enabled social links. setListener must be called before setItems,
 * because setItems refreshes the header and that reads the account store through the listener.
 * Item taps go through onItemSelected, which highlights the item, records it in a bounded
 * selection history and forwards its type; selectPreviousItem walks that history back. Other
 * methods set badges, counters, dots, balance and version text.
 */
package com.garratro.billet.clientv2.control.navigation;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.accounts.AccountStore;
import app.core.SecurePrefs;
import app.util.AppUtils;
import app.util.BoundedStack;

import com.garratro.billet.commonlib.control.ImageButtonColor;
import com.garratro.billet.commonlib.data.dto.UserProfile;
import com.garratro.billet.commonlib.model.settings.AppSettings;

import enr.transit.maf.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NavigationPanel extends RelativeLayout implements NavigationItemView.ItemListener {
    /**
     * Semi-transparent highlight painted behind the current item, computed once in the
     * constructor.
     */
    private final int selectedColor;
    private final ImageView avatarView;
    private final LinearLayout socialContainer;
    private final LinearLayout itemsContainer;
    private final TextView initialsView;
    /**
     * The top of this stack is the highlighted item. Its entries are item views, so the stack is
     * cleared whenever setItems rebuilds the views. The constructor creates it with a bound of 4.
     */
    private final BoundedStack<NavigationItemView> selectionHistory;
    private final TextView nameView;
    private final TextView loginView;
    private final LinearLayout balanceContainer;
    private final TextView balanceView;
    private final View profileSpacer;
    private final TextView versionView;
    private final ImageButtonColor balanceRefreshButton;
    private final List<NavigationItemView> itemViews;
    private NavigationListener listener;
    /**
     * Time of the last avatar click that got through the 1500 ms filter in onAvatarClicked.
     */
    private long lastClickTime = 0;
    private final ImageView studentIconView;

    public NavigationPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public NavigationPanel(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // inflate this panel
        inflate(context, R.layout.content_navigation_panel, this);

        setFitsSystemWindows(true);

        setGravity(Gravity.START);

        // setup colors
        if (isInEditMode()) {
            selectedColor = Color.GRAY;
        }
        else {
            // In dark theme the highlight is white at alpha 50 (about 20% opacity). Otherwise it
            // is the accent colour at alpha 33. For example, accent 0xFF2196F3 gives 0x212196F3.
            boolean darkTheme = SecurePrefs.isDarkTheme(context);
            int a = darkTheme ? 50 : 33;
            int r = darkTheme ? Color.red(Color.WHITE) :
                    Color.red(AppSettings.getInstance().getAccentColor());
            int g = darkTheme ? Color.green(Color.WHITE) :
                    Color.green(AppSettings.getInstance().getAccentColor());
            int b = darkTheme ? Color.blue(Color.WHITE) :
                    Color.blue(AppSettings.getInstance().getAccentColor());
            selectedColor = Color.argb(a, r, g, b);
        }

        ViewGroup profileContainer = findViewById(R.id.nav_panel_container_profile);
        profileContainer.setBackgroundColor(AppSettings.getInstance().getPrimaryDarkColor());

        FrameLayout avatarContainer = findViewById(R.id.nav_panel_container_avatar);
        // apply ripple for avatar container
        int borderColor = Color.GRAY;
        // The gray oval is the ripple's mask, not content (the content argument is null), so it
        // only clips the avatar's touch ripple to a circle.
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(borderColor);
        RippleDrawable ripple = new RippleDrawable(ColorStateList.valueOf(borderColor), null, shape);
        avatarContainer.setForeground(ripple);

        // apply oval shape for avatar container
        shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(AppSettings.getInstance().getAccentColor());
        // A 3 dp white ring around an accent-filled circle forms the background the initials are
        // drawn on.
        shape.setStroke(AppUtils.dpToPx(getContext(), 3), Color.WHITE);
        avatarContainer.setBackground(shape);
        avatarContainer.setOnClickListener(this::onAvatarClicked);

        initialsView = findViewById(R.id.nav_panel_initials);

        avatarView = findViewById(R.id.nav_panel_avatar);
        studentIconView = findViewById(R.id.avatar_additional_icon);

        nameView = findViewById(R.id.nav_panel_name);
        loginView = findViewById(R.id.nav_panel_login);
        // Forces left-to-right layout so the formatted phone number keeps its digit order in
        // right-to-left locales.
        loginView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        balanceContainer = findViewById(R.id.nav_panel_container_balance);
        balanceView = findViewById(R.id.nav_panel_balance);
        balanceRefreshButton = findViewById(R.id.nav_panel_btn_balance_refresh);
        balanceRefreshButton.setOnClickListener(this::onBalanceRefreshClicked);
        profileSpacer = findViewById(R.id.nav_panel_spacer_profile);

        itemsContainer = findViewById(R.id.nav_panel_container_items);
        socialContainer = findViewById(R.id.nav_panel_container_social);
        versionView = findViewById(R.id.nav_panel_version);

        ImageView logoView = findViewById(R.id.nav_panel_logo);
        // The layout's default logo stays unless a stored drawer logo bitmap exists.
        Bitmap logo = SecurePrefs.getDrawerLogo(context);
        if (logo != null) {
            logoView.setImageBitmap(logo);
        }

        itemViews = new ArrayList<>();
        selectionHistory = new BoundedStack<>(4);
    }

    /**
     * Returns null for a name that is not an ItemType constant or whose isApplicable is false, and
     * setItems skips null results. Bad entries are dropped silently, including ones with
     * surrounding spaces, since valueOf is exact.
     */
    private NavigationItemView createItemView(String itemName) {
        ItemType type;
        try {
            type = ItemType.valueOf(itemName);
        } catch (IllegalArgumentException e) {
            return null;
        }
        if (!type.isApplicable(getContext()))
            return null;

        RelativeLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        NavigationItemView itemView = new NavigationItemView(getContext());
        itemView.setLayoutParams(layoutParams);
        itemView.bind(type, this);
        itemView.setBackground(getRippleBackground());
        return itemView;
    }

    /**
     * Linear scan that returns the first view of that type, or null. The badge, count and dot
     * setters below therefore do nothing for items not currently in the panel.
     */
    private NavigationItemView findItemView(ItemType type) {
        for (NavigationItemView itemView : itemViews) {
            if (itemView.getItemType() == type)
                return itemView;
        }

        return null;
    }

    private NavigationItemView createSocialView(SocialNetwork social) {
        RelativeLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        NavigationItemView itemView = new NavigationItemView(getContext());
        itemView.setLayoutParams(layoutParams);
        itemView.bindSocial(social, this);
        itemView.setBackground(getRippleBackground());
        return itemView;
    }

    /**
     * Provide ripples effect
     */
    private RippleDrawable getRippleBackground() {
        // A new drawable is built for every item view, so no two views share ripple state. The
        // rectangle is only the mask, and the ripple itself uses the accent colour.
        int borderColor = Color.GRAY;
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setColor(borderColor);
        return new RippleDrawable(ColorStateList.valueOf(AppSettings.getInstance().getAccentColor()), null, shape);
    }

    private void onAvatarClicked(View view) {
        // Debounce example: a click at 10 000 ms passes; one at 11 200 ms is dropped (1200 < 1500)
        // and does not move lastClickTime, so a click at 11 600 ms passes.
        long currentClickTime = new Date().getTime();
        if (currentClickTime - lastClickTime < 1500)
            return; // filter redundant clicks

        lastClickTime = currentClickTime;

        if (listener != null)
            listener.onProfileClicked();
    }

    private void onBalanceRefreshClicked(View view) {
        if (listener != null)
            listener.onBalanceRefresh(balanceRefreshButton);
    }

    @Override
    public void onSocialSelected(SocialNetwork social) {
        switch (social) {
            case WhatsApp:
                listener.openWhatsApp(social.title);
                break;
            case Telegram:
                listener.openTelegram(social.title);
                break;
            case Facebook:
                listener.openFacebook(social.title);
                break;
            case Twitter:
                listener.openTwitter(social.title);
                break;
            case Instagram:
                listener.openInstagram(social.title);
                break;
            case Youtube:
                listener.openYoutube(social.title);
                break;
            // Reached by any SocialNetwork constant without a case above; such a constant throws
            // here when tapped.
            default:
                throw new IllegalArgumentException("Unknown " + SocialNetwork.class.getSimpleName() + " enum: " + social.name());
        }
    }

    @Override
    public void onItemSelected(NavigationItemView itemView) {
        if (listener == null || itemView == null)
            return;

        // check previous selection and do nothing if same
        NavigationItemView previousView = selectionHistory.peek();
        // A tap on the item that is already on top of the history does nothing. The comparison is
        // by type, so the listener is not called again.
        if (previousView != null && previousView.getItemType() == itemView.getItemType())
            return;

        // Action items skip the highlight and history, so after such a tap the previous item stays
        // highlighted and selectPreviousItem is unaffected.
        if (!itemView.getItemType().action) {
            // manually apply selection color
            if (previousView != null) {
                previousView.setBackgroundColor(Color.TRANSPARENT);
            }
            itemView.setBackgroundColor(selectedColor);
            // save it to stack - allow to undo it
            selectionHistory.push(itemView);
        }

        // The listener gets the item with undoSelection false, and only then onSelectionChanged.
        // Action items reach the listener too.
        listener.onItemSelected(itemView.getItemType(), false);
        listener.onSelectionChanged();
    }

    public ItemType getFirstItem() {
        // With no items, whether before setItems or because every name was skipped, get(0) throws
        // IndexOutOfBoundsException.
        return  itemViews.get(0).getItemType();
    }

    /**
     * Restore previous selected item.
     * @return false if there is no way to undo previous selection
     */
    public boolean selectPreviousItem() {
        // At least two entries are needed: the current item to pop and an earlier one to return
        // to.
        if (selectionHistory.size() < 2 || listener == null)
            return false;

        // when we pop current item, we should select the next one
        NavigationItemView poppedView = selectionHistory.pop();
        if (poppedView != null) {
            poppedView.setBackgroundColor(Color.TRANSPARENT);
        }
        NavigationItemView activeView = selectionHistory.peek();
        if (activeView != null) {
            activeView.setBackgroundColor(selectedColor);
        }

        NavigationItemView nextView = selectionHistory.peek();
        if (nextView != null)
            listener.onItemSelected(nextView.getItemType(), true);

        return true;
    }

    /**
     * Check if item exists among the panel items
     */
    public boolean hasItem(ItemType item) {
        // Only finds items built by setItems, which excludes unknown names and items whose
        // isApplicable returned false.
        for (NavigationItemView itemView : itemViews) {
            if (itemView.getItemType() == item)
                return true;
        }

        return false;
    }

    /**
     * Set items to navigation panel
     * @param items comma separated names of {@code ItemType}
     */
    public void setItems(String items) {
        // setUserProfile reads the account store through the listener, so this line needs
        // setListener to have been called first.
        setUserProfile(UserProfile.getStored());

        itemsContainer.removeAllViews();
        itemViews.clear();
        // The history is cleared along with the views because its entries refer to views that are
        // about to be discarded; undo starts fresh after each rebuild.
        selectionHistory.clear();

        String[] list = items.split(",");
        for (String item : list) {
            NavigationItemView itemView = createItemView(item);
            if (itemView == null)
                continue;
            itemsContainer.addView(itemView);
            itemViews.add(itemView);
        }

        // social items
        socialContainer.removeAllViews();
        List<SocialNetwork> availSocial = SocialNetwork.loadEnabled();
        // The social row is hidden when no network is enabled and shown again once one is.
        socialContainer.setVisibility(availSocial.size() == 0 ? GONE : VISIBLE);
        for (SocialNetwork social : availSocial) {
            NavigationItemView itemView = createSocialView(social);
            socialContainer.addView(itemView);
        }
    }

    public void setItemBadge(ItemType itemType, Integer resourceId) {
        NavigationItemView targetView = findItemView(itemType);
        if (targetView != null)
            targetView.setBadgeIcon(resourceId);
    }

    /**
     * Show counter near item
     * @param itemType item to show counter for
     * @param count counter value
     */
    public void setItemCount(ItemType itemType, int count) {
        NavigationItemView targetView = findItemView(itemType);
        if (targetView != null)
            targetView.setBadgeCount(count);
    }

    /**
     * Show highlight dot near item
     */
    public void setItemHighlighted(ItemType itemType, boolean visible) {
        NavigationItemView targetView = findItemView(itemType);
        if (targetView != null)
            targetView.setDotVisible(visible);
    }

    /**
     * Set balance text
     */
    public void setBalance(String balance) {
        // Only the first call changes visibility, showing the balance row and hiding the spacer
        // that takes its place. Later calls only update the text.
        if (balanceContainer.getVisibility() != VISIBLE) {
            balanceContainer.setVisibility(VISIBLE);
            profileSpacer.setVisibility(GONE);
        }

        balanceView.setText(balance);
    }

    public void setListener(NavigationListener listener) {
        this.listener = listener;
    }

    /**
     * Repaints every item's background directly and leaves selectionHistory untouched.
     * onItemSelected and selectPreviousItem keep working from the history's top, not from this
     * highlight.
     */
    public void setSelectedItem(ItemType id) {
        for (NavigationItemView itemView : itemViews) {
            itemView.setBackgroundColor(itemView.getItemType() == id ? selectedColor : Color.TRANSPARENT);
        }
    }

    public void setStudentAvatar(boolean visible){studentIconView.setVisibility(visible?VISIBLE:GONE);};

    public void setUserProfile(UserProfile userProfile) {
        // Example: first name "Xy" and last name "Zw" give initials "XZ" and the name "Xy Zw".
        // With only a first name the name is "Xy " with a trailing space, and with neither both
        // texts are empty.
        String initials = "";
        if (!TextUtils.isEmpty(userProfile.firstName))
            // show the first letter of the first name
            initials += userProfile.firstName.substring(0, 1);
        if (!TextUtils.isEmpty(userProfile.lastName))
            // show the first letter of the last name
            initials += userProfile.lastName.substring(0, 1);
        initialsView.setText(initials);

        String fullName = "";
        if (!TextUtils.isEmpty(userProfile.firstName))
            fullName += userProfile.firstName + " ";
        if (!TextUtils.isEmpty(userProfile.lastName))
            fullName += userProfile.lastName;
        nameView.setText(fullName);

        // Needs a listener already set; the stored login name is formatted as a phone number
        // before display.
        String phoneNum = listener.getAccountStore().getLoginName();
        String formattedPhoneNum = AppUtils.formatPhoneNumber(getContext(), phoneNum);
        loginView.setText( formattedPhoneNum );

        Bitmap avatar = UserProfile.getStoredPhoto(getContext());
        avatarView.setImageBitmap(avatar);
    }

    public void setVersion(String version) {
        versionView.setText(version);
    }

    /**
     * Host callbacks for both this drawer and BottomNavigationPanel. The bottom bar uses
     * onMenuClicked for its menu tab and onItemSelected for regular tabs.
     */
    public interface NavigationListener {
        /**
         * undoSelection is true only when the call comes from selectPreviousItem; taps pass false.
         */
        void onItemSelected(ItemType item, boolean undoSelection);
        void onBalanceRefresh(ImageButtonColor refreshButton);
        void onProfileClicked();
        void onMenuClicked();
        /**
         * Be notified when some panel item has been selected.
         */
        void onSelectionChanged();
        void openWhatsApp(String title);
        void openTelegram(String title);
        void openFacebook(String title);
        void openTwitter(String title);
        void openInstagram(String title);
        void openYoutube(String title);
        AccountStore getAccountStore();
    }
}
