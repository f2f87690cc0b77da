/*
 * Singleton for reading the packages that MasterDataProvider stores in the database, and for the
 * cart. load fetches packages in sequence order and attaches each one's first content info and its
 * plans with prices; the other lookups build on it. The cart is an in-memory list, read lazily
 * from the "Cart" SharedPreferences file on first use and written back after each change. Entries
 * are keyed by package id, so a package appears at most once. It also swaps the current package id
 * for a preview and restores it afterwards.
 */
package com.selterio.featurecontrollers;

import android.content.Context;
import android.content.SharedPreferences;

import com.selterio.data.dataproviders.LicenseSettings;
import com.selterio.rodataprovider.data.database.ContentInfoTable;
import com.selterio.rodataprovider.data.database.LicenseTable;
import com.selterio.rodataprovider.data.database.MappingTable;
import com.selterio.rodataprovider.data.database.PackageTable;
import com.selterio.rodataprovider.data.database.PriceTable;
import com.selterio.rodataprovider.data.models.ContentInfo;
import com.selterio.rodataprovider.data.models.License;
import com.selterio.rodataprovider.data.models.Package;
import com.selterio.rodataprovider.data.models.PackagePlansPricesMapping;
import com.selterio.rodataprovider.data.models.Plan;
import com.selterio.rodataprovider.data.models.Price;
import com.selterio.rodataprovider.data.models.ROCart;
import com.selterio.rodataprovider.dataproviders.ConfigProvider;
import com.selterio.rodataprovider.dataproviders.MasterDataProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Packages stored by MasterDataProvider, and the cart.
 */
public class PackageManager {

    /**
     * Matches root packages, whose parent id is null, empty or "-1".
     */
    private static final String ROOT = "(parentId IS NULL OR parentId = '' OR parentId = '-1')";

    private static PackageManager sInstance;
    private static final String CART = "cart";
    private final ArrayList<ROCart> mCartList = new ArrayList<ROCart>();
    /**
     * Set before the saved cart is read, so a parse failure is not retried on later calls.
     */
    private boolean mCartLoaded;
    /**
     * The package id in use before the first preview; null while no preview is active.
     */
    private String mSavedPackageId;

    private PackageManager() {
    }

    public static synchronized PackageManager getInstance() {
        if (sInstance == null) {
            sInstance = new PackageManager();
        }
        return sInstance;
    }

    private ArrayList<Package> load(String iSelection, String[] iArgs) {
        ArrayList<Package> packages = new ArrayList<Package>();
        // Each package row triggers further queries for content info, mappings and prices, so one
        // call costs several queries per package.
        for (Object row : new PackageTable().load(iSelection, iArgs, null, null, "sequenceNumber ASC", null)) {
            Package pkg = (Package) row;
            ArrayList<Object> contentInfo = new ContentInfoTable().load("packageId = ?", new String[]{pkg.getId()}, null, null, null, null);
            // Only the first content-info row is used. getAllContentTypePackages treats a package
            // without one as a container and looks below it.
            if (contentInfo.size() > 0) {
                pkg.setContentInfo((ContentInfo) contentInfo.get(0));
            }
            packages.add(getPackagesAllMappingDetails(pkg));
        }
        return packages;
    }

    public Package getPackageByPackageId(String iPackageId) {
        // String.valueOf turns a null id into "null", so the query finds nothing instead of
        // binding null.
        ArrayList<Package> packages = load("id = ?", new String[]{String.valueOf(iPackageId)});
        return packages.size() > 0 ? packages.get(0) : null;
    }

    public ArrayList<Package> getPackagesByParentId(String iParentId) {
        return load("parentId = ?", new String[]{String.valueOf(iParentId)});
    }

    /**
     * Adds to iList every content item below iParentId, depth first.
     */
    public ArrayList<Package> getAllContentTypePackages(String iParentId, ArrayList<Package> iList) {
        // Walks the tree depth first. For example, root R with children A (has content info) and B
        // (none) that holds C (has content info) adds A, then C.
        for (Package child : getPackagesByParentId(iParentId)) {
            if (child.getContentInfo() != null) {
                iList.add(child);
            } else {
                getAllContentTypePackages(child.getId(), iList);
            }
        }
        return iList;
    }

    /**
     * Sets the plans of iPackage from its (package, plan, price) mappings.
     */
    public Package getPackagesAllMappingDetails(Package iPackage) {
        ArrayList<Plan> plans = new ArrayList<Plan>();
        for (Object row : new MappingTable().load("packageId = ?", new String[]{iPackage.getId()}, null, null, "planId ASC", null)) {
            PackagePlansPricesMapping mapping = (PackagePlansPricesMapping) row;
            // Mappings come sorted by planId, so rows of one plan are adjacent and comparing with
            // the last plan groups them. For example, plan ids 1, 1, 2 give two plans, the first
            // holding the prices of both of its rows.
            Plan plan = plans.size() > 0 ? plans.get(plans.size() - 1) : null;
            if (plan == null || plan.getPurchasePlanId() != mapping.getPlanId()) {
                plan = new Plan(mapping.getPlanId(), mapping.getPlanName());
                plans.add(plan);
            }
            // A price id may match several price rows, and all of them are added to the plan.
            for (Object price : new PriceTable().load("priceID = ?", new String[]{String.valueOf(mapping.getPriceId())}, null, null, null, null)) {
                plan.getPriceDetails().add((Price) price);
            }
        }
        iPackage.setPlans(plans);
        return iPackage;
    }

    /**
     * @return the free root packages (purchase type 0)
     */
    public ArrayList<Package> getFreePackages() {
        return load("purchaseType = 0 AND " + ROOT, null);
    }

    public boolean isFreePackage(String iPackageId) {
        Package pkg = getPackageByPackageId(iPackageId);
        // A package counts as free when its stored row has purchase type 0, or when the id equals
        // the config's free package id even if no such package is stored.
        return (pkg != null && pkg.getPurchaseType() == 0)
                || String.valueOf(ConfigProvider.getInstance().getFreePackageId()).equals(iPackageId);
    }

    /**
     * @return the packages the user holds an active licence for, free ones excepted (a package
     * whose metadata is not loaded yet is given by its id only)
     */
    public ArrayList<Package> getAllPurchesedPacakges() {
        ArrayList<Package> packages = new ArrayList<Package>();
        // Rows are filtered on status alone, and each remaining licence yields one entry.
        for (Object row : new LicenseTable().load("status != ?", new String[]{"-1"}, null, null, null, null)) {
            String ownerId = ((License) row).getLicenseEntityId();
            Package pkg = getPackageByPackageId(ownerId);
            if (pkg == null) {
                try {
                    // Built with purchase type 1 so the paid check below keeps it; a JSON error
                    // skips that licence.
                    pkg = new Package(new JSONObject().put("id", ownerId).put("purchaseType", 1));
                } catch (org.json.JSONException e) {
                    continue;
                }
            }
            if (pkg.getPurchaseType() != 0 && !String.valueOf(ConfigProvider.getInstance().getFreePackageId()).equals(ownerId)) {
                packages.add(pkg);
            }
        }
        return packages;
    }

    public String[] getPackagNamesByLicenses(ArrayList<License> iLicenses) {
        String[] names = new String[iLicenses.size()];
        for (int i = 0; i < names.length; i++) {
            Package pkg = getPackageByPackageId(iLicenses.get(i).getLicenseEntityId());
            // Names line up with the licences by index; an unknown package gives "".
            names[i] = pkg != null ? pkg.getName() : "";
        }
        return names;
    }

    /**
     * @return the cart itself (callers may clear it); at first the cart saved before a restart
     */
    public ArrayList<ROCart> getCartList() {
        if (!mCartLoaded) {
            mCartLoaded = true;
            try {
                // Each saved item is rebuilt from its package row, and items whose package is no
                // longer stored are dropped. Any malformed entry empties the whole cart.
                JSONArray saved = new JSONArray(getCartPreferences().getString(CART, "[]"));
                for (int i = 0; i < saved.length(); i++) {
                    JSONObject item = saved.getJSONObject(i);
                    Package pkg = getPackageByPackageId(item.getString("packageId"));
                    if (pkg != null) {
                        mCartList.add(new ROCart(pkg, null, item.getInt("planId"), item.getInt("priceId")));
                    }
                }
            } catch (JSONException e) {
                mCartList.clear();
            }
        }
        return mCartList;
    }

    private SharedPreferences getCartPreferences() {
        return MasterDataProvider.getContext().getSharedPreferences("Cart", Context.MODE_PRIVATE);
    }

    /** Saves the cart (package, plan and price of each item), so that it survives a restart. */
    private void saveCart() {
        JSONArray saved = new JSONArray();
        try {
            // Uses getCartList, so the stored cart is loaded before it is overwritten.
            for (ROCart cart : getCartList()) {
                saved.put(new JSONObject().put("packageId", cart.getPackage().getId())
                        .put("planId", cart.getSelectedPlanId()).put("priceId", cart.getSelectedPriceId()));
            }
        } catch (JSONException e) {
            return;
        }
        getCartPreferences().edit().putString(CART, saved.toString()).apply();
    }

    private int indexOfCart(ROCart iCart) {
        ArrayList<ROCart> carts = getCartList();
        for (int i = 0; i < carts.size(); i++) {
            // Entries match on package id alone; plan and price play no part here.
            if (carts.get(i).getPackage().getId().equals(iCart.getPackage().getId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * @return true when the package was in the cart already (nothing added); ScrBase and
     * FrmSearchContentResult refresh the cart badge on false
     */
    public boolean addCart(ROCart iCart) {
        if (indexOfCart(iCart) >= 0) {
            // Saved even though nothing changed. The existing entry keeps its plan and price;
            // updateCart is the way to change them.
            saveCart();
            return true;
        }
        // indexOfCart has loaded the saved cart by now, so adding straight to the field keeps the
        // saved items.
        mCartList.add(iCart);
        saveCart();
        return false;
    }

    public void addCart(ArrayList<ROCart> iCarts) {
        for (ROCart cart : iCarts) {
            // Packages already in the cart are skipped one by one, and the cart is saved after
            // each item.
            addCart(cart);
        }
    }

    public void updateCart(ROCart iCart) {
        int index = indexOfCart(iCart);
        if (index >= 0) {
            // Replaces the entry for the same package. If there is none, nothing is added, but the
            // cart is still saved.
            mCartList.set(index, iCart);
        }
        saveCart();
    }

    public void removeCart(ROCart iCart) {
        int index = indexOfCart(iCart);
        if (index >= 0) {
            mCartList.remove(index);
        }
        saveCart();
    }

    public void removeAllCart() {
        // Going through getCartList loads the saved cart first, so the save below writes an empty
        // array.
        getCartList().clear();
        saveCart();
    }

    public void resetLastTimeStamp() {
        MasterDataProvider.getInstance(null).resetTimeStamps();
    }

    /**
     * Makes iPackageId the current package for a preview; restoreCurrentPackageId undoes it.
     */
    public void setPreviewPackageId(String iPackageId) {
        LicenseSettings settings = LicenseSettings.getInstance();
        // Only the first preview saves the id, so nested previews restore the package that was in
        // use before any of them.
        if (mSavedPackageId == null) {
            mSavedPackageId = settings.getCurrentPackageId();
        }
        settings.setCurrentPackageId(iPackageId);
    }

    public void restoreCurrentPackageId() {
        if (mSavedPackageId != null) {
            LicenseSettings.getInstance().setCurrentPackageId(mSavedPackageId);
            // Besides restoring the id, this reloads that package's config, which
            // setPreviewPackageId never does.
            ConfigProvider.getInstance().loadPackageConfig(mSavedPackageId);
            mSavedPackageId = null;
        }
    }
}
