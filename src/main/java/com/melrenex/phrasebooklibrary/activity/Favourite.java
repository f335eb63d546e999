/*
 * Shows the user's favourite phrases as a list. onCreate reads the stored favourite ids from
 * FavHistUtils, loads the matching rows from the pb table through AppKeeper's database manager,
 * and places them into dataset in the stored order. The id list and dataset are kept side by side:
 * a deletion in edit mode removes the entry from both and hands the shortened id list back to
 * FavHistUtils. Each row, built by the inner adapter, offers copy on long press, a favourite
 * toggle and sound playback, and the lifecycle methods report start and stop to Google Analytics.
 */
package com.melrenex.phrasebooklibrary.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melrenex.phrasebooklibrary.R;
import com.melrenex.phrasebooklibrary.data.Result;
import com.melrenex.phrasebooklibrary.manager.AppKeeper;
import com.melrenex.phrasebooklibrary.util.FavHistUtils;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Favourite Activity
 */
public class Favourite extends ListActivity {
    android.text.ClipboardManager clipboard_o;
    /**
     * Fetched from the system on the first copy and reused afterwards.
     */
    ClipboardManager clipboard;
    ClipData clip;
    /**
     * Favourite item ids as returned by FavHistUtils.getFavourite; their order fixes the display
     * order, and the list must stay in step with dataset when entries are deleted.
     */
    ArrayList<String> list;
    /**
     * Rows currently shown, one Result per favourite id found in the database, in the same order
     * as list.
     */
    List<Result> dataset = new ArrayList<Result>();
    TextView favTitle;
    /**
     * When true, tapping a row offers deletion; the edit button toggles it.
     */
    private boolean editMode = false;
    Context ctx = this;
    /**Name of class*/
    private final String LOG_TAG = "Favourite";

    /**Delete Favorite Dialog*/
    public void deleteFavDialogue(final int position){
        // The delete entry comes first, so which == 0 in the click handler means delete and 1
        // means cancel.
        final CharSequence[] items = {getResources().getString(R.string.delete), getResources().getString(R.string.cancel)};
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle(getResources().getString(R.string.delete)+" \""+ this.dataset.get(position).getLang1()+"\"");

        ad.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                if (which == 0)
                {
                    // The id's position in list is looked up before dataset.remove, because
                    // afterwards position no longer refers to this entry; the two positions can
                    // differ when some stored ids had no database row.
                    int index = list.indexOf(dataset.get(position).getItemId());
                    dataset.remove(position);
                    // A new adapter is set so the list view redraws from the shortened dataset.
                    setListAdapter(new MyAdapter(Favourite.this, android.R.layout.simple_list_item_1, dataset));
                    // index is an int, so this removes by position rather than by value.
                    list.remove(index);
                    // The remaining ids are handed to FavHistUtils.deleteFav.
                    FavHistUtils.deleteFav(list);

                }

            }
        });
        ad.show();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Outside edit mode a tap does nothing; copying and the other actions sit on the row's own
        // views.
        if (this.editMode){
            deleteFavDialogue(position);
        }
    }

    /**Show dataset to favorite listview*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favorite) ;
        // Runs before FavHistUtils and AppKeeper.myDatabaseManager are used below.
        AppKeeper.checkManager(this.ctx);
        editMode = false;
        ActionBar actionBar = getActionBar();
        if (actionBar != null){
            actionBar.hide();
        }
        favTitle = findViewById(R.id.ftv_1);

        GoogleAnalytics.getInstance(this).reportActivityStart(this);

        Button btn_back = findViewById(R.id.fbtn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        final Button btn_edit = findViewById(R.id.fbtn_edit);
        btn_edit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each press flips edit mode and swaps the button image and the title to match;
                // while editing, the title shows the delete label followed by a star.
                if (!editMode){
                    editMode = true;
                    btn_edit.setBackgroundResource(R.drawable.btn_done);
                    favTitle.setText(getResources().getString(R.string.delete)+" ★");
                }
                else{
                    editMode = false;
                    btn_edit.setBackgroundResource(R.drawable.btn_edit);
                    favTitle.setText(getResources().getString(R.string.favourite));
                }
            }
        });


        list = FavHistUtils.getFavourite();
        // ArrayList.toString gives "[12, 7]" for ids 12 and 7; swapping the brackets yields "(12,
        // 7)" for the SQL IN clause below.
        String list2 = list.toString();
        list2 = list2.replace("[","(").replace("]",")");

        // With no favourites, an empty adapter is shown and the database is not queried.
        if (list.size()==0){
            setListAdapter(new ArrayAdapter<String>(ctx, android.R.layout.simple_list_item_1, new ArrayList<String>()));
        }
        else
        {
            // Ids go into the query as they appear in the string, unquoted; without ORDER BY the
            // rows come back in the database's own order, not the favourite order.
            String query_1="SELECT * FROM pb WHERE id in "+list2;
            Cursor cursor_1 = AppKeeper.myDatabaseManager.runQuery(query_1);

            // If none of the ids matches a row, no adapter is set here.
            if (cursor_1.getCount()>0) {
                // Sized to the id list, with one slot per stored favourite; slots for ids without
                // a matching row stay null.
                Result[] result = new Result[list.size()];

                cursor_1.moveToFirst();
                while(!cursor_1.isAfterLast())
                {
                    Result r =new Result();
                    r.setItemId(cursor_1.getString(cursor_1.getColumnIndex("id")));
                    r.setCat(cursor_1.getString(cursor_1.getColumnIndex("cat")));
                    r.setSubCat(cursor_1.getString(cursor_1.getColumnIndex("subcat")));
                    r.setCatOrder(cursor_1.getString(cursor_1.getColumnIndex("catorder")));
                    r.setLang1(cursor_1.getString(cursor_1.getColumnIndex("lang1")));
                    r.setLang2(cursor_1.getString(cursor_1.getColumnIndex("lang2")));
                    r.setLang2ph(cursor_1.getString(cursor_1.getColumnIndex("lang2ph")));

                    // keep the order in which the favourites were stored
                    result[list.indexOf(r.getItemId())] = r;

                    cursor_1.moveToNext();
                }
                // For example, with list ["12","7","30"] and only rows 12 and 30 found, result is
                // [r12, null, r30] before this call.
                result = AppKeeper.myDatabaseManager.removeNullValueFromArray(result);
                Collections.addAll(dataset, result);

                setListAdapter(new MyAdapter(this, android.R.layout.simple_list_item_1, dataset));
            }
            // Within this branch the cursor is closed whether or not rows were found.
            cursor_1.close();
        }

    }
    @Override
    public void onStop() {
        // Analytics start is reported in onCreate and onResume, and stop in onPause and onStop.
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        super.onStop();
    }
    @Override
    public void onResume() {
        GoogleAnalytics.getInstance(this).reportActivityStart(this);

        super.onResume();
        Log.d(LOG_TAG, "onResume");
    }
    @Override
    public void onPause() {
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        super.onPause();
    }
    @Override
    public void onBackPressed() {

            super.onBackPressed();
    }
    public void copy(final String text ){
        // Copy comes first, so which == 0 means the user chose to copy.
        final CharSequence[] items = {getResources().getString(R.string.copy), getResources().getString(R.string.cancel)};
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle(getResources().getString(R.string.copy)+" \""+ text+"\"");

        ad.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                if (which == 0)
                {

                    if (clipboard == null) {
                        clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    }
                    clip = ClipData.newPlainText("copy", text);
                    clipboard.setPrimaryClip(clip);

                    // The toast shows the copy label with "OK" appended directly, with no space
                    // between them.
                    Toast.makeText(Favourite.this, getResources().getString(R.string.copy)+"OK", Toast.LENGTH_SHORT).show();

                }

            }
        });
        ad.show();
    }

    /**Adapter to show favourite rows*/
    private class MyAdapter extends ArrayAdapter<Result>
    {

        public MyAdapter(Context context, int textViewResourceId, List<Result> objects){
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A fresh row is inflated on each call; convertView is not used.
            LayoutInflater inflater = (LayoutInflater)
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View row = inflater.inflate(R.layout.result_row, null, false);
            row.setTag(dataset.get(position).getItemId());
            // Rows alternate background: position 0 gets bgColor2, position 1 gets bgColor1, and
            // so on; the colour resources are read as strings and parsed with Color.parseColor.
            if (position % 2 == 1){
                row.setBackgroundColor(Color.parseColor(ctx.getResources().getString(R.color.bgColor1)));
            }
            else{
                row.setBackgroundColor(Color.parseColor(ctx.getResources().getString(R.color.bgColor2)));
            }
            TextView tv1 = row.findViewById(R.id.result_row_tv_lang1);
            TextView tv2 = row.findViewById(R.id.result_row_tv_lang2);
            TextView tv3 = row.findViewById(R.id.result_row_tv_lang2ph);

            tv1.setText(dataset.get(position).getLang1());
            // Each text is also stored as the view's tag, which the long-press handlers read to
            // know what to copy.
            tv1.setTag(dataset.get(position).getLang1());
            tv2.setText(dataset.get(position).getLang2());
            tv2.setTag(dataset.get(position).getLang2());

            tv3.setText(dataset.get(position).getLang2ph());
            tv3.setTag(dataset.get(position).getLang2ph());

            tv1.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    copy(v.getTag().toString());
                    // Returning false leaves the long press unconsumed, so other long-click
                    // handling on the view can still run.
                    return false;
                }
            });
            tv2.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    copy(v.getTag().toString());
                    return false;
                }
            });
            tv3.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    copy(v.getTag().toString());
                    return false;
                }
            });


            Button ibtn_fav = row.findViewById(R.id.rbtn_fav);
            ibtn_fav.setTag(dataset.get(position).getItemId());
            // The star image shows whether the id is currently in the favourite list, which can
            // change after a deletion on this screen.
            if (FavHistUtils.ifExistInList(dataset.get(position).getItemId())){
                ibtn_fav.setBackgroundResource(R.drawable.btn_fav2);
            }
            else{
                ibtn_fav.setBackgroundResource(R.drawable.btn_fav1);
            }
            ibtn_fav.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // The image is chosen from the list's state after addFav returns, so it
                    // follows whatever addFav did to the id's membership.
                    FavHistUtils.addFav(v.getTag().toString());

                    if (FavHistUtils.ifExistInList(v.getTag().toString())){
                        v.setBackgroundResource(R.drawable.btn_fav2);
                    }
                    else{
                        v.setBackgroundResource(R.drawable.btn_fav1);
                    }

                }
            });
            Button ibtn_sound = row.findViewById(R.id.rbtn_sound);
            ibtn_sound.setTag(dataset.get(position).getItemId());

            ibtn_sound.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                     // playSound receives the item id, not the displayed text.
                     AppKeeper.ttsManager.playSound(v.getTag().toString());
                }
            });

            return row;
        }

    }
}
