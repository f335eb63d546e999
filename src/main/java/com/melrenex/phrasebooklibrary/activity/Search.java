/*
 * Lets the user search phrasebook entries while typing and lists the matches, with rows that can
 * be copied, added to favourites or played aloud. Text changes go through prepareToSearch, which
 * starts a Searching task only after about a second without further typing. Submitting the query
 * starts a task at once. Each task runs search() off the main thread, which clears the shared
 * result lists and fills them through resultFromDb and loadData in up to three query passes.
 * afterSearch then passes the rows to updateList and a new MyAdapter, but only while the task's
 * query still equals searchWord.
 */
package com.melrenex.phrasebooklibrary.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.melrenex.phrasebooklibrary.R;
import com.melrenex.phrasebooklibrary.data.Result;
import com.melrenex.phrasebooklibrary.manager.AppKeeper;
import com.melrenex.phrasebooklibrary.util.FavHistUtils;
import com.melrenex.phrasebooklibrary.util.RateUtils;
import com.melrenex.phrasebooklibrary.util.SearchUtils;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Search extends ListActivity {

    /**
     * Latest query text, written on the main thread. The background pass loop and afterSearch both
     * compare against it to tell whether a search is still current.
     */
    String searchWord="";
    ProgressDialog progress;
    /**
     * Ordering flags read by updateList; search() resets both to false before every run.
     */
    boolean lang2First,related_lang2First;
    LinearLayout thisView;
    Context ctx;
    /**
     * Time of the latest text change or submit, checked by the delayed runnable in
     * prepareToSearch.
     */
    Date lastEnteredDate;
    /**
     * Ids already loaded during the current search. Passes 2 and 3 exclude them, so a row matched
     * by more than one column is listed once.
     */
    ArrayList<String> notInList = new ArrayList<String>();
    /**
     * Rows collected by loadData for the current search. The per-language lists reach it only
     * through the merging in updateList.
     */
    ArrayList<Result> dataset = new ArrayList<Result>();
    ArrayList<Result> dataset_lang1 = new ArrayList<Result>();
    ArrayList<Result> dataset_lang2 = new ArrayList<Result>();
    ArrayList<Result> dataset_lang1_related = new ArrayList<Result>();
    ArrayList<Result> dataset_lang2_related = new ArrayList<Result>();
    String lastEnteredWord;
    boolean wordSearch=true;
    android.text.ClipboardManager clipboard_o;
    ClipboardManager clipboard;
    ClipData clip;

    SearchView searchBar ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);
        // Kept in a field because copy() writes the chosen text to this clipboard.
        clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        AppKeeper.checkManager(this.ctx);
        ActionBar actionBar=getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        this.thisView = findViewById(R.id.containerS);
        this.ctx = this;
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        Button btnBack = findViewById(R.id.shbtn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        searchBar = findViewById(R.id.searchView1);
        // Expanded up front so the search field is open without a tap.
        searchBar.onActionViewExpanded();
        searchBar.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String text) {
                searchBar.clearFocus();
                lastEnteredDate = new Date();
                lastEnteredWord = text;
                searchWord=text;
                // Submit skips the one-second wait and searches immediately.
                new Searching(ctx).execute(searchWord);
                wordSearch=false;
                return false;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                lastEnteredDate = new Date();
                lastEnteredWord = text;
                searchWord=text;
                // Each change schedules a delayed check, so in a burst of typing only the last
                // change actually searches.
                prepareToSearch(searchWord);
                wordSearch=false;
                return true;
            }
        });
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Any scroll state change takes focus away from the search field.
                if(searchBar.hasFocus())
                    searchBar.clearFocus();
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            }


        });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                // The menu key opens MenuPage and consumes the event; every other key falls
                // through to the default handling.
                startActivity(new Intent(this,MenuPage.class));

                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }
    public void hideSoftKeyboard(View v){
        InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Merges the per-language lists into dataset and installs a new adapter. search() fills only
     * dataset and leaves the per-language lists empty. With all four lists empty, the else branch
     * changes nothing, so the adapter shows exactly the rows loadData gathered. Each per-language
     * list counts only when it holds more than one row.
     */
    protected void updateList(){

        if((dataset_lang1.size()==1
                && dataset_lang2.size()==1)
        ){
            dataset.clear();
        }else
        if(lang2First ){

            // With lang2First set, lang1 rows are appended after lang2 rows and dataset is pointed
            // at dataset_lang2 itself.
            if(dataset_lang1.size()>1 ){dataset_lang2.addAll(dataset_lang1);}
            if(dataset_lang2.size()>1){dataset =dataset_lang2;}else{dataset.clear();}

        }else{
            if(dataset_lang1.size()==1){
                dataset_lang1.clear();                        }

            if(dataset_lang2.size()>1){dataset_lang1.addAll(dataset_lang2);}
            if(dataset_lang1.size()>1){dataset =dataset_lang1;}
        }

        //load related
        if(related_lang2First ){
            // Related rows go after the main ones, with related_lang2First choosing which language
            // comes first.
            if(dataset_lang2_related.size()>1){ dataset.addAll(dataset_lang2_related);}
            if(dataset_lang1_related.size()>1){ dataset.addAll(dataset_lang1_related);};
        }else{
            if(dataset_lang1_related.size()>1){ dataset.addAll(dataset_lang1_related);};
            if(dataset_lang2_related.size()>1){ dataset.addAll(dataset_lang2_related);}
        }
        // the adapter reads its own copy: the next search refills the activity's lists in the background
        setListAdapter(new MyAdapter(this,android.R.layout.simple_list_item_1,new ArrayList<Result>(dataset)));
    }

    /**
     * Shows a two-entry dialog titled with the text. Choosing the first entry puts copyText on the
     * clipboard as plain text.
     */
    public void copy(final String copyText){

        List<CharSequence> copyItems = new ArrayList<CharSequence>();
        copyItems.add(getResources().getString(R.string.copy));
        copyItems.add(getResources().getString(R.string.cancel));
        final CharSequence[] items = copyItems.toArray(new CharSequence[0]);
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getResources().getString(R.string.copy)+" \""+copyText+"\"").setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Index 0 is the copy entry. Index 1 (cancel) only closes the dialog.
                if (which == 0) {
                    Search.this.clip = ClipData.newPlainText("copy",copyText);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(Search.this, getResources().getString(R.string.copy)+ "OK", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();  // show it
        alertDialog.show();
    }

    /**
     * Runs one search per execute() call. The progress dialog opens before the background work and
     * closes after the results are handed to afterSearch.
     */
    public class Searching extends AsyncTask<String,Void,String> {
        private Context context;
        ProgressDialog prog;

        public Searching(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... params) {
            // Only the first parameter is used, and it is returned so onPostExecute can check
            // whether this query is still the current one.
            String qs = params[0];
            search(qs);
            return qs;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is stored both in the shared activity field and in this task.
            progress = prog = new ProgressDialog(Search.this);
            progress.setTitle(getResources().getString(R.string.loadingTitle)+" ...");
            progress.show();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            afterSearch(s);
            // Dismisses this task's own dialog rather than the shared field, so overlapping tasks
            // each close the dialog they opened.
            prog.dismiss();
            if(searchBar.hasFocus())
                searchBar.clearFocus();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Debounces typing. For example, with changes at t=0 ms and t=500 ms, the first runnable fires
     * at 1000 ms and sees diff=500, so it does nothing. The second fires at 1500 ms and sees
     * diff=1000, so it searches for the latest searchWord.
     */
    private void prepareToSearch(String query){
        searchWord=query;
        // The Handler is created here on the main thread, so the runnable and the task launch also
        // run on it.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                Date d = new Date();
                long diff = d.getTime() - lastEnteredDate.getTime();
                // The threshold sits one millisecond under the delay, so the runnable for the
                // latest change still qualifies even when the two clocks differ slightly.
                if(diff >= 999) {
                    new Searching(ctx).execute(searchWord);
                }
            }
        }, 1000);
    }
    /**
     * Runs on the background thread. It clears all result state, then runs passes 1 to 3 until
     * dataset holds at least 30 rows. For example, if pass 1 gives 12 rows, pass 2 runs with limit
     * 48; if that adds 20, the count is 32 and pass 3 is skipped. Empty input leaves every list
     * empty.
     */
    private void search(String word){
        notInList.clear();
        dataset.clear();
        dataset_lang1.clear();
        dataset_lang2.clear();
        dataset_lang1_related.clear();
        dataset_lang2_related.clear();
        lang2First=false;
        related_lang2First=false;
        int maxResultCount=30;//max result on screen
        if(!word.equals("")){
            int maxSession =3;
            int session=1;
            int currResultCount=0;
            // Also stops between passes once the user has typed something else, abandoning passes
            // for an outdated query.
            while(currResultCount < maxResultCount && session <=maxSession  && word.equals(searchWord)){
                resultFromDb(word,session,currResultCount);
                session++;
                currResultCount=dataset.size();
            }
        }
    }

    /**
     * Results from a task whose query was replaced meanwhile are not shown.
     */
    private void afterSearch(String s){
        if(s.equals(searchWord))
            updateList();
    }
    /**
     * Builds the SQL for one pass and loads its rows. The limit is 60 minus the rows already held:
     * after 12 rows, for example, the limit is 48.
     */
    private void resultFromDb(String word, int session, int currentCount){
        int maxResultCount=60;
        int limitCount = maxResultCount-currentCount;
        String fmt="";
        // Single quotes are doubled so the text stays inside the quoted LIKE pattern, and the text
        // is lowercased.
        String txt=word.replace("'","''").toLowerCase();
        // ArrayList.toString gives "[5, 9]", which becomes "(5, 9)" for the NOT IN list.
        String notInList_str = notInList.toString().replace("[","(").replace("]",")");
        switch (session){
            case 1:{
                // Pass 1 matches lang1 entries that start with the text.
                fmt="SELECT * FROM pb where lang1 like '"+txt+"%'";
                fmt=fmt+" LIMIT "+limitCount;
            }break;
            case 2:{
                // Passes 2 and 3 match the text anywhere in lang2 and then in lang2ph, leaving out
                // ids found earlier.
                fmt="SELECT * FROM pb where lang2 like '%"+txt+"%'" +
                        " and id not in "+notInList_str;
                fmt=fmt+" LIMIT "+limitCount;
            }break;
            case 3:{
                fmt="SELECT * FROM pb where lang2ph like '%"+txt+"%'" +
                        " and id not in "+notInList_str;
                fmt=fmt+" LIMIT "+limitCount;
            }break;
        }
        loadData(fmt,session);

    }
    /**
     * Appends every cursor row to dataset as a Result and records its id in notInList for the
     * later passes.
     */
    private void loadData(String sql, int session) {
        // A session number outside 1 to 3 leaves the SQL empty, so no query runs.
        if(sql.length()>=1){
            Cursor c = AppKeeper.myDatabaseManager.runQuery(sql);
            int itemcount = c.getCount();
            if(itemcount > 0) {
                String rsl1 = "";
                String rsl2 = "";
                String rsl2ph = "";
                c.moveToFirst();
                String id;
                String catnm;
                String subcat;
                String catorder;
                Result result;
                while (!c.isAfterLast()) {
                    result = new Result();

                    id = c.getString(c.getColumnIndex("id"));
                    catnm = c.getString(c.getColumnIndex("cat"));
                    subcat = c.getString(c.getColumnIndex("subcat"));
                    catorder = c.getString(c.getColumnIndex("catorder"));
                    rsl1 = c.getString(c.getColumnIndex("lang1"));
                    rsl2 = c.getString(c.getColumnIndex("lang2"));
                    rsl2ph = c.getString(c.getColumnIndex("lang2ph"));

                    result.setItemId(id);
                    result.setCat(catnm);
                    result.setSubCat(subcat);
                    result.setCatOrder(catorder);
                    result.setLang1(rsl1);
                    result.setLang2(rsl2);
                    result.setLang2ph(rsl2ph);
                    dataset.add(result);

                    notInList.add(c.getString(c.getColumnIndex("id")));

                    c.moveToNext();
                }
            }
            c.close();
        }
    }
    /**
     * Every resume reports the start to analytics and gives RateUtils a chance to prompt for a
     * rating.
     */
    @Override
    public void onResume() {
        super.onResume();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        RateUtils.promptRate(this.ctx);
    }

    @Override
    public void onPause() {
        // Both onPause and onStop report the activity stop.
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        super.onPause();
    }

    @Override
    public void onBackPressed(){
        Log.d("onBackPressed","onBackPressed");
        finish();
    }
    @Override
    public void onStop(){
        GoogleAnalytics.getInstance(this).reportActivityStop(this);

        super.onStop();
    }
    public static class ViewHolder{
        TextView textView;
    }

    /**
     * Builds each result row from its Result, with long-click copy, a favourite toggle, a sound
     * button and highlighting of the current query.
     */
    private class MyAdapter extends ArrayAdapter<Result>{
        public MyAdapter(Context context, int textViewResourceId, List<Result>objects){
            super(context,textViewResourceId,objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView ;
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call; convertView is not reused.
            rowView = inflater.inflate(R.layout.result_row,null,false);
            rowView.setTag(getItem(position).getItemId());
            // Even positions get bgColor1 and odd positions get bgColor2. Both colours are read as
            // strings and parsed.
            if(position % 2 == 0){
                rowView.setBackgroundColor(Color.parseColor(ctx.getResources().getString(R.color.bgColor1)));
            }
            else{
                rowView.setBackgroundColor(Color.parseColor(ctx.getResources().getString(R.color.bgColor2)));
            }

            //text
            TextView text_lang1 = rowView.findViewById(R.id.result_row_tv_lang1);
            TextView text_lang2 = rowView.findViewById(R.id.result_row_tv_lang2);
            TextView text_lang2ph = rowView.findViewById(R.id.result_row_tv_lang2ph);


            text_lang1.setText(getItem(position).getLang1());
            // Each text view carries its own text as a tag, so its long-click listener copies
            // exactly what that view shows.
            text_lang1.setTag(getItem(position).getLang1());
            text_lang2.setText(getItem(position).getLang2());
            text_lang2.setTag(getItem(position).getLang2());
            text_lang2ph.setText(getItem(position).getLang2ph());
            text_lang2ph.setTag(getItem(position).getLang2ph());


            //long click to copy
            text_lang1.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    copy(v.getTag().toString());
                    // Returns false, leaving the long-click unconsumed.
                    return false;
                }
            });
            text_lang2.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    copy(v.getTag().toString());
                    return false;
                }
            });
            text_lang2ph.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    copy(v.getTag().toString());
                    return false;
                }
            });


            //click to fav list
            Button btnFavoriteList=rowView.findViewById(R.id.rbtn_fav);
            btnFavoriteList.setTag(getItem(position).getItemId());
            // The icon starts as btn_fav2 when the id is already in the list and btn_fav1
            // otherwise.
            if(FavHistUtils.ifExistInList(getItem(position).getItemId())){
                btnFavoriteList.setBackgroundResource(R.drawable.btn_fav2);
            }
            else btnFavoriteList.setBackgroundResource(R.drawable.btn_fav1);
            btnFavoriteList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FavHistUtils.addFav(v.getTag().toString());
                    // Membership is checked again after addFav, so the icon shows the list's
                    // actual state after the call.
                    if(FavHistUtils.ifExistInList(v.getTag().toString())) {
                        v.setBackgroundResource(R.drawable.btn_fav2);
                    }
                    else {
                        v.setBackgroundResource(R.drawable.btn_fav1);
                    }
                }
            });

            Button btnSound=rowView.findViewById(R.id.rbtn_sound);
            btnSound.setTag(getItem(position).getItemId());
            btnSound.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppKeeper.ttsManager.playSound(v.getTag().toString());
                }
            });


            // Marks the current searchWord in all three texts.
            SearchUtils.setHighLightedText(ctx, text_lang1, searchWord);
            SearchUtils.setHighLightedText(ctx, text_lang2, searchWord);
            SearchUtils.setHighLightedText(ctx, text_lang2ph, searchWord);
            return rowView;
        }

    }

}
