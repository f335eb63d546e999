/*
 * Shows the home screen: a list of phrase categories read from the categories string array, each
 * row drawn with its own icon, plus buttons that open the menu, favourites and search screens.
 * Tapping a category starts ResultPage with the category name in the catId extra, shortening a few
 * names on the way. The adapter and the click handler both index that same array by list position,
 * so the row a user sees and the id that is sent stay in step only while both read it. Each time
 * the screen resumes it calls RateUtils.promptRate.
 */
package com.melrenex.phrasebooklibrary.activity;

import android.app.ActionBar;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melrenex.phrasebooklibrary.R;
import com.melrenex.phrasebooklibrary.manager.AppKeeper;
import com.melrenex.phrasebooklibrary.util.RateUtils;
import com.google.android.gms.analytics.GoogleAnalytics;

public class FirstView extends ListActivity {
	LinearLayout thisView;
	Context ctx;
	Handler mHandler;
	public static class ViewHolder {
		TextView textView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppKeeper.checkManager(ctx);
		setContentView(R.layout.activity_main);

		ActionBar bar = getActionBar();
		if (bar != null) {
			bar.hide();
		}

		thisView = findViewById(R.id.containerS);
		// ctx is read later by the list adapter and by onResume, so it must hold this activity
		// from here on.
		ctx = this;
		GoogleAnalytics.getInstance(this).reportActivityStart(this);

		// The layout id passed here is not what gets drawn, because getView inflates menu_row
		// itself; the array, though, sets the row count and the positions getView and
		// onListItemClick use.
		setListAdapter(new MyAdapter(ctx, android.R.layout.simple_list_item_1, R.id.mrtv, getResources().getStringArray(R.array.categories)));

		Button menuBtn = findViewById(R.id.btn_menu);
		menuBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The menu button and the hardware menu key in onKeyDown both lead to MenuPage.
				Intent intent = new Intent(FirstView.this, MenuPage.class);
				startActivity(intent);
			}

		});

		Button favBtn = findViewById(R.id.mbtn_fav);
		favBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FirstView.this, Favourite.class);
				startActivity(intent);
			}

		});

		Button searchBtn = findViewById(R.id.mbtn_search);
		searchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(FirstView.this, Search.class);
				startActivity(intent);
			}

		});

		getListView().setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int
					visibleItemCount, int totalItemCount) {
			}
		});
	}

	private class MyAdapter extends ArrayAdapter<String> {
		public MyAdapter(Context context, int resource, int textViewResourceId, String[] objects) {
			super(context, resource, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is ignored, so every row shown
			// is a new view.
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View row = inflater.inflate(R.layout.menu_row, parent, false);

			// The array is read again here rather than taken from the adapter; it is the same
			// resource, so position lines up with the item shown.
			String[] menu_row_title = getResources().getStringArray(R.array.categories);
			ImageView imageView1 = row.findViewById(R.id.miv1);
			TextView menuTextView = row.findViewById(R.id.mrtv);

			menuTextView.setText(menu_row_title[position]);

			// Titles are matched against these exact English strings; a title that matches none
			// keeps whatever image menu_row holds, for example a translated array entry would get
			// no icon set here.
			if (menu_row_title[position].equals("Essentials")) {
				imageView1.setImageResource(R.drawable.btn_common);

			} else if (menu_row_title[position].equals("Greetings")) {
				imageView1.setImageResource(R.drawable.btn_greetings);

			} else if (menu_row_title[position].equals("Numbers")) {
				imageView1.setImageResource(R.drawable.btn_number);

			} else if (menu_row_title[position].equals("Travel")) {
				imageView1.setImageResource(R.drawable.btn_travel);

			} else if (menu_row_title[position].equals("Transport")) {
				imageView1.setImageResource(R.drawable.btn_transport);

			} else if (menu_row_title[position].equals("Friends")) {
				imageView1.setImageResource(R.drawable.btn_friend);

			} else if (menu_row_title[position].equals("Getting Around")) {
				imageView1.setImageResource(R.drawable.btn_around);

			} else if (menu_row_title[position].equals("Emergency")) {
				imageView1.setImageResource(R.drawable.btn_emergency);

			} else if (menu_row_title[position].equals("Hobby")) {
				imageView1.setImageResource(R.drawable.btn_hobby);

			} else if (menu_row_title[position].equals("Dating")) {
				imageView1.setImageResource(R.drawable.btn_dating);

			} else if (menu_row_title[position].equals("Communication")) {
				imageView1.setImageResource(R.drawable.btn_communication);

			} else if (menu_row_title[position].equals("Work")) {
				imageView1.setImageResource(R.drawable.btn_work);

			} else if (menu_row_title[position].equals("Eating")) {
				imageView1.setImageResource(R.drawable.btn_eating);

			} else if (menu_row_title[position].equals("Shopping")) {
				imageView1.setImageResource(R.drawable.btn_shopping);

			} else if (menu_row_title[position].equals("Health")) {
				imageView1.setImageResource(R.drawable.btn_health);

			} else if (menu_row_title[position].equals("Phone")) {
				imageView1.setImageResource(R.drawable.btn_phone);

			} else if (menu_row_title[position].equals("Feeling")) {
				imageView1.setImageResource(R.drawable.btn_feeling);

			} else if (menu_row_title[position].equals("Daily")) {
				imageView1.setImageResource(R.drawable.btn_daily);

			} else if (menu_row_title[position].equals("Language")) {
				imageView1.setImageResource(R.drawable.btn_language);

			} else if (menu_row_title[position].equals("Date and Time")) {
				imageView1.setImageResource(R.drawable.btn_time);

			} else if (menu_row_title[position].equals("Money")) {
				imageView1.setImageResource(R.drawable.btn_money);

			} else if (menu_row_title[position].equals("Family")) {
				imageView1.setImageResource(R.drawable.btn_family);

			} else if (menu_row_title[position].equals("At Home")) {
				imageView1.setImageResource(R.drawable.btn_home);

			} else if (menu_row_title[position].equals("Personal")) {
				imageView1.setImageResource(R.drawable.btn_personal);

			}

			return row;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The same array used by the adapter, so position maps straight to the title the user
		// tapped.
		String[] categories = getResources().getStringArray(R.array.categories);

		Intent intent = new Intent(this, ResultPage.class);

		String category = categories[position];
		// some categories are passed on under a shorter id
		switch (category) {
			case "Numbers":
				category = "Number";
				break;
			case "Date and Time":
				category = "Time";
				break;
			case "At Home":
				category = "Home";
				break;
		}
		intent.putExtra("catId", category);

		startActivity(intent);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the menu key so the default handling does not also run; every
		// other key goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			Intent menuPageIntent = new Intent(this, MenuPage.class);
			startActivity(menuPageIntent);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, not only on first creation, including when returning from
		// ResultPage or MenuPage.
		RateUtils.promptRate(ctx);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

}
