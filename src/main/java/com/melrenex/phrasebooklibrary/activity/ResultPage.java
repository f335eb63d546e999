/*
 * Shows the phrases of one category as a list and lets the user copy, favourite or play them.
 * onCreate reads the "catId" extra, wires the back and play-all buttons, then calls init, which
 * runs loadData to fill dataset from the pb table and attach MyAdapter. Each row view and its
 * buttons are tagged with the row's item id, which the favourite, sound and play-all handlers read
 * back. Long-pressing any of a row's three texts opens a copy dialog. Analytics start and stop are
 * reported on resume, pause and leave.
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
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melrenex.phrasebooklibrary.R;
import com.melrenex.phrasebooklibrary.data.Result;
import com.melrenex.phrasebooklibrary.manager.AppKeeper;
import com.melrenex.phrasebooklibrary.util.FavHistUtils;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.ArrayList;
import java.util.List;

public class ResultPage extends ListActivity {

	Context ctx;
	TextToSpeech talker;
	private LinearLayout myLinearLayout;
	boolean isPlayingAll;
	LinearLayout thisView;
	Boolean isPlaying;

	MediaPlayer mp;
	ClipData clip;
	/**
	 * Key under which this page's banner ad is added in onCreate and removed in onDestroy.
	 */
	final String className = "RESULT";

	ConnectivityManager conMgr;
	ClipboardManager clipboard;
	android.text.ClipboardManager clipboard_o;
	public ArrayList<String> playlist;

	/**
	 * Filled only by loadData; MyAdapter indexes it by row position, so its order is the list
	 * order.
	 */
	ArrayList<Result> dataset = new ArrayList<Result>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.result_page);
		ctx = this;
		// AppKeeper's managers are used right below, so they are checked against this activity
		// before any call.
		AppKeeper.checkManager(ResultPage.this);

		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}

		playlist = new ArrayList<String>();
		isPlayingAll = false;
		thisView = findViewById(R.id.containerR);
		AppKeeper.settingManager.addNumOfSearch();
		AppKeeper.adsManager.showIntAd(this);

		isPlaying = false;
		conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		clipboard = (ClipboardManager) this
				.getSystemService(Context.CLIPBOARD_SERVICE);

		GoogleAnalytics.getInstance(this).reportActivityStart(this);

		// The extra must be present; if getExtras() returns null this throws. The same value is
		// the page title and the category looked up in init.
		String cat = getIntent().getExtras().getString("catId");
		((TextView) findViewById(R.id.textView4)).setText(cat);

		findViewById(R.id.btn_back)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Reports the analytics stop before finish; onPause will report another
						// stop afterwards.
						onLeave();
						ResultPage.this.finish();

					}
				});
		findViewById(R.id.btn_playall)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Builds a fresh row view for each list position only to read its tag, the
						// item id, so playlist ends up with ids in list order.
						for (int i = 0; i < getListView().getCount(); i++) {
							v = getListView().getAdapter().getView(i, null,
									null);
							playlist.add(v.getTag().toString());
						}

						Log.d("playlist", playlist.toString());
						// v now holds the last row view built, or the clicked button itself when
						// the list is empty.
						AppKeeper.ttsManager.playAllSound(v, playlist);

					}
				});

		init();

		// Added after init so the banner is placed once the list has been set up.
		AppKeeper.adsManager.showBannerAd(className, thisView, 2);

	}

	/**
	 * Shows a two-item dialog titled with the text; choosing item 0 puts the text on the clipboard
	 * as plain text and shows a toast, while item 1 only closes the dialog.
	 */
	public void copy(final String text) {

		final CharSequence[] items = {
				getResources().getString(R.string.copy),
				getResources().getString(R.string.cancel), };

		AlertDialog.Builder builder = new AlertDialog.Builder(ResultPage.this);
		builder.setTitle(getResources().getString(R.string.copy) + " \"" + text
				+ "\"");

		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {

				if (item == 0) {
					clip = ClipData.newPlainText("copy", text);
					clipboard.setPrimaryClip(clip);

					Toast.makeText(ResultPage.this,
							getResources().getString(R.string.copy) + "OK",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		builder.show();
	}

	private void loadData(String cat) {
		// sqlEscapeString wraps the value in single quotes and doubles any quote inside it, so a
		// category such as O'Hare becomes 'O''Hare'.
		String strQ = "Select * from pb where cat = "
				+ DatabaseUtils.sqlEscapeString(String.valueOf(cat));
		if (strQ.length() >= 1) {
			Cursor cursor = AppKeeper.myDatabaseManager.runQuery(strQ);
			Log.d("cursor.getCount()", "count = " + cursor.getCount());
			// With no matching rows no adapter is set, so the list stays empty; the cursor is
			// closed in either case.
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				Result tmp;
				while (!cursor.isAfterLast()) {
					tmp = new Result();
					// Columns are looked up by name, so each of these columns must exist in pb for
					// getColumnIndex to return a valid index.
					tmp.setItemId(cursor.getString(cursor
							.getColumnIndex("id")));
					tmp.setCat(cursor.getString(cursor
							.getColumnIndex("cat")));
					tmp.setSubCat(cursor.getString(cursor
							.getColumnIndex("subcat")));
					tmp.setCatOrder(cursor.getString(cursor
							.getColumnIndex("catorder")));

					tmp.setLang1(cursor.getString(cursor
							.getColumnIndex("lang1")));
					tmp.setLang2(cursor.getString(cursor
							.getColumnIndex("lang2")));
					tmp.setLang2ph(cursor.getString(cursor
							.getColumnIndex("lang2ph")));

					dataset.add(tmp);

					cursor.moveToNext();
				}

				// simple_list_item_1 only satisfies the ArrayAdapter constructor;
				// MyAdapter.getView inflates result_row for every row itself.
				setListAdapter(new MyAdapter(ResultPage.this, // context
						android.R.layout.simple_list_item_1, // ID of row
																// template
						dataset));

			}
			cursor.close();

		}

	}

	public void init() {
		AppKeeper.checkManager(this.ctx);

		// The engine started here is released in onDestroy.
		talker = new TextToSpeech(getApplicationContext(), null);
		float scale = getResources().getDisplayMetrics().density;
		myLinearLayout = findViewById(R.id.linearLayout1);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 0, 0, 8);

		String catId = getIntent().getExtras().getString("catId");

		loadData(catId);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppKeeper.adsManager.removeAdViewFromParent(className, thisView);
		// talker is created in init, which onCreate always reaches first, so it is set here.
		talker.shutdown();

	}

	@Override
	public void onBackPressed() {
		onLeave();
		finish();
	}

	private void onLeave() {
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	public void onResume() {
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
		super.onResume();
	}

	@Override
	public void onPause() {
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		super.onPause();
	}

	/**
	 * Renders each Result in dataset as a result_row view with its texts, a favourite button and a
	 * sound button.
	 */
	private class MyAdapter extends ArrayAdapter<Result> {

		public MyAdapter(Context context, int resourceId, List<Result> objects) {
			super(context, resourceId, objects);

		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// A new row is inflated on every call and convertView is ignored, so the play-all loop
			// can call this with null arguments.
			View itemView = inflater.inflate(R.layout.result_row, null, false);

			// The item id tag is what the play-all handler collects into playlist.
			itemView.setTag(dataset.get(position).getItemId());

			// alternate the row background colour
			if (position % 2 == 1) {

				// Odd positions get bgColor1 and even ones bgColor2; position 0 uses bgColor2 and
				// position 1 uses bgColor1.
				itemView.setBackgroundColor(Color.parseColor(ctx.getResources()
						.getString(R.color.bgColor1)));

			} else {

				itemView.setBackgroundColor(Color.parseColor(ctx.getResources()
						.getString(R.color.bgColor2)));

			}

			TextView tv_lang1 = (TextView) itemView
					.findViewById(R.id.result_row_tv_lang1);
			TextView tv_lang2 = (TextView) itemView
					.findViewById(R.id.result_row_tv_lang2);
			TextView tv_lang2ph = (TextView) itemView
					.findViewById(R.id.result_row_tv_lang2ph);

			tv_lang1.setText(dataset.get(position).getLang1());
			// Each text view's tag holds its own text, so the shared long-click code copies
			// exactly what was pressed.
			tv_lang1.setTag(dataset.get(position).getLang1());

			tv_lang2.setText(dataset.get(position).getLang2());
			tv_lang2.setTag(dataset.get(position).getLang2());

			tv_lang2ph.setText(dataset.get(position).getLang2ph());
			tv_lang2ph.setTag(dataset.get(position).getLang2ph());

			tv_lang1.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					copy(v.getTag().toString());
					// Returning false reports the long click as unhandled.
					return false;
				}
			});
			tv_lang2.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					copy(v.getTag().toString());
					return false;
				}
			});
			tv_lang2ph.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					copy(v.getTag().toString());
					return false;
				}
			});

			Button fav = itemView.findViewById(R.id.rbtn_fav);
			fav.setTag(dataset.get(position).getItemId());
			// The starting icon follows the favourites list: btn_fav2 if the id is in it, btn_fav1
			// if not.
			if (FavHistUtils.ifExistInList(dataset.get(position).getItemId())) {
				fav.setBackgroundResource(R.drawable.btn_fav2);
			} else {
				fav.setBackgroundResource(R.drawable.btn_fav1);
			}

			fav.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					// After addFav, the icon is set from a fresh membership check rather than
					// assumed, so it matches whatever the list now holds.
					FavHistUtils.addFav(v.getTag().toString());
					if (FavHistUtils.ifExistInList(v.getTag().toString())) {
						Log.d("fav", "y");
						v.setBackgroundResource(R.drawable.btn_fav2);
					} else {
						Log.d("fav", "n");
						v.setBackgroundResource(R.drawable.btn_fav1);

					}

				}
			});

			Button sound = itemView.findViewById(R.id.rbtn_sound);
			sound.setTag(dataset.get(position).getItemId());
			sound.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					// The row's item id, not its text, is passed to the text-to-speech manager.
					AppKeeper.ttsManager.playSound(v.getTag().toString());

				}
			});

			return itemView;
		}

	}

}
