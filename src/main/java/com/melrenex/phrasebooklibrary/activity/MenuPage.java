/*
 * Shows the settings menu: which items it lists comes from a config flag, each row is given an
 * icon and a string tag, and a tap is dispatched by that tag. Its actions open favourites or
 * acknowledgements, switch to Chinese, contact, share, rate, or start the remove-ads purchase.
 * Purchasing runs in two steps: showIAP asks AppKeeper.iapManager for products, and the answer
 * comes back through iAPCallback, which moves to the UI thread before starting a purchase for each
 * product it gets. Analytics start and stop are reported around the visible lifetime.
 */
package com.melrenex.phrasebooklibrary.activity;

import android.app.ActionBar;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.util.Consumer;

import com.android.billingclient.api.SkuDetails;
import com.melrenex.phrasebooklibrary.R;
import com.melrenex.phrasebooklibrary.manager.AppKeeper;
import com.melrenex.phrasebooklibrary.util.ContactUtils;
import com.melrenex.phrasebooklibrary.util.LogUtils;
import com.melrenex.phrasebooklibrary.util.RateUtils;
import com.melrenex.phrasebooklibrary.util.ShareUtils;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.List;

public class MenuPage extends ListActivity  {

    private final String LOG_TAG = "MenuPage";
    Context ctx;
    String [] menuItems;
    /**
     * Receives the product list from getProducts; a null list does nothing, and a list of two
     * products starts two purchase flows, one per entry, in list order.
     */
    Consumer<List<SkuDetails>> iAPCallback = new Consumer<List<SkuDetails>> (){

        @Override
        public void accept(final List<SkuDetails> skuDetailsList) {
            LogUtils.log(LOG_TAG,
                    "iAPCallback");
            // The purchase flow is started with this activity, so the work is posted to the UI
            // thread rather than run on whichever thread delivered the list.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    LogUtils.log(LOG_TAG,
                            "iAPCallback run");
                    if (skuDetailsList != null) {
                       LogUtils.log(LOG_TAG,
                               "skuDetailsList.size()=" + skuDetailsList.size());
                        for (int i = 0; i < skuDetailsList.size(); i++) {
                           LogUtils.log(LOG_TAG,
                                   i + "-" +
                                           skuDetailsList.get(i));
                            AppKeeper.iapManager.purchase(MenuPage.this,
                                    skuDetailsList.get(i));
                        }
                    }
                }
            });
        }

    };

    /** Called when the activity is first created.*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menupage);
        ctx = MenuPage.this;
        AppKeeper.checkManager(this);
        ActionBar bar  = getActionBar();
        if(bar != null){
            bar.hide();
        }
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        menuItems = getMenuItemsArray();

        setListAdapter(new MyAdapter(this,android.R.layout.simple_list_item_1,R.id.mrtv,menuItems));
        Button backBtn = findViewById(R.id.mbtn_back);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The back button shows an interstitial before closing, unlike the system back key
                // handled in onBackPressed.
                AppKeeper.adsManager.showInterstitial();
                finish();
            }
        });
    }

    /**
     * The same config flag also decides in getView whether the Chinese language row is drawn, so
     * the two must agree on the key.
     */
    private String[] getMenuItemsArray() {
        if (AppKeeper.configManager.getBoolean("app.menu.chineseLanguage")) {
            return getResources().getStringArray(R.array.menuitems1);
        } else {
            return getResources().getStringArray(R.array.menuitems2);
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Dispatch goes by the tag getView set, not by position or display text, so reordering the
        // array or translating strings does not change which action runs.
        if(v.getTag().equals("favourite")){
            Intent intent = new Intent(MenuPage.this,Favourite.class);
            startActivity(intent);
        } else if(v.getTag().equals("removeads")){
            showIAP();
        } else if(v.getTag().equals("chineselanguage")){
            AppKeeper.settingManager.setChineseLanguage(MenuPage.this);
        } else if(v.getTag().equals("contact")){
            ContactUtils.contact(MenuPage.this);
        } else if (v.getTag().equals("share")) {
            ShareUtils.shareApp(MenuPage.this);
        } else if(v.getTag().equals("rate")){
            RateUtils.rate(MenuPage.this);
        } else if(v.getTag().equals("acknowledgement")){
            Intent intent = new Intent(this,Ack.class);
            startActivity(intent);
        }
    }

    private class MyAdapter extends ArrayAdapter<String> {

        public MyAdapter(Context context, int resource, int textViewResourceId, String[] objects) {
            super(context, resource, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View row = inflater.inflate(R.layout.menu_row, parent, false);
            ImageView imgView = row.findViewById(R.id.miv1);
            TextView txtView = row.findViewById(R.id.mrtv);
            // Each item is matched by comparing its text with the string resources, and the row is
            // tagged with a fixed word that onListItemClick reads.
            if(menuItems[position].equals(getResources().getString(R.string.favourite))){
                imgView.setImageResource(R.drawable.btn_fav_m);
                txtView.setText(getResources().getString(R.string.favourite));
                row.setTag("favourite");
            } else if(menuItems[position].equals(getResources().getString(R.string.removeAds))){
                imgView.setImageResource(R.drawable.btn_ads);
                txtView.setText(getResources().getString(R.string.removeAds));
                row.setTag("removeads");
            } else if (AppKeeper.configManager.getBoolean("app.menu.chineseLanguage") &&
                    menuItems[position].equals(getResources().getString(R.string.chineseLanguage))) {
                imgView.setImageResource(R.drawable.btn_lang);
                txtView.setText(getResources().getString(R.string.chineseLanguage));
                row.setTag("chineselanguage");
            } else if(menuItems[position].equals(getResources().getString(R.string.contact))){
                imgView.setImageResource(R.drawable.btn_email);
                txtView.setText(getResources().getString(R.string.contact));
                row.setTag("contact");
            } else if (menuItems[position].equals(getResources().getString(R.string.share))) {
                imgView.setImageResource(R.drawable.btn_share_m);
                txtView.setText(getResources().getString(R.string.share));
                row.setTag("share");
            } else if(menuItems[position].equals(getResources().getString(R.string.rate))){
                imgView.setImageResource(R.drawable.btn_rate);
                txtView.setText(getResources().getString(R.string.rate));
                row.setTag("rate");
            } else if(menuItems[position].equals(getResources().getString(R.string.acknowledgement))){
                imgView.setImageResource(R.drawable.btn_ack_m);
                txtView.setText(getResources().getString(R.string.acknowledgement));
                row.setTag("acknowledgement");
            } else {
                // Text that matches no known entry gets a bare empty View instead of a menu_row,
                // carrying no tag.
                return new View(ctx);// unknown menu item
            }
            return row;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void showIAP() {
        // Results arrive later through iAPCallback, not as a return value.
        AppKeeper.iapManager.getProducts(this, iAPCallback);
    }

    @Override
    public void onStop() {
        // Paired with the start report in onResume so analytics sees each time the menu becomes
        // visible and hidden.
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        super.onStop();
    }

    @Override
    public void onResume() {
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Closes the menu straight away, without the interstitial the on-screen back button shows.
        finish();
    }

}
