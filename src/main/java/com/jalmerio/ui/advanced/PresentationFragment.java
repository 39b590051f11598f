/*
 * Lets the user choose a visibility value for each browsing category and subcategory of the
 * server's presentation settings. If the layout contains a single list, all categories are shown
 * flattened in it. Otherwise three lists keyed by category id "A", "I" and "V" are shown, each
 * holding the category followed by its subcategories. onDataLoaded builds a new resource from the
 * server's one, splits it into these lists and binds them. Tapping a row opens a context menu of
 * visibility types, the choice is written into the category object, and the lists are redrawn.
 * retrieveValues builds a new resource from the edited one.
 */
package com.jalmerio.ui.advanced;

import android.content.Context;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalmerio.App;
import com.jalmerio.R;
import com.jalmerio.Utility;
import com.jalmerio.serviio.configuration.ConfigClient;
import com.jalmerio.serviio.configuration.model.PresentationResource;
import com.jalmerio.serviio.configuration.model.PresentationResource.BrowsingCategory;
import com.jalmerio.serviio.configuration.model.RefdataType;
import com.jalmerio.serviio.configuration.model.Resource;
import com.jalmerio.serviio.configuration.model.ResourceType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.bidimap.DualLinkedHashBidiMap;

public class PresentationFragment extends ServerSettingsSimpleFragment<PresentationResource> {

    // configuration
    private ArrayList<BrowsingCategory> mBrowsingCategoriesA, mBrowsingCategoriesI, mBrowsingCategoriesV;
    /**
     * Data for single-list mode: each top category followed by its subcategories, in resource
     * order.
     */
    private List<BrowsingCategory> mBrowsingCategoriesFlat;
    /**
     * Maps a visibility key to its display label, in insertion order; context menu item ids are
     * positions in this map.
     */
    private DualLinkedHashBidiMap<String, String> mVisibilityTypes;

    // data elements
    private ListView mListA, mListI, mListV, mList;

    // support for 3 or a single list of categories
    private boolean mTripleListMode = false;
    /**
     * Id of the list that opened the last context menu; onContextItemSelected gets only the row
     * position, so it needs this to know which list was used.
     */
    private int mLastContextMenuListId = 0;

    /**
     * Maps a list view id and a row position to the category shown there; an unknown id gives
     * null.
     */
    private BrowsingCategory getBrowsingCategoryForListIdAtPosition(int listId, int position) {
        switch (listId) {
            case R.id.listA:
                return mBrowsingCategoriesA.get(position);
            case R.id.listI:
                return mBrowsingCategoriesI.get(position);
            case R.id.listV:
                return mBrowsingCategoriesV.get(position);
            case android.R.id.list:
                return mBrowsingCategoriesFlat.get(position);
            default:
                return null;
        }
    }

    private void setupList(ListView list, List<BrowsingCategory> browsingCategories) {
        // Each list gets its own adapter, and all of them share the visibility map.
        list.setAdapter(new PresentationArrayAdapter(getActivity(), browsingCategories, mVisibilityTypes, mTripleListMode));
        registerForContextMenu(list);

        // A plain tap opens the same context menu as a long press, so one tap is enough to change
        // visibility.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // make the context menu appear when clicking the list item
                view.showContextMenu();
            }
        });
    }

    /**
     * Refills the adapters with the same list objects, which forces a redraw after a visibility
     * value changed in place. This also re-greys subcategories whose parent became "DISABLED".
     */
    private void updateView() {
        if (mTripleListMode) {
            ((PresentationArrayAdapter) mListA.getAdapter()).refill(mBrowsingCategoriesA);
            ((PresentationArrayAdapter) mListI.getAdapter()).refill(mBrowsingCategoriesI);
            ((PresentationArrayAdapter) mListV.getAdapter()).refill(mBrowsingCategoriesV);
        } else {
            ((PresentationArrayAdapter) mList.getAdapter()).refill(mBrowsingCategoriesFlat);
        }
    }

    @Override
    public RefdataType[] getRequiredRefdata() {
        return new RefdataType[]{
                RefdataType.CATEGORY_VISIBILITY_TYPES
        };
    }

    @Override
    public ResourceType getRequiredResource() {
        return ResourceType.PRESENTATION;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The lists can be bound here only if the data is already loaded; otherwise onDataLoaded
        // binds them.
        if (mResource != null) {
            if (mTripleListMode) {
                setupList(mListA, mBrowsingCategoriesA);
                setupList(mListI, mBrowsingCategoriesI);
                setupList(mListV, mBrowsingCategoriesV);
            } else {
                setupList(mList, mBrowsingCategoriesFlat);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // retrieve the selected browsing category list item
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        BrowsingCategory browsingCategory = getBrowsingCategoryForListIdAtPosition(mLastContextMenuListId, info.position);

        // The item id is the index assigned in onCreateContextMenu, e.g. id 1 selects the second
        // key in the map.
        String visibilityValue = Utility.getKeyAtPosition(mVisibilityTypes, item.getItemId());
        browsingCategory.visibility = visibilityValue;

        updateView();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, "Presentation");
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // retrieve view data of the selected browsing category item
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // save the list id so it can be used in onContextItemSelected
        mLastContextMenuListId = v.getId();
        BrowsingCategory browsingCategory = getBrowsingCategoryForListIdAtPosition(mLastContextMenuListId, info.position);

        // display context menu
        menu.setHeaderTitle(browsingCategory.parent == null ? browsingCategory.title : browsingCategory.parent.title + " - " + browsingCategory.title);
        // Stays at 0, the first menu item, if the category's visibility matches no key.
        int selectedIndex = 0;
        int index = 0;
        for (Map.Entry<String, String> visibilityType : mVisibilityTypes.entrySet()) {
            menu.add(0, index, 0, visibilityType.getValue());

            // The category's visibility must not be null here, or this call throws.
            if (browsingCategory.visibility.equals(visibilityType.getKey())) {
                selectedIndex = index;
            }
            index++;
        }
        // An exclusive checkable group, so only the current visibility appears checked.
        menu.setGroupCheckable(0, true, true);
        menu.getItem(selectedIndex).setChecked(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_presentation, container, false);

        // use triple list mode when the layout has no single list
        mList = (ListView) fragmentView.findViewById(android.R.id.list);
        // Triple mode is chosen by which ids the inflated layout contains; in that mode all three
        // lists are expected to exist.
        if (mList == null) {
            mTripleListMode = true;
            mListA = (ListView) fragmentView.findViewById(R.id.listA);
            mListI = (ListView) fragmentView.findViewById(R.id.listI);
            mListV = (ListView) fragmentView.findViewById(R.id.listV);
        }

        return fragmentView;
    }

    @Override
    public void onDataLoaded() {
        ConfigClient client = App.getInstance().getConfigClient();

        mVisibilityTypes = client.getResource(RefdataType.CATEGORY_VISIBILITY_TYPES);
        // mResource is a new PresentationResource object built from the client's resource, not the
        // client's instance itself.
        mResource = new PresentationResource(client.getResource(PresentationResource.class));

        if (mTripleListMode) {
            for (BrowsingCategory category : mResource.categories) {
                ArrayList<BrowsingCategory> list = new ArrayList<BrowsingCategory>();
                list.add(category);
                for (BrowsingCategory subCategory : category.subCategories) {
                    list.add(subCategory.attachParent(category));
                }

                // Categories with any other id are left out in triple mode, and a missing id
                // leaves its list null.
                switch (category.id) {
                    case "A":
                        mBrowsingCategoriesA = list;
                        break;
                    case "V":
                        mBrowsingCategoriesV = list;
                        break;
                    case "I":
                        mBrowsingCategoriesI = list;
                        break;
                }
            }
        } else {
            mBrowsingCategoriesFlat = new ArrayList<BrowsingCategory>();
            for (BrowsingCategory category : mResource.categories) {
                mBrowsingCategoriesFlat.add(category);

                for (BrowsingCategory subCategory : category.subCategories) {
                    mBrowsingCategoriesFlat.add(subCategory.attachParent(category));
                }
            }
        }

        // Binding here covers data that arrives after the view was created.
        if (mTripleListMode) {
            setupList(mListA, mBrowsingCategoriesA);
            setupList(mListI, mBrowsingCategoriesI);
            setupList(mListV, mBrowsingCategoriesV);
        } else {
            setupList(mList, mBrowsingCategoriesFlat);
        }
    }

    @Override
    public Resource retrieveValues() {
        return new PresentationResource(mResource, true);
    }

    /**
     * Draws top categories and subcategories with separate row layouts, and greys out
     * subcategories whose parent visibility is "DISABLED".
     */
    public static class PresentationArrayAdapter extends ArrayAdapter<BrowsingCategory> {

        /**
         * The two row types; their count matches getViewTypeCount.
         */
        private static final int TYPE_CATEGORY = 0;
        private static final int TYPE_SUB_CATEGORY = 1;

        private Context mContext;
        private int mDisabledColor = 0;
        private List<BrowsingCategory> mItems;
        private DualLinkedHashBidiMap<String, String> mCategoryVisibilityTypes;
        private boolean mTripleListMode = false;

        public PresentationArrayAdapter(Context context, List<BrowsingCategory> objects, DualLinkedHashBidiMap<String, String> visibilityTypes, boolean tripleListMode) {
            super(context, R.layout.row_layout_presentation_category, objects);
            mContext = context;
            mItems = objects;
            mCategoryVisibilityTypes = visibilityTypes;
            mDisabledColor = Utility.getDisabledListItemColor(context);
            mTripleListMode = tripleListMode;
        }

        private void bindView(View row, ViewHolder viewHolder, int position) {
            BrowsingCategory item = mItems.get(position);

            // Top rows get a media icon chosen by id. Subcategory rows instead get a grey or
            // selector background, depending on whether they are enabled.
            if (viewHolder.viewType == TYPE_CATEGORY) {
                switch (item.id) {
                    case "A":
                        viewHolder.icon.setImageResource(R.drawable.icon_audio);
                        break;
                    case "I":
                        viewHolder.icon.setImageResource(R.drawable.icon_image);
                        break;
                    case "V":
                        viewHolder.icon.setImageResource(R.drawable.icon_video);
                        break;
                }
            } else {
                // The background is set in both branches because rows are recycled; otherwise a
                // reused row could keep an old colour.
                if (!isEnabled(position)) {
                    row.setBackgroundColor(mDisabledColor);
                } else {
                    row.setBackgroundResource(android.R.drawable.list_selector_background);
                }
            }

            viewHolder.textViewTitle.setText(item.title);
            // Shows the label for the visibility key; a key missing from the map gives null text.
            viewHolder.textViewVisibility.setText(mCategoryVisibilityTypes.get(item.visibility));
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Returning false makes the ListView ask isEnabled for each row.
            return false;
        }

        @Override
        public int getItemViewType(int position) {
            BrowsingCategory item = this.getItem(position);
            return item.parent == null ? TYPE_CATEGORY : TYPE_SUB_CATEGORY;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = null;
            // The ListView hands back only a convertView of the same view type, so the recycled
            // row's holder matches this position's type.
            int type = getItemViewType(position);

            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(type == TYPE_CATEGORY ? R.layout.row_layout_presentation_category : R.layout.row_layout_presentation_sub_category, parent, false);

                ViewHolder holder = new ViewHolder(row, type);
                // The holder is stored in the tag, so reused rows skip the view lookups.
                row.setTag(holder);
            } else {
                row = convertView;
            }

            bindView(row, (ViewHolder) row.getTag(), position);

            return row;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public boolean isEnabled(int position) {
            BrowsingCategory item = mItems.get(position);
            // A subcategory is disabled when its parent's visibility is "DISABLED"; top categories
            // are always enabled.
            return item.parent == null ? true : !item.parent.visibility.equals("DISABLED");
        }

        public void refill(List<BrowsingCategory> objects) {
            // Swaps the list that bindView and isEnabled read, then redraws.
            mItems = objects;
            this.notifyDataSetChanged();
        }
    }

    /**
     * Caches a row's child views and its type; the icon is used only for category rows.
     */
    public static class ViewHolder {
        public final int viewType;
        public final ImageView icon;
        public final TextView textViewTitle;
        public final TextView textViewVisibility;

        public ViewHolder(View view, int viewType) {
            this.viewType = viewType;
            this.textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
            this.textViewVisibility = (TextView) view.findViewById(R.id.textViewVisibility);
            this.icon = (ImageView) view.findViewById(R.id.imageViewIcon);
        }
    }
}
